/*
 * Context-menu action delegate that records the selected design elements and, when run, passes
 * their note IDs to the native configurator. It also passes the owning database's server, name and
 * replica ID. selectionChanged rebuilds the element list on each selection and enables the action
 * only when the list is non-empty. run reads that list, so it depends on a prior selectionChanged.
 * findViewer looks up the navigator view's project viewer in the active window.
 */
package com.quavilor.designer.configurator.actions;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.navigator.DDNavigator;
import com.ibm.designer.domino.navigator.DDViewer;
import com.ibm.designer.domino.ui.commons.extensions.DesignerDesignElementSelection;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;
import com.quavilor.designer.configurator.Configurator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class InvokeConfiguratorAction implements IObjectActionDelegate {
	/**
	 * View ID that findViewer looks up on the active page.
	 */
	static final String DDNAVIGATOR_ID = "com.ibm.designer.domino.navigator"; //$NON-NLS-1$
	
	private ISelection selection;
	/**
	 * Design elements with a nonzero note ID from the latest selection; cleared and refilled on
	 * every selectionChanged.
	 */
	private List<NotesDesignElement> selectedItems = new ArrayList<NotesDesignElement>();
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// ignore
	}
	
	public void run(IAction action) {
		if (selectedItems.isEmpty()) {
			return;
		}

		String server = ""; //$NON-NLS-1$
		String dbName = ""; //$NON-NLS-1$
		String replicaID = ""; //$NON-NLS-1$
		
		// The database comes from the designer selection when it names a project; otherwise from
		// the project of the first collected element only.
		DesignerDesignElementSelection designerSelection = DesignerResource.getDesignerSelection(selection);
		DesignerProject dp = (null == designerSelection) ? null : designerSelection.getSelectedDesignerProject();
		if (null != dp) {
			server = dp.getServerName();
			dbName = dp.getDatabaseName();
			replicaID = dp.getReplicaId();
		} else {
			IDominoDesignerProject dominoDesignerProject = selectedItems.get(0).getDesignerProject();
			server = dominoDesignerProject.getServerName();
			dbName = dominoDesignerProject.getDatabaseName();
			replicaID = dominoDesignerProject.getReplicaId();
		}

		// Note IDs keep the order in which elements were collected.
		int[] nids = new int[selectedItems.size()];
		for (int i = 0; i < selectedItems.size(); ++i) {
			nids[i] = selectedItems.get(i).getNoteId();
		}

		Configurator.invokeWithSelection(server, dbName, replicaID, nids);
	}
	
	public void selectionChanged(IAction action, ISelection sel) {
		selection = sel;
		selectedItems.clear();
		if (sel instanceof IStructuredSelection) {
			for (Object item : ((IStructuredSelection)sel)) {
				if (item instanceof IFolder) {
					IFolder f = (IFolder)item;
					// IResource.accept visits the folder itself and all its descendants. A
					// CoreException ends the walk silently, keeping the elements already added.
					try {
				        f.accept(new IResourceVisitor() {
				            @Override
							public boolean visit(IResource child) throws CoreException {
				                NotesDesignElement nde = DominoResourcesPlugin.getNotesDesignElement(child);

				                if (null != nde && 0 != nde.getNoteId()) {
				                    selectedItems.add(nde);
				                }

				                return true;
				            }
				        });
					} catch (CoreException ce) {
						// ignore
					}
				}
				// This test also matches folders, since IFolder is an IResource, so a folder's own
				// element is looked up here as well.
				if (item instanceof IResource) {
					NotesDesignElement nde = DominoResourcesPlugin.getNotesDesignElement((IResource)item);
					if (null != nde && 0 != nde.getNoteId()) {
						selectedItems.add(nde);
					}
				}
			}
		}
		
		// Enabling only for a non-empty list is what lets run treat an empty list as a no-op.
		action.setEnabled(!selectedItems.isEmpty());
	}
	
	/**
	 * Returns null when there is no active window or page, or when the view found is not a
	 * DDNavigator.
	 */
	static DDViewer findViewer() {
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (null != win) {
			IWorkbenchPage page = win.getActivePage();
			if (null != page) {
				IViewPart view = page.findView(DDNAVIGATOR_ID);
				if (view instanceof DDNavigator) {
					return ((DDNavigator)view).getDesignerProjectViewer();
				}
			}
		}
		return null;
	}
}
