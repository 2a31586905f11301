package com.ibm.workplace.noteswc.editors;

import org.eclipse.ui.part.EditorPart;

/**
 * Stand-in for the Notes client's editor parts, which name what they edit by a Notes URL context
 * rather than by a workspace resource.
 */
public abstract class NotesEditorPart extends EditorPart {
	public abstract NotesEditorContext getContext();
}
