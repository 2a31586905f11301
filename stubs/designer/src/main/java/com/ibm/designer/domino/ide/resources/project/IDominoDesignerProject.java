package com.ibm.designer.domino.ide.resources.project;

import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the Designer resources layer: a Designer project with its database identity and
 * design notes.
 */
public interface IDominoDesignerProject extends ICommonDesignerProject {
	String getServerName();

	String getDatabaseName();

	String getReplicaId();

	/**
	 * True once the project is open and its design (notes.txt) has been read.
	 */
	boolean isProjectInitialized();

	IFolder getWebContentFolder();

	/**
	 * The design note whose file has this workspace path, or null.
	 */
	NotesDesignElement getNotesDesignElement(IPath fullPath);

	/**
	 * Re-reads the design and refreshes the project in a background job.
	 */
	void runRefreshJob();
}
