package com.ibm.designer.domino.ide.resources.project;

import com.ibm.designer.domino.ui.commons.IDesignerSelection;
import com.ibm.designer.prj.resources.commons.IDesignElement;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the Designer resources layer: one design note of a project, as listed in its
 * notes.txt (note ID, type index, file path). Equal when project and note ID are.
 */
public class DesignElement implements IDesignElement, IDesignerSelection, IAdaptable {
	private final IDominoDesignerProject project;
	private final int noteId;
	private final int typeIndex;
	private final String path;

	public DesignElement(IDominoDesignerProject project, int noteId, int typeIndex, String path) {
		this.project = project;
		this.noteId = noteId;
		this.typeIndex = typeIndex;
		this.path = path;
	}

	public int getNoteId() {
		return noteId;
	}

	/**
	 * The note's type index (1 form, 2 subform, 3 view, ...).
	 */
	public int getTypeIndex() {
		return typeIndex;
	}

	/**
	 * The note's file, relative to the project.
	 */
	public String getPath() {
		return path;
	}

	public IResource getResource() {
		return project.getProject().getFile(path);
	}

	public IDominoDesignerProject getDesignerProject() {
		return project;
	}

	public Object getSelectionObject() {
		return getResource();
	}

	/**
	 * Adapts to its resource, so the Search dialog offers its resource scopes for it.
	 */
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(getResource()) ? adapter.cast(getResource()) : null;
	}

	/**
	 * The element's name: its file name without the extension.
	 */
	@Override
	public String toString() {
		String name = new Path(path).lastSegment();
		int dot = name.lastIndexOf('.');
		return 0 < dot ? name.substring(0, dot) : name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DesignElement && ((DesignElement) obj).noteId == noteId
				&& ((DesignElement) obj).project.getId().equals(project.getId());
	}

	@Override
	public int hashCode() {
		return noteId;
	}
}
