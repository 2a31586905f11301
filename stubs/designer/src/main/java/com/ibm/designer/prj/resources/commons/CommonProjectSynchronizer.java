package com.ibm.designer.prj.resources.commons;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Designer project model: reports the life of Designer projects to its
 * listeners. A listener added later is told at once of the projects already open.
 */
public class CommonProjectSynchronizer {
	private static final List<ICommonDesignerProjectChangeListener> LISTENERS = new ArrayList<ICommonDesignerProjectChangeListener>();

	public static void addCommonDesignerProjectChangeListener(ICommonDesignerProjectChangeListener listener) {
		synchronized (LISTENERS) {
			if (LISTENERS.contains(listener)) {
				return;
			}
			LISTENERS.add(listener);
		}
		for (IDominoDesignerProject project : DominoResourcesPlugin.getOpenedDDProjects()) {
			listener.designerProjectAdded(project);
		}
	}

	public static void removeCommonDesignerProjectChangeListener(ICommonDesignerProjectChangeListener listener) {
		synchronized (LISTENERS) {
			LISTENERS.remove(listener);
		}
	}

	public static void fireProjectAdded(ICommonDesignerProject project) {
		for (ICommonDesignerProjectChangeListener listener : listeners()) {
			listener.designerProjectAdded(project);
		}
	}

	public static void fireProjectRefreshed(ICommonDesignerProject project) {
		for (ICommonDesignerProjectChangeListener listener : listeners()) {
			listener.designerProjectRefreshed(project);
		}
	}

	public static void fireProjectClosed(ICommonDesignerProject project) {
		for (ICommonDesignerProjectChangeListener listener : listeners()) {
			listener.designerProjectClosed(project);
		}
	}

	public static void fireProjectPreDelete(ICommonDesignerProject project) {
		for (ICommonDesignerProjectChangeListener listener : listeners()) {
			listener.designerProjectPreDelete(project);
		}
	}

	private static List<ICommonDesignerProjectChangeListener> listeners() {
		synchronized (LISTENERS) {
			return new ArrayList<ICommonDesignerProjectChangeListener>(LISTENERS);
		}
	}

	private CommonProjectSynchronizer() {
	}
}
