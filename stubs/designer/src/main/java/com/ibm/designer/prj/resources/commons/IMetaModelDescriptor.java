package com.ibm.designer.prj.resources.commons;

/**
 * Stand-in for the Designer metamodel: the model of a design category; its toString is its ID.
 */
public interface IMetaModelDescriptor {
	String getID();

	/**
	 * The folder, relative to the project, that holds the category's design elements.
	 */
	String getPath();

	IDesignTimeModelController getDesignTimeModelController();
}
