/*
 * Checks that the Undo action, started in a test Designer, runs on the database owning the
 * selected navigator note and prints its server, path and replica.
 */
package com.quavilor.designer.undo;

import static org.junit.Assert.assertEquals;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.quavilor.designer.common.TestDesigner;
import com.quavilor.designer.common.TestNotes;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

public class InvokeUndoTest {
	@Test
	public void runsOnTheDatabaseSelectedInTheNavigator() throws Exception {
		TestDesigner.start(new Activator(), "Quavilor Undo");
		// The project's fourth note is selected instead of the project.
		DesignerProject sales = TestDesigner.project(TestNotes.install(), "apps/sales.nsf");
		assertEquals("ndbundo Undo: server= path=apps/sales.nsf replica=85257A1B0053C4F2\n",
				TestDesigner.run(new InvokeUndo(), TestDesigner.DESIGNER, new StructuredSelection(sales.getNotes().get(3))));
	}
}
