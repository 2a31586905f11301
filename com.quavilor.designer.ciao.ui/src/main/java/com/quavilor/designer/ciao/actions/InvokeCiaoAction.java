/*
 * Opens the CIAO! GUI for the Designer project behind the current selection. It passes the
 * project's server name, database path and replica id, plus the note id of one selected element,
 * or 0 when none is selected. Enabling reads the raw selection from the base class rather than the
 * Ciao object, so the action is enabled whenever a project is selected, managed or not.
 */
package com.quavilor.designer.ciao.actions;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ui.commons.extensions.DesignerDesignElementSelection;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.CiaoGui;

import java.util.Collection;

import org.eclipse.jface.action.IAction;

public class InvokeCiaoAction extends CiaoObjectAction {

	@Override
	protected void run(IAction action, Ciao ciao, Collection<NotesDesignElement> selectedItems) {
		String hostName = null, filePath = null, replicaId = null;
		int noteId = 0;
		DesignerProject selectedDesignerProject = null;
		DesignerDesignElementSelection ddes = DesignerResource.getDesignerSelection(getSelection());
		if (null != ddes)
			selectedDesignerProject = ddes.getSelectedDesignerProject();
		
		if (null == selectedDesignerProject)
			return;
		
		hostName = selectedDesignerProject.getServerName();
		filePath = selectedDesignerProject.getDatabaseName();
		replicaId = selectedDesignerProject.getReplicaId();
		// The base class fills an ArrayList in selection order, so with several elements the first
		// one selected supplies the note id. The list is emptied when any element could not be
		// translated, and noteId then stays 0.
		if (0 != selectedItems.size())
			noteId = selectedItems.iterator().next().getNoteId();
		
		CiaoGui.invoke(hostName, filePath, replicaId, noteId);
	}

	@Override
	protected void selectionChanged(IAction action, Ciao ciao, Collection<NotesDesignElement> selectedItems) {
		boolean isEnabled = false;
		DesignerDesignElementSelection ddes = DesignerResource.getDesignerSelection(getSelection());
		
		if (null != ddes)
			isEnabled = null != ddes.getSelectedDesignerProject();
		
		action.setEnabled(isEnabled);
	}
}
