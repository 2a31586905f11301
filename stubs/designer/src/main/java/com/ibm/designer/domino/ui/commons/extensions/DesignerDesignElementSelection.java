package com.ibm.designer.domino.ui.commons.extensions;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;

import java.util.List;

/**
 * Stand-in for the Designer UI: what a selection holds in Designer terms, the project of its
 * first Designer item and its design elements.
 */
public class DesignerDesignElementSelection {
	private final DesignerProject project;
	private final List<DesignerDesignElement> elements;

	DesignerDesignElementSelection(DesignerProject project, List<DesignerDesignElement> elements) {
		this.project = project;
		this.elements = elements;
	}

	public DesignerProject getSelectedDesignerProject() {
		return project;
	}

	public List<DesignerDesignElement> getSelectedDesignElements() {
		return elements;
	}
}
