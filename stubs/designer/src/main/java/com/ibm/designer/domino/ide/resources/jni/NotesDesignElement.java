package com.ibm.designer.domino.ide.resources.jni;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

/**
 * Stand-in for the Designer resources layer: the note behind a design element.
 */
public class NotesDesignElement extends DesignerDesignElement {
	public NotesDesignElement(IDominoDesignerProject project, int noteId, int typeIndex, String path) {
		super(project, noteId, typeIndex, path);
	}
}
