package com.quavilor.designer.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A fresh copy of the sample Notes install (stubs/notes) for each test: notes.ini points at the
 * copy's data directory, and the copy's program directory comes first on java.library.path,
 * where the stand-ins look for notes.ini (the native libraries stay loaded from the original
 * path).
 */
public final class TestNotes {
	private static final String ORIGINAL_PATH = System.getProperty("java.library.path");

	/**
	 * Installs a copy and returns its data directory.
	 */
	public static File install() throws IOException {
		Path root = Files.createTempDirectory("notes");
		Path sample = new File(System.getProperty("notes.sample")).toPath();
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path source : files.collect(Collectors.toList())) {
				Path target = root.resolve(sample.relativize(source).toString());
				if (Files.isDirectory(source)) {
					Files.createDirectories(target);
				} else {
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		File program = root.resolve("program").toFile();
		File data = root.resolve("data").toFile();
		Path ini = new File(program, "notes.ini").toPath();
		List<String> lines = Files.readAllLines(ini).stream()
				.map(line -> line.replaceFirst("^Directory=.*", "Directory=" + data.getAbsolutePath())
						.replaceFirst("^NotesProgram=.*", "NotesProgram=" + program.getAbsolutePath()))
				.collect(Collectors.toList());
		Files.write(ini, lines);
		System.setProperty("java.library.path", program.getAbsolutePath() + File.pathSeparator + ORIGINAL_PATH);
		return data;
	}

	/**
	 * Forgets the copy: the stand-ins then find no Notes install.
	 */
	public static void uninstall() {
		System.setProperty("java.library.path", ORIGINAL_PATH);
	}

	private TestNotes() {
	}
}
