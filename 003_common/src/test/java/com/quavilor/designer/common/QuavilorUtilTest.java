package com.quavilor.designer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuavilorUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void objectFilesRoundTripPlainAndCompressed() throws IOException {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		String plain = new File(folder.getRoot(), "plain.obj").getPath();
		String zipped = new File(folder.getRoot(), "zipped.obj").getPath();
		QuavilorUtil.writeObject(list, plain);
		QuavilorUtil.writeObject(list, zipped, QuavilorUtil.COMPRESS);
		assertEquals(list, QuavilorUtil.readObject(ArrayList.class, plain));
		assertEquals(list, QuavilorUtil.readObject(zipped, QuavilorUtil.COMPRESS));
		try {
			QuavilorUtil.readObject(zipped);
			fail("a compressed file read as plain must fail");
		} catch (QuavilorException e) {
			assertEquals(org.eclipse.osgi.util.NLS.bind(Messages.QuavilorUtil_16, zipped), e.getMessage());
		}
	}

	@Test(expected = QuavilorException.class)
	public void readingAnotherClassThrows() {
		String fname = new File(folder.getRoot(), "list.obj").getPath();
		QuavilorUtil.writeObject(new ArrayList<String>(), fname);
		QuavilorUtil.readObject(java.util.List.class, fname);
	}

	@Test(expected = QuavilorException.class)
	public void readingAMissingFileThrows() {
		QuavilorUtil.readObject(new File(folder.getRoot(), "missing.obj").getPath());
	}

	@Test
	public void joinPutsTheSeparatorBetweenItemsOnly() {
		assertEquals("a,b,c", QuavilorUtil.join(Arrays.asList("a", "b", "c"), ","));
		assertEquals("a", QuavilorUtil.join(Collections.singletonList("a"), ","));
		assertEquals("", QuavilorUtil.join(Collections.<String> emptyList(), ","));
	}

	@Test
	public void moduleNamesWithoutExtensionGetTheWindowsForm() {
		assertEquals("nfoo.dll", QuavilorUtil.makeOsModuleName("foo"));
		assertEquals("libfoo.so", QuavilorUtil.makeOsModuleName("libfoo.so"));
		assertEquals(null, QuavilorUtil.makeOsModuleName(null));
	}
}
