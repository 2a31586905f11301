/*
 * Checks that the Delta action, started in a test Designer, runs on the database that owns the
 * note selected in the navigator, and prints that database's server, path and replica.
 */
package com.quavilor.designer.delta;

import static org.junit.Assert.assertEquals;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.quavilor.designer.common.TestDesigner;
import com.quavilor.designer.common.TestNotes;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

public class InvokeDeltaTest {
	@Test
	public void runsOnTheDatabaseSelectedInTheNavigator() throws Exception {
		TestDesigner.start(new Activator(), "Quavilor Delta");
		// The selection holds the project's fourth note, not the project itself.
		DesignerProject sales = TestDesigner.project(TestNotes.install(), "apps/sales.nsf");
		assertEquals("ndbdiff Delta: server= path=apps/sales.nsf replica=85257A1B0053C4F2\n",
				TestDesigner.run(new InvokeDelta(), TestDesigner.DESIGNER, new StructuredSelection(sales.getNotes().get(3))));
	}
}
