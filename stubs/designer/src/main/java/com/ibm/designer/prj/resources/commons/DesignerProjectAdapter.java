package com.ibm.designer.prj.resources.commons;

/**
 * Stand-in for the Designer project model: a listener that ignores every event, for subclasses to
 * override the ones they need.
 */
public class DesignerProjectAdapter implements ICommonDesignerProjectChangeListener {
	public void designerProjectAdded(ICommonDesignerProject project) {
		// ignored unless overridden
	}

	public void designerProjectRefreshed(ICommonDesignerProject project) {
		// ignored unless overridden
	}

	public void designerProjectClosed(ICommonDesignerProject project) {
		// ignored unless overridden
	}

	public void designerProjectPreDelete(ICommonDesignerProject project) {
		// ignored unless overridden
	}
}
