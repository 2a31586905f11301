package com.quavilor.designer.configurator;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;
import com.quavilor.designer.common.TestNotes;
import com.quavilor.designer.configurator.actions.InvokeConfiguratorAction;

import java.io.File;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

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
		Activator activator = mock(Activator.class);
		Bundle bundle = mock(Bundle.class);
		when(activator.getBundle()).thenReturn(bundle);
		when(bundle.getHeaders()).thenReturn(new Hashtable<String, String>() {{ put(Constants.BUNDLE_NAME, "Configurator"); }});
		IWorkbenchWindow window = mock(IWorkbenchWindow.class, RETURNS_DEEP_STUBS);
		when(window.getActivePage().getPerspective().getId()).thenReturn("com.ibm.designer.domino.perspective");
		InvokeConfigurator invoke;
		try (MockedStatic<Activator> plugin = mockStatic(Activator.class)) {
			plugin.when(Activator::getDefault).thenReturn(activator);
			invoke = new InvokeConfigurator();
		}
		invoke.init(window);
		DesignerProject sales = TestProjects.designer(data, "apps/sales.nsf");
		invoke.selectionChanged(null, new StructuredSelection(sales.getNotes().get(3)));
		Display display = Display.getDefault();
		assertEquals("ndbstar Configurator: server= path=apps/sales.nsf replica=85257A1B0053C4F2", TestProjects.printed(() -> {
			invoke.run(null);
			while (display.readAndDispatch()) {
				// runs the tool under its progress dialog
			}
		}));
	}

	@Test
	public void theObjectActionRunsOnTheSelectedNotes() throws Exception {
		IProject project = TestProjects.project(data, "apps/sales.nsf");
		DesignerProject sales = DesignerResource.getDesignerProject(project);
		IAction action = mock(IAction.class);
		InvokeConfiguratorAction delegate = new InvokeConfiguratorAction();
		delegate.selectionChanged(action, new StructuredSelection(new Object[] { sales.getNotes().get(0), TestProjects.folder(project, "Views") }));
		verify(action).setEnabled(true);
		assertEquals("ndbstar Configurator: server= path=apps/sales.nsf replica=85257A1B:0053C4F2 notes=270,282,286",
				TestProjects.printed(() -> delegate.run(action)));

		delegate.selectionChanged(action, new StructuredSelection(project));
		verify(action).setEnabled(false);
		assertEquals("", TestProjects.printed(() -> delegate.run(action)));
	}
}
