/*
 * Tests how InvokeExtension picks the database an extension runs on and how it reports the
 * outcome. Each test gets a fresh copy of the sample Notes install and clears the client
 * workspace's static current database by reflection. It then drives the tool through
 * TestDesigner.run with a perspective id and a selection. The Recorder subclass logs every
 * database it receives as server|path|replica|note, so each test compares that log as one string.
 * The log grows across runs within a test, so the order of the runs fixes the expected order of
 * entries.
 */
package com.quavilor.designer.common;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.notes.java.api.data.NotesDatabaseData;
import com.ibm.notes.java.ui.NotesUIWorkspace;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Before;
import org.junit.Test;

public class InvokeExtensionTest {
	/**
	 * Perspective id for runs outside Designer, where the lookup falls back to the client rather
	 * than the selection.
	 */
	private static final String RESOURCE = "org.eclipse.ui.resourcePerspective";
	private File data;
	/**
	 * JUnit builds a new test instance for each test, so every test starts with an empty Recorder
	 * log.
	 */
	private final Recorder tool = new Recorder();

	/** Records the databases it runs on as server|path|replica|note. */
	private static class Recorder extends InvokeExtension {
		/**
		 * Filled only by invokeExtension; the last field of each entry is the selected note, 0
		 * when no note applies.
		 */
		final List<String> runs = new Vector<String>();

		Recorder() {
			// The descriptor only answers getName, with "Tool", which is the name the prompt title
			// and the failure message show.
			super(descriptor());
		}

		private static INotesExtensionDescriptor descriptor() {
			INotesExtensionDescriptor desc = mock(INotesExtensionDescriptor.class);
			when(desc.getName()).thenReturn("Tool");
			return desc;
		}

		@Override
		protected IStatus invokeExtension(SelectedDatabase db) {
			runs.add(db.getServer() + "|" + db.getDbName() + "|" + db.getReplicaId() + "|" + db.getSelectedNote());
			return Status.OK_STATUS;
		}
	}

	@Before
	public void freshClient() throws Exception {
		data = TestNotes.install();
		// currentDatabase is static, so setting it to null keeps a database opened by an earlier
		// test out of this test's client state.
		Field current = NotesUIWorkspace.class.getDeclaredField("currentDatabase");
		current.setAccessible(true);
		current.set(null, null);
	}

	@Test
	public void designerSelectionGivesItsProjectAndFirstElement() throws Exception {
		DesignerProject sales = TestDesigner.project(data, "apps/sales.nsf");
		// Only the first element of a multi-element selection counts: note 3 comes first, so the
		// run logs 282. The later selection of the bare project logs note 0.
		TestDesigner.run(tool, TestDesigner.DESIGNER,
				new StructuredSelection(new Object[] { sales.getNotes().get(3), sales.getNotes().get(0) }));
		TestDesigner.run(tool, TestDesigner.DESIGNER, new StructuredSelection(sales.getProject()));
		assertEquals("[|apps/sales.nsf|85257A1B0053C4F2|282, |apps/sales.nsf|85257A1B0053C4F2|0]", tool.runs.toString());
	}

	@Test
	public void elsewhereTheAgentNamesTheDatabaseOpenInTheClient() throws Exception {
		// With this path present under the data directory, the non-Designer lookup yields the open
		// database's path with an empty replica id. The next test, without this path, gets the
		// replica id as well.
		new File(data, "Quavilor Docs/tsutil.nsf").mkdirs();
		new NotesUIWorkspace().openDatabase(new NotesDatabaseData("", "apps/hr.nsf"));
		// The until condition keeps the display loop pumping until a run is logged, for at most
		// ten seconds.
		TestDesigner.run(tool, RESOURCE, StructuredSelection.EMPTY, () -> !tool.runs.isEmpty());
		assertEquals("[|apps/hr.nsf||0]", tool.runs.toString());
	}

	@Test
	public void withoutTheAgentDatabaseTheClientsViewIsUsed() throws Exception {
		new NotesUIWorkspace().openDatabase(new NotesDatabaseData("", "apps/hr.nsf"));
		TestDesigner.run(tool, RESOURCE, StructuredSelection.EMPTY);
		assertEquals("[|apps/hr.nsf|85257A1B00A1B2C3|0]", tool.runs.toString());
	}

	@Test
	public void withNoDatabaseFoundThePromptAsksAndCancelRunsNothing() throws Exception {
		// Schedules a press of Cancel on the next dialog and collects that dialog's title, label
		// and button texts.
		List<String> prompt = TestDesigner.answer("Cancel");
		TestDesigner.run(tool, TestDesigner.DESIGNER, StructuredSelection.EMPTY);
		// The title is the tool name, then the prompt label, then the buttons in the order shown.
		assertEquals("[Tool, Choose the database to run Tool on:, Cancel, OK]", prompt.toString());
		new File(data, "Quavilor Docs/tsutil.nsf").mkdirs();
		// A null answer closes the second prompt without pressing a button; the until condition
		// waits for that dialog to have appeared.
		List<String> closed = TestDesigner.answer(null);
		TestDesigner.run(tool, RESOURCE, StructuredSelection.EMPTY, () -> !closed.isEmpty());
		// With this path present but no database open in the client, the same prompt appears.
		assertEquals(prompt, closed);
		// Neither Cancel nor closing the prompt runs the extension.
		assertEquals(0, tool.runs.size());
	}

	@Test
	public void aFailingExtensionIsReported() throws Exception {
		DesignerProject sales = TestDesigner.project(data, "apps/sales.nsf");
		// Throwing from invokeExtension checks that the exception is caught and shown in a box
		// rather than propagated.
		Recorder failing = new Recorder() {
			@Override
			protected IStatus invokeExtension(SelectedDatabase db) {
				throw new IllegalStateException("no design notes");
			}
		};
		List<String> box = TestDesigner.answer("OK");
		TestDesigner.run(failing, TestDesigner.DESIGNER, new StructuredSelection(sales.getProject()), () -> !box.isEmpty());
		// The box is titled Quavilor, its message is the tool name followed by the exception's
		// toString, and OK is its only button.
		assertEquals("[Quavilor, Tool could not run: java.lang.IllegalStateException: no design notes, OK]", box.toString());
	}
}
