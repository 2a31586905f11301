package com.ibm.designer.prj.resources.commons;

import org.eclipse.core.resources.IResource;

/**
 * Stand-in for the Designer project model: a design element as the navigator shows it.
 */
public interface IDesignElement {
	IResource getResource();
}
