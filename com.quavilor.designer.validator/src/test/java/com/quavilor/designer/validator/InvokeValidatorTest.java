/*
 * Checks the Validator action on the database of a selected note: it walks the notes under a
 * progress dialog and then opens the database in the Notes client, or stops and opens nothing when
 * cancelled.
 */
package com.quavilor.designer.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.quavilor.designer.common.TestDesigner;
import com.quavilor.designer.common.TestNotes;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Before;
import org.junit.Test;

public class InvokeValidatorTest {
	/**
	 * Project for apps/sales.nsf from a fresh test install, made before each test.
	 */
	private DesignerProject sales;

	@Before
	public void start() throws Exception {
		TestDesigner.start(new Activator(), "Quavilor Validator");
		sales = TestDesigner.project(TestNotes.install(), "apps/sales.nsf");
	}

	@Test
	public void walksTheSelectedDatabaseUnderTheProgressDialogAndOpensIt() throws Exception {
		String out = TestDesigner.run(new InvokeValidator(), TestDesigner.DESIGNER, new StructuredSelection(sales.getNotes().get(3)));
		// the dialog opens on the UI thread while the walk goes on
		assertTrue(out, out.contains("dialog: Progress Information\n"));
		// The dialog line is stripped before comparing, because where it falls in the output
		// depends on thread timing.
		assertEquals("ndblinkchk Validator: server= path=apps/sales.nsf replica=85257A1B0053C4F2 note=282 notes=10/10\n"
				+ "Notes client: opened database apps/sales.nsf\n", out.replace("dialog: Progress Information\n", ""));
	}

	@Test
	public void aCancelledValidationStopsAndOpensNothing() {
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(true);
		// A monitor cancelled beforehand leaves the walk at 0 of 10 notes with no open line; the
		// replica is passed with a colon and printed without it.
		assertEquals("ndblinkchk Validator: server= path=apps/sales.nsf replica=85257A1B0053C4F2 note=0 notes=0/10 canceled\n",
				TestDesigner.capture(() -> new InvokeValidator().invokeExtension(TestDesigner.database("", "apps/sales.nsf", "85257A1B:0053C4F2"), monitor)));
	}
}
