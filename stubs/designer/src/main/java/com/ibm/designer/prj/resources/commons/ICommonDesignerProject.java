package com.ibm.designer.prj.resources.commons;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the Designer project model: a Designer project, an Eclipse project located at a
 * database.
 */
public interface ICommonDesignerProject {
	IProject getProject();

	/**
	 * A stable ID of the project: its database path.
	 */
	String getId();
}
