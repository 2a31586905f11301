/*
 * Tests QuavilorUtil's helpers: serialized object files with and without compression, join, OS
 * module names, opening notes URLs in the client, and the generic message box's buttons and codes.
 * A TemporaryFolder rule holds the object files. The URL and box tests drive SWT dialogs through
 * TestDesigner.answer and capture the client's printed lines.
 */
package com.quavilor.designer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.notes.java.ui.NotesUIWorkspace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
		// The COMPRESS flag writes the same list in compressed form, and reading it back must pass
		// the same flag.
		QuavilorUtil.writeObject(list, zipped, QuavilorUtil.COMPRESS);
		assertEquals(list, QuavilorUtil.readObject(ArrayList.class, plain));
		assertEquals(list, QuavilorUtil.readObject(zipped, QuavilorUtil.COMPRESS));
		try {
			// Reading compressed data without the flag fails with QuavilorUtil_16 bound to the
			// file name.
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
		// Asking for List.class throws even though the stored ArrayList is a List.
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
		// An empty list gives the empty string with no separator; one item gives no separator
		// either.
		assertEquals("", QuavilorUtil.join(Collections.<String> emptyList(), ","));
	}

	@Test
	public void moduleNamesWithoutExtensionGetTheWindowsForm() {
		// A bare name gets the "n" prefix and the ".dll" suffix, a name that already has an
		// extension is kept, and null comes back as null.
		assertEquals("nfoo.dll", QuavilorUtil.makeOsModuleName("foo"));
		assertEquals("libfoo.so", QuavilorUtil.makeOsModuleName("libfoo.so"));
		assertEquals(null, QuavilorUtil.makeOsModuleName(null));
	}

	@Test
	public void notesUrlsOfEachFormOpenTheirDatabaseInTheClient() throws IOException {
		// A fresh Notes copy gives the client the sample databases to open.
		TestNotes.install();
		assertEquals("Notes client: opened database apps/sales.nsf\nNotes client: opened database apps/sales.nsf\n"
				+ "Notes client: opened database apps/hr.nsf\n", TestDesigner.capture(() -> {
					QuavilorUtil.openNotesUrl("notes:///apps/sales.nsf");
					QuavilorUtil.openNotesUrl("!!apps/sales.nsf");
					QuavilorUtil.openNotesUrl("apps/hr.nsf");
					QuavilorUtil.openNotesUrl("");
				}));
		// The database opened last becomes the client's current view.
		assertEquals("apps/hr.nsf", new NotesUIWorkspace().getCurrentView().getViewData().getDatabaseData().getFilePath());
		List<String> error = TestDesigner.answer("OK");
		// A server-qualified path fails to open here, and the NotesException is shown in a
		// Quavilor error box instead of being thrown.
		QuavilorUtil.openNotesUrl("Hub/Acme!!apps/hr.nsf");
		assertEquals("[Quavilor, lotus.domino.NotesException: Database Hub/Acme!!apps/hr.nsf cannot be opened, OK]", error.toString());
	}

	@Test
	public void messageBoxesShowTheButtonsOfTheirTypeAndReturnTheirCodes() {
		// as GTK shows them: the first button, the default, last
		assertEquals("[OK] 295", box(0, 0x3000, "OK"));
		// Each call gives the type, the flags and the button to press, and expects the buttons as
		// shown followed by the returned code.
		assertEquals("[Cancel, OK] 298", box(1, 0, "Cancel"));
		assertEquals("[No, Yes] 297", box(2, 0, "No"));
		assertEquals("[Yes to All, No, No to All, Yes] 1988", box(2, 0x3000, "No to All"));
		assertEquals("[Yes to All, No, Cancel, Yes] 1987", box(3, 0x1000, "Yes to All"));
		assertEquals("[Cancel, Retry] 299", box(4, 0, "Retry"));
		// Closing the Yes/No box without a press returns 298, not No's 297; 298 is the same code
		// Cancel gives for type 1.
		assertEquals("[No, Yes] 298", box(2, 0, null));
	}

	/** Opens a message box and presses its button (closes it when null); gives its buttons and the code. */
	private static String box(int type, int flags, String button) {
		// Skipping the title and the single message label leaves only the button labels.
		List<String> texts = TestDesigner.answer(button);
		int code = QuavilorUtil.openGenericMessageBox("Go on?", type, flags);
		return texts.subList(2, texts.size()) + " " + code;
	}
}
