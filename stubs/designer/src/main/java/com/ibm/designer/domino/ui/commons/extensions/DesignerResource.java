package com.ibm.designer.domino.ui.commons.extensions;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.DesignElement;
import com.ibm.designer.domino.ui.commons.IDesignerSelection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Stand-in for the Designer UI: reads selections of navigator items, resources and projects in
 * Designer terms.
 */
public class DesignerResource {
	/**
	 * Never null: a selection without Designer items gives no project and no elements.
	 */
	public static DesignerDesignElementSelection getDesignerSelection(ISelection selection) {
		DesignerProject project = null;
		List<DesignerDesignElement> elements = new ArrayList<DesignerDesignElement>();
		if (selection instanceof IStructuredSelection) {
			for (Object item : ((IStructuredSelection) selection).toList()) {
				DesignerProject itemProject = null;
				if (item instanceof DesignElement) {
					DesignerDesignElement element = DominoResourcesPlugin.getNotesDesignElement((DesignElement) item);
					if (null != element) {
						elements.add(element);
					}
					itemProject = getDesignerProject(((DesignElement) item).getDesignerProject().getProject());
				} else if (item instanceof IDesignerSelection) {
					itemProject = getDesignerProject(((IDesignerSelection) item).getDesignerProject().getProject());
				} else {
					IResource resource = Adapters.adapt(item, IResource.class);
					if (null != resource) {
						DesignerDesignElement element = DominoResourcesPlugin.getNotesDesignElement(resource);
						if (null != element) {
							elements.add(element);
						}
						itemProject = getDesignerProject(resource.getProject());
					}
				}
				if (null == project) {
					project = itemProject;
				}
			}
		}
		return new DesignerDesignElementSelection(project, elements);
	}

	/**
	 * The Designer project of an Eclipse project, or null for any other project.
	 */
	public static DesignerProject getDesignerProject(IProject project) {
		return DominoResourcesPlugin.getDesignerProject(project);
	}

	private DesignerResource() {
	}
}
