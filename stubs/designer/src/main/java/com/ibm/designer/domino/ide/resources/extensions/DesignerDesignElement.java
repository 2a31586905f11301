package com.ibm.designer.domino.ide.resources.extensions;

import com.ibm.designer.domino.ide.resources.project.DesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

/**
 * Stand-in for the Designer extension API: a selected design element.
 */
public class DesignerDesignElement extends DesignElement {
	public DesignerDesignElement(IDominoDesignerProject project, int noteId, int typeIndex, String path) {
		super(project, noteId, typeIndex, path);
	}
}
