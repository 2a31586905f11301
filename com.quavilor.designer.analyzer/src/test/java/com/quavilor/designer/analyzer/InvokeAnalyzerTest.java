/*
 * Runs the analyzer action through the test Designer harness against a freshly installed sample
 * Notes data folder, and checks two outcomes. In the first, a local database is walked under a
 * progress dialog and then opened by the client. In the second, the client cannot open a server
 * database, so an error box appears and the harness answers it.
 */
package com.quavilor.designer.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.quavilor.designer.common.TestDesigner;
import com.quavilor.designer.common.TestNotes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

public class InvokeAnalyzerTest {
	@Test
	public void walksTheSelectedDatabaseUnderTheProgressDialogAndOpensIt() throws Exception {
		TestDesigner.start(new Activator(), "Quavilor Analyzer");
		DesignerProject sales = TestDesigner.project(TestNotes.install(), "apps/sales.nsf");
		// The selection is the fourth design note of sales.nsf, which the expected output names as
		// note 282.
		String out = TestDesigner.run(new InvokeAnalyzer(), TestDesigner.DESIGNER, new StructuredSelection(sales.getNotes().get(3)));
		// the dialog opens on the UI thread while the walk goes on
		assertTrue(out, out.contains("dialog: Progress Information\n"));
		// The dialog line is taken out before comparing because it is printed from the UI thread
		// while the walk runs, so where it falls among the other lines depends on timing.
		assertEquals("ndbdean Analyzer: server= path=apps/sales.nsf replica=85257A1B0053C4F2 note=282 notes=10/10\n"
				+ "Notes client: opened database apps/sales.nsf\n", out.replace("dialog: Progress Information\n", ""));
	}

	@Test
	public void aServerDatabaseTheClientCannotOpenShowsTheErrorBox() throws Exception {
		TestDesigner.start(new Activator(), "Quavilor Analyzer");
		File data = TestNotes.install();
		Path properties = data.toPath().resolve("apps/hr.nsf/database.properties");
		Files.write(properties, Files.readString(properties).replace("server=", "server=Hub").getBytes());
		// The box is recorded as title, message and pressed button, and the run below waits until
		// this list is no longer empty.
		List<String> error = TestDesigner.answer("OK");
		TestDesigner.run(new InvokeAnalyzer(), TestDesigner.DESIGNER,
				new StructuredSelection(TestDesigner.project(data, "apps/hr.nsf").getNotes().get(0)), () -> !error.isEmpty());
		assertEquals("[Quavilor, lotus.domino.NotesException: Database Hub!!apps/hr.nsf cannot be opened, OK]", error.toString());
	}
}
