/*
 * Enables a check-in command only when a Ciao object exists, it is managed, and every selected
 * design element reports isMine. When run, it hands the whole selection as one array to
 * ciao.checkIn, once CiaoGui.prepare() returns true. The base class supplies ciao and the
 * selection, and rebuilds both on each selection change.
 */
package com.quavilor.designer.ciao.actions;

import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.CiaoGui;
import com.quavilor.designer.ciao.NoteStatus;

import java.util.Collection;

import org.eclipse.jface.action.IAction;

public class CheckInAction extends CiaoObjectAction {

	@Override
	protected void run(IAction action, Ciao ciao, Collection<NotesDesignElement> selectedItems) {
		if (null != ciao) {
			if (!selectedItems.isEmpty()) {
				// run does not repeat the isManaged or ownership tests; nothing is checked in when
				// prepare() returns false.
				if (CiaoGui.prepare()) {
					ciao.checkIn(selectedItems.toArray(new NotesDesignElement[selectedItems.size()]));
				}
			}
		}
	}

	@Override
	protected void selectionChanged(IAction action, Ciao ciao, Collection<NotesDesignElement> selectedItems) {
		boolean isEnabled = false;
		
		// Check whether all selected items are checked out by the current user
		if (null != ciao) {
			if (!selectedItems.isEmpty()) {
				if (ciao.isManaged()) {
					// It starts true so that the loop can clear it at the first element whose
					// status is not isMine; an empty selection never gets this far and stays
					// disabled.
					isEnabled = true;
					
					// Check each individual item
					for (NotesDesignElement designElement : selectedItems) {
						NoteStatus status = ciao.getNoteStatus(designElement);
						if (!status.isMine()) {
							isEnabled = false;
							break;
						}
					}
				}
			}
		}
		
		action.setEnabled(isEnabled);
	}
}
