package com.ibm.notes.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Part of the Notes client stand-in: finds the Notes install of this run through the notes.ini on
 * java.library.path (read afresh on every call, so a test or the installer may point it
 * elsewhere) and reads its key=value files.
 */
public final class NotesInstall {
	private NotesInstall() {
	}

	public static File findNotesIni() {
		String path = System.getProperty("java.library.path"); //$NON-NLS-1$
		if (null != path) {
			StringTokenizer tok = new StringTokenizer(path, File.pathSeparator);
			while (tok.hasMoreTokens()) {
				File ini = new File(tok.nextToken(), "notes.ini"); //$NON-NLS-1$
				if (ini.isFile()) {
					return ini;
				}
			}
		}
		return null;
	}

	/**
	 * The data directory named by notes.ini's Directory key, or null without a Notes install.
	 */
	public static File getDataDirectory() {
		String dir = getSetting("Directory"); //$NON-NLS-1$
		return null == dir || dir.isEmpty() ? null : new File(dir);
	}

	/**
	 * The paths, relative to the data directory and with '/' separators, of its databases: the
	 * folders holding a database.properties file. Sorted; empty without a data directory.
	 */
	public static List<String> listDatabases() {
		List<String> paths = new ArrayList<String>();
		File data = getDataDirectory();
		if (null != data) {
			collectDatabases(data, "", paths); //$NON-NLS-1$
		}
		Collections.sort(paths);
		return paths;
	}

	private static void collectDatabases(File dir, String prefix, List<String> paths) {
		File[] children = dir.listFiles();
		if (null == children) {
			return;
		}
		for (File child : children) {
			if (!child.isDirectory()) {
				continue;
			}
			if (new File(child, "database.properties").isFile()) { //$NON-NLS-1$
				paths.add(prefix + child.getName());
			} else {
				collectDatabases(child, prefix + child.getName() + '/', paths);
			}
		}
	}

	private static String getSetting(String key) {
		File ini = findNotesIni();
		return null == ini ? null : readIni(ini).get(key.toLowerCase());
	}

	/**
	 * Reads an ini file with lower-cased keys; the first occurrence of a key wins, as in Notes. A
	 * missing or unreadable file gives an empty map.
	 */
	public static Map<String, String> readIni(File file) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : readProperties(file).entrySet()) {
			values.putIfAbsent(e.getKey().trim().toLowerCase(), e.getValue());
		}
		return values;
	}

	/**
	 * Reads key=value lines in file order, skipping blank lines and lines starting with '#' or '['.
	 */
	public static Map<String, String> readProperties(File file) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (!file.isFile()) {
			return values;
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while (null != (line = r.readLine())) {
				int eq = line.indexOf('=');
				if (line.startsWith("#") || line.startsWith("[") || -1 == eq) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				values.putIfAbsent(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (IOException e) {
			// an unreadable file reads as empty
		}
		return values;
	}
}
