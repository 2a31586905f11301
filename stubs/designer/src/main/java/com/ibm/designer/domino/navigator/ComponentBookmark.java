package com.ibm.designer.domino.navigator;

import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the Designer navigator: the section of one open Designer project, holding its
 * design tree.
 */
public class ComponentBookmark extends Composite {
	private final ICommonDesignerProject project;
	private TreeViewer designTreeViewer = null;

	public ComponentBookmark(Composite parent, int style, ICommonDesignerProject project) {
		super(parent, style);
		this.project = project;
	}

	public ICommonDesignerProject getDesignerProject() {
		return project;
	}

	public TreeViewer getDesignTreeViewer() {
		return designTreeViewer;
	}

	public void addDesignTreeListener(IDesignTreeListener listener) {
		throw new UnsupportedOperationException();
	}
}
