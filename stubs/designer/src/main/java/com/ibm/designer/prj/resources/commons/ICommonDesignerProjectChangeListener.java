package com.ibm.designer.prj.resources.commons;

/**
 * Stand-in for the Designer project model: told as Designer projects are opened, refreshed, closed
 * and deleted.
 */
public interface ICommonDesignerProjectChangeListener {
	void designerProjectAdded(ICommonDesignerProject project);

	void designerProjectRefreshed(ICommonDesignerProject project);

	void designerProjectClosed(ICommonDesignerProject project);

	void designerProjectPreDelete(ICommonDesignerProject project);
}
