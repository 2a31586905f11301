/*
 * Tests the two entry points that launch the Configurator: InvokeConfigurator, the workbench menu
 * delegate, which passes one database, and InvokeConfiguratorAction, the object action, which
 * passes selected notes. A launch prints an "ndbstar Configurator:" line. The tests capture that
 * line through TestDesigner to check the server, path, replica id and notes passed on.
 */
package com.quavilor.designer.configurator;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.metamodel.MetaModel;
import com.ibm.designer.domino.ide.resources.metamodel.MetaModelRegistry;
import com.ibm.designer.domino.navigator.DesignCategory;
import com.quavilor.designer.common.TestDesigner;
import com.quavilor.designer.common.TestNotes;
import com.quavilor.designer.configurator.actions.InvokeConfiguratorAction;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InvokeConfiguratorTest {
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
	public void theMenuActionRunsOnTheDatabaseSelectedInTheNavigator() throws Exception {
		TestDesigner.start(new Activator(), "Configurator");
		DesignerProject sales = TestDesigner.project(data, "apps/sales.nsf");
		// The menu delegate passes only the database: a selected note still yields no notes list,
		// and the replica id appears in its sixteen-character unsplit form.
		assertEquals("ndbstar Configurator: server= path=apps/sales.nsf replica=85257A1B0053C4F2\n",
				TestDesigner.run(new InvokeConfigurator(), TestDesigner.DESIGNER, new StructuredSelection(sales.getNotes().get(3))));
	}

	@Test
	public void theObjectActionRunsOnTheSelectedNotes() throws Exception {
		DesignerProject sales = TestDesigner.project(data, "apps/sales.nsf");
		IProject project = sales.getProject();
		IAction action = mock(IAction.class);
		InvokeConfiguratorAction delegate = new InvokeConfiguratorAction();
		// A note's resource plus the Views folder merge into the ids 270,282,286, and the replica
		// id keeps its colon form.
		delegate.selectionChanged(action, new StructuredSelection(new Object[] { sales.getNotes().get(0).getResource(), project.getFolder("Views") }));
		// The action is enabled because the selection resolves to notes.
		verify(action).setEnabled(true);
		assertEquals("ndbstar Configurator: server= path=apps/sales.nsf replica=85257A1B:0053C4F2 notes=270,282,286\n",
				TestDesigner.capture(() -> delegate.run(action)));

		delegate.selectionChanged(action, new StructuredSelection(project));
		// A bare project resolves to no notes, so the action is disabled and running it prints
		// nothing.
		verify(action).setEnabled(false);
		assertEquals("", TestDesigner.capture(() -> delegate.run(action)));
	}

	@Test
	public void theObjectActionOnANavigatorCategoryTakesItsNotes() throws Exception {
		DesignerProject sales = TestDesigner.project(data, "apps/sales.nsf");
		IAction action = mock(IAction.class);
		InvokeConfiguratorAction delegate = new InvokeConfiguratorAction();
		for (String[] category : new String[][] { { "metamodel.icon", "306" }, { "metamodel.forms", "270,274" } }) {
			MetaModel model = (MetaModel) MetaModelRegistry.getInstance().lookupModel(category[0]);
			// A DesignCategory adapted to IResource selects the notes of its design type: the icon
			// category gives 306, and forms gives 270 and 274.
			delegate.selectionChanged(action, new StructuredSelection(Adapters.adapt(new DesignCategory(sales, model), IResource.class)));
			assertEquals("ndbstar Configurator: server= path=apps/sales.nsf replica=85257A1B:0053C4F2 notes=" + category[1] + "\n",
					TestDesigner.capture(() -> delegate.run(action)));
		}
	}
}
