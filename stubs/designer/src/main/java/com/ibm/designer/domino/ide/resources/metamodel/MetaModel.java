package com.ibm.designer.domino.ide.resources.metamodel;

import com.ibm.designer.prj.resources.commons.IDesignTimeModelController;
import com.ibm.designer.prj.resources.commons.IMetaModelCategory;
import com.ibm.designer.prj.resources.commons.IMetaModelDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Part of the metamodel registry stand-in: one design category. Categories show the folder icon,
 * their elements the element icon, both blank placeholders in the bundle.
 */
public class MetaModel implements IMetaModelCategory, IMetaModelDescriptor, IDesignTimeModelController {
	private final String id;
	private final String name;
	private final int typeIndex;
	private final String path;

	MetaModel(String id, String name, int typeIndex, String path) {
		this.id = id;
		this.name = name;
		this.typeIndex = typeIndex;
		this.path = path;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public String getPath() {
		return path;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.createFromFile(MetaModel.class, "/icons/category.png"); //$NON-NLS-1$
	}

	public IDesignTimeModelController getDesignTimeModelController() {
		return this;
	}

	public ImageDescriptor getImageDescriptor(Object element) {
		return ImageDescriptor.createFromFile(MetaModel.class, "/icons/element.png"); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return id;
	}
}
