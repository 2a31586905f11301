package com.ibm.designer.prj.resources.commons;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Stand-in for the Designer metamodel: a design category (Forms, Views, ...) as the registry
 * lists it.
 */
public interface IMetaModelCategory {
	String getID();

	String getName();

	ImageDescriptor getImageDescriptor();
}
