package com.ibm.designer.prj.resources.commons;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Stand-in for the Designer metamodel: design-time behaviour of a category's elements.
 */
public interface IDesignTimeModelController {
	/**
	 * The image of an element of the category (null: any element).
	 */
	ImageDescriptor getImageDescriptor(Object element);
}
