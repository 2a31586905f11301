/*
 * Tests Configurator.computeContextFromSelection, which fills a StarContext from a Designer
 * selection with the projects, database names, replica ids and note ids to act on. Each test runs
 * on a fresh sample Notes copy that is removed afterwards.
 */
package com.quavilor.designer.configurator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.metamodel.MetaModelRegistry;
import com.ibm.designer.domino.ui.commons.IDesignerSelection;
import com.quavilor.designer.common.TestDesigner;
import com.quavilor.designer.common.TestNotes;

import java.io.File;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfiguratorTest {
	private File data;

	@Before
	public void install() throws Exception {
		data = TestNotes.install();
	}

	@After
	public void uninstall() {
		TestNotes.uninstall();
	}

	@Test
	public void aProjectSelectsItsWholeDatabase() throws Exception {
		StarContext context = new StarContext();
		// Selecting the Eclipse project itself scopes the whole database: names and the
		// colon-split replica id are filled, but nids stays empty.
		Configurator.computeContextFromSelection(new StructuredSelection(TestDesigner.project(data, "apps/sales.nsf").getProject()), context);
		assertEquals("apps/sales.nsf", context.projects[0].getDatabaseName());
		assertArrayEquals(new String[] { "apps/sales.nsf" }, context.dbNames);
		assertArrayEquals(new String[] { "85257A1B:0053C4F2" }, context.replicaIDs);
		assertArrayEquals(new int[0], context.nids);
	}

	@Test
	public void aCategoryOrElementsAndFoldersSelectTheirNotes() throws Exception {
		DesignerProject sales = TestDesigner.project(data, "apps/sales.nsf");
		IDesignerSelection views = mock(IDesignerSelection.class);
		when(views.getDesignerProject()).thenReturn(sales);
		// A navigator category object stands for every note of its design type in the project,
		// here 282 and 286.
		when(views.getSelectionObject()).thenReturn(MetaModelRegistry.getInstance().lookupModel("metamodel.views"));
		StarContext context = new StarContext();
		Configurator.computeContextFromSelection(new StructuredSelection(views), context);
		assertArrayEquals(new int[] { 282, 286 }, context.nids);
		assertArrayEquals(new String[] { "apps/sales.nsf" }, context.dbNames);

		// The same context is reused, and its nids are replaced, not added to. The element and the
		// Agents folder give exactly 290 and 270, in that order.
		Object[] selected = { sales.getNotes().get(0), sales.getProject().getFolder("Agents") };
		Configurator.computeContextFromSelection(new StructuredSelection(selected), context);
		assertArrayEquals(new int[] { 290, 270 }, context.nids);
	}
}
