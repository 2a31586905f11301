/*
 * Checks that the Design Manager action, run in a test Designer with a note of apps/sales.nsf
 * selected, reports the server, path and replica of the database holding that note.
 */
package com.quavilor.designer.designmgr;

import static org.junit.Assert.assertEquals;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.quavilor.designer.common.TestDesigner;
import com.quavilor.designer.common.TestNotes;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

public class InvokeDesignmgrTest {
	@Test
	public void runsOnTheDatabaseSelectedInTheNavigator() throws Exception {
		TestDesigner.start(new Activator(), "Quavilor Design Manager");
		// A single note is selected rather than the project, so the action has to resolve the
		// database from it.
		DesignerProject sales = TestDesigner.project(TestNotes.install(), "apps/sales.nsf");
		assertEquals("ndblibr Designmgr: server= path=apps/sales.nsf replica=85257A1B0053C4F2\n",
				TestDesigner.run(new InvokeDesignmgr(), TestDesigner.DESIGNER, new StructuredSelection(sales.getNotes().get(3))));
	}
}
