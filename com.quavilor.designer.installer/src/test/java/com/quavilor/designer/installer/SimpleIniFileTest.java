/*
 * Checks how SimpleIniFile reads, edits and writes notes.ini text: case-insensitive lookups, edits
 * in place, appends, removals, and untouched lines kept as they were.
 */
package com.quavilor.designer.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleIniFileTest {
	/**
	 * Fixture with a section header, a blank line, a comment, a key with spaces around it, and a
	 * second Directory key in lower case.
	 */
	private static final String INI = "[Notes]\nDirectory=/data\n\n; note\nKeyFilename = user.id\ndirectory=/other\nNSF_HOOKS=\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static SimpleIniFile load(String text) throws IOException {
		return new SimpleIniFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String write(SimpleIniFile ini) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ini.writeTo(out);
		return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
	}

	@Test
	public void keysAreCaseInsensitiveAndTheFirstWins() throws IOException {
		SimpleIniFile ini = load(INI);
		// The earlier Directory line wins over directory=/other.
		assertEquals("/data", ini.get("DIRECTORY"));
		// The key matches with its spaces trimmed, but the value keeps the space after '='.
		assertEquals(" user.id", ini.get("keyfilename"));
		// A key that is present with no value gives an empty string, and an absent key gives null.
		assertEquals("", ini.get("nsf_hooks"));
		assertNull(ini.get("AddinMenus"));
	}

	@Test
	public void untouchedLinesAreKeptAsTheyWere() throws IOException {
		// The header, blank line and comment come back unchanged once line separators are
		// normalised.
		assertEquals(INI, write(load(INI)));
	}

	@Test
	public void setChangesTheFirstKeyOrAppendsAndAnEmptyValueRemovesTheLine() throws IOException {
		SimpleIniFile ini = load(INI);
		ini.set("directory", "/new");
		ini.set("nsf_hooks", "a,b");
		ini.set("AddinMenus", "m");
		// Changed lines keep their original key spelling, and a new key is appended at the end in
		// the case passed to set.
		assertEquals("[Notes]\nDirectory=/new\n\n; note\nKeyFilename = user.id\ndirectory=/other\nNSF_HOOKS=a,b\nAddinMenus=m\n", write(ini));
		assertEquals("a,b", ini.get("NSF_HOOKS"));
		ini.set("NSF_HOOKS", "");
		ini.set("addinmenus", "");
		// An empty value deletes the line, both for a key that was in the file and for one
		// appended earlier.
		assertEquals("[Notes]\nDirectory=/new\n\n; note\nKeyFilename = user.id\ndirectory=/other\n", write(ini));
	}

	@Test
	public void writeToAFileReplacesItsContent() throws IOException {
		File f = folder.newFile("notes.ini");
		Files.write(f.toPath(), INI.getBytes(StandardCharsets.UTF_8));
		SimpleIniFile ini = new SimpleIniFile(new FileInputStream(f));
		ini.set("EXTMGR_ADDINS", "x");
		ini.writeTo(f);
		assertEquals("x", new SimpleIniFile(new FileInputStream(f)).get("extmgr_addins"));
		assertEquals(INI + "EXTMGR_ADDINS=x\n", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
	}
}
