/*
 * Enables undoing a check-out only when a Ciao object exists, it is managed, and every selected
 * element reports isMine. When run, it passes the selection as one array to ciao.undoCheckOut,
 * once CiaoGui.prepare() returns true.
 */
package com.quavilor.designer.ciao.actions;

import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.CiaoGui;
import com.quavilor.designer.ciao.NoteStatus;

import java.util.Collection;

import org.eclipse.jface.action.IAction;

public class UndoCheckOutAction extends CiaoObjectAction {

	@Override
	protected void run(IAction action, Ciao ciao, Collection<NotesDesignElement> selectedItems) {
		if (null != ciao) {
			if (!selectedItems.isEmpty()) {
				// run does not repeat the isManaged or ownership tests, and it does nothing when
				// prepare() returns false.
				if (CiaoGui.prepare()) {
					ciao.undoCheckOut(selectedItems.toArray(new NotesDesignElement[selectedItems.size()]));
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
					// It starts true so that the loop can clear it at the first element not
					// isMine; an empty selection never gets here and stays disabled.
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
