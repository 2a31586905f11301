/*
 * Checks where QuavilorUtil looks for notes.ini, driven by system properties, and how it converts
 * and compares module names across platform forms.
 */
package com.quavilor.designer.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuavilorUtilTest {
	/**
	 * Saved when the class loads so that restore can put back the library path the test
	 * overwrites.
	 */
	private static final String PATH = System.getProperty("java.library.path");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void restore() {
		System.clearProperty("eclipse.commands");
		System.clearProperty("rcp.home");
		System.setProperty("java.library.path", PATH);
	}

	@Test
	public void findNotesIniTriesCommandsThenLibraryPathThenRcpHome() throws IOException {
		File empty = folder.newFolder("empty");
		File program = folder.newFolder("program");
		File ini = new File(program, "notes.ini");
		ini.createNewFile();
		String nl = System.lineSeparator();
		System.setProperty("java.library.path", empty + File.pathSeparator + program);
		System.setProperty("rcp.home", new File(folder.getRoot(), "rcp/framework").getPath());
		// -NPARAMS takes the '=' line right after it, and the '=' line after -os is ignored; the
		// path is returned even though no such file is created.
		System.setProperty("eclipse.commands", "-os" + nl + "=/not/this.ini" + nl + "-NPARAMS" + nl + "=/explicit/notes.ini" + nl + "-data");
		assertEquals(new File("/explicit/notes.ini"), QuavilorUtil.findNotesIni());

		// Without an '=' entry before the next option, the library path is searched
		System.setProperty("eclipse.commands", "-NPARAMS" + nl + "-data" + nl + "=/late/notes.ini");
		// Library path entries are tried in order: empty holds no notes.ini, so the one in program
		// is found.
		assertEquals(ini, QuavilorUtil.findNotesIni());

		System.setProperty("java.library.path", empty.getPath());
		// The last fallback is notes.ini in the parent of rcp.home, here rcp, returned even though
		// that file is never created.
		assertEquals(new File(folder.getRoot(), "rcp/notes.ini"), QuavilorUtil.findNotesIni());

		System.setProperty("rcp.home", folder.getRoot().getPath());
		// With rcp.home at the temporary root, no location is returned at all.
		assertNull(QuavilorUtil.findNotesIni());
	}

	@Test
	public void moduleNamesMatchInEveryForm() {
		// A bare name gains the n prefix and the .dll suffix, a lib…so name passes through
		// unchanged, and strip reverses both.
		assertEquals("nfoo.dll", QuavilorUtil.makeOsModuleName("foo"));
		assertEquals("libfoo.so", QuavilorUtil.makeOsModuleName("libfoo.so"));
		assertEquals("foo", QuavilorUtil.stripOsModuleName("nfoo.dll"));
		assertEquals("libfoo.so", QuavilorUtil.stripOsModuleName("libfoo.so"));
		// The comparison ignores case and the prefix or suffix on either side, but the whole base
		// name must match.
		assertTrue(QuavilorUtil.isSameModuleName("foo", "FOO"));
		assertTrue(QuavilorUtil.isSameModuleName("foo", "NFoo.DLL"));
		assertTrue(QuavilorUtil.isSameModuleName("foo", "nfoo"));
		assertTrue(QuavilorUtil.isSameModuleName("foo", "foo.dll"));
		assertFalse(QuavilorUtil.isSameModuleName("foo", "foobar"));
		assertFalse(QuavilorUtil.isSameModuleName("libfoo.so", "libfoo.dll.so"));
	}
}
