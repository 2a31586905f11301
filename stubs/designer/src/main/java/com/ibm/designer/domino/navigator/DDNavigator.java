package com.ibm.designer.domino.navigator;

import com.ibm.designer.domino.ide.resources.DesignerWorkspace;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.DesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;
import com.ibm.workplace.noteswc.editors.DesignElementEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Stand-in for the Designer navigator view: the design trees of the open Designer projects, a
 * Refresh action, the tree context menu open to object contributions, and tabbed properties.
 */
public class DDNavigator extends ViewPart implements ITabbedPropertySheetPageContributor {
	public static final String ID = "com.ibm.designer.domino.navigator"; //$NON-NLS-1$

	private DDViewer viewer = null;

	private final IAction refreshAction = new Action("Refresh") { //$NON-NLS-1$
		@Override
		public void run() {
			DesignerProject project = DesignerResource.getDesignerSelection(viewer.getSelection()).getSelectedDesignerProject();
			if (null != project) {
				project.runRefreshJob();
				return;
			}
			for (IDominoDesignerProject open : DominoResourcesPlugin.getOpenedDDProjects()) {
				open.runRefreshJob();
			}
		}
	};

	public DDViewer getDesignerProjectViewer() {
		return viewer;
	}

	@Override
	public void createPartControl(Composite parent) {
		DesignerWorkspace.start();
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(manager -> {
			manager.add(refreshAction);
			manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		});
		viewer = new DDViewer(parent, this, menuManager.createContextMenu(parent));
		getSite().registerContextMenu(menuManager, viewer);
		getSite().setSelectionProvider(viewer);
		getViewSite().getActionBars().getToolBarManager().add(refreshAction);
	}

	/**
	 * Opens a double-clicked design element in the Notes editor, named by its Notes URL with path,
	 * whose '%' are escaped so that decoding the URL gives back the path.
	 */
	void open(DoubleClickEvent event) {
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (element instanceof DesignElement) {
			DesignElement note = (DesignElement) element;
			String url = "notes:///" + (note.getDesignerProject().getDatabaseName() + '/' + note.getPath()).replace("%", "%25"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			try {
				getSite().getPage().openEditor(new DesignElementEditor.Input(note.toString(), url), DesignElementEditor.ID);
			} catch (PartInitException e) {
				getViewSite().getActionBars().getStatusLineManager().setErrorMessage(e.getMessage());
			}
		}
	}

	@Override
	public void setFocus() {
		viewer.setFocus();
	}

	public String getContributorId() {
		return ID;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (IPropertySheetPage.class == adapter) {
			return adapter.cast(new TabbedPropertySheetPage(this));
		}
		return super.getAdapter(adapter);
	}
}
