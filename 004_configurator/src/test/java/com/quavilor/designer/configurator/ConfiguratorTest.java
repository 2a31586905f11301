package com.quavilor.designer.configurator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.metamodel.MetaModelRegistry;
import com.ibm.designer.domino.ui.commons.IDesignerSelection;
import com.quavilor.designer.common.TestDesigner;
import com.quavilor.designer.common.TestNotes;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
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
		when(views.getSelectionObject()).thenReturn(MetaModelRegistry.getInstance().lookupModel("metamodel.views"));
		StarContext context = new StarContext();
		Configurator.computeContextFromSelection(new StructuredSelection(views), context);
		assertArrayEquals(new int[] { 282, 286 }, context.nids);
		assertArrayEquals(new String[] { "apps/sales.nsf" }, context.dbNames);

		Object[] selected = { sales.getNotes().get(0), sales.getProject().getFolder("Agents") };
		Configurator.computeContextFromSelection(new StructuredSelection(selected), context);
		assertArrayEquals(new int[] { 290, 270 }, context.nids);
	}

	private StarContext context(String text) throws Exception {
		return TestProjects.context(data, text);
	}

	private static Map<String, Integer> search(StarContext context) {
		Map<String, Integer> found = new TreeMap<String, Integer>();
		context.matchHandler = (project, type, nid, title, count) -> found.merge(title, count, Integer::sum);
		Configurator.invokeWithContext(context);
		return found;
	}

	@Test
	public void theSearchCountsMatchesByItsOptions() throws Exception {
		assertEquals("{Common=2, Customer=2, Employee=1, Order=2, OrderUtils=1, Orders by Date=2, Payroll=1}",
				search(context("total")).toString());
		StarContext context = context("total");
		context.matchCase = true;
		assertEquals("{Employee=1, Order=1, Orders by Date=1, Payroll=1}", search(context).toString());
		context = context("total");
		context.matchWord = true;
		assertEquals("{Customer=1, Employee=1, Order=1, Payroll=1}", search(context).toString());
		context = context("Order[A-Z][a-z]+");
		context.regex = context.matchCase = true;
		assertEquals("{Customer=1, Order=3, OrderUtils=1, Orders by Date=2, Send Reminders=1}", search(context).toString());
		context = context("month*tot?l");
		context.wildcard = true;
		assertEquals("{Common=2, Payroll=1}", search(context).toString());
		context = context("total");
		context.mode = 1;
		context.nids = new int[] { 270, 310 };
		assertEquals("{Customer=2, Employee=1}", search(context).toString());
	}

	@Test
	public void aCancelledSearchReportsNothing() throws Exception {
		StarContext context = context("total");
		IProgressMonitor monitor = mock(IProgressMonitor.class);
		when(monitor.isCanceled()).thenReturn(true);
		context.setProgressMonitor(monitor);
		assertTrue(search(context).isEmpty());
	}

	@Test
	public void aSearchKeepsItsSettingsForTheNextContext() throws Exception {
		StarContext next = new StarContext();
		Configurator.getContextSettings(next);
		assertNull(next.searchText);
		assertNull(next.findHistory);

		StarContext context = context("total");
		context.replaceText = "sum";
		context.matchWord = context.matchAccent = context.recompileDesign = true;
		context.findHistory = new String[] { "total", "Customer", null };
		context.replaceHistory = new String[] { "sum" };
		search(context);
		Configurator.getContextSettings(next);
		assertEquals("total", next.searchText);
		assertEquals("sum", next.replaceText);
		assertTrue(next.matchWord && next.matchAccent && next.recompileDesign);
		assertFalse(next.matchCase || next.wildcard || next.regex);
		assertArrayEquals(new String[] { "total", "Customer" }, next.findHistory);
		assertArrayEquals(new String[] { "sum" }, next.replaceHistory);
	}
}
