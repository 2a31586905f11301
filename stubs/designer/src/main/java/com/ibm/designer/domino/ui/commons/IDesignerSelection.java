package com.ibm.designer.domino.ui.commons;

import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;

/**
 * Stand-in for the Designer UI: a navigator item that knows its Designer project and the object
 * it stands for.
 */
public interface IDesignerSelection {
	ICommonDesignerProject getDesignerProject();

	Object getSelectionObject();
}
