/*
 * Enables a check-out command only when a Ciao object exists, it is managed, and every selected
 * element is watched and not already checked out. When run, it passes the selection as one array
 * to ciao.checkOut, once CiaoGui.prepare() succeeds. Unlike check-in, run itself repeats the
 * isManaged test.
 */
package com.quavilor.designer.ciao.actions;

import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.CiaoGui;
import com.quavilor.designer.ciao.NoteStatus;

import java.util.Collection;

import org.eclipse.jface.action.IAction;

public class CheckOutAction extends CiaoObjectAction {

	@Override
	protected void run(IAction action, Ciao ciao, final Collection<NotesDesignElement> selectedItems) {
		if (null != ciao) {
			if (!selectedItems.isEmpty()) {
				if (ciao.isManaged()) {
					if (CiaoGui.prepare()) {
						ciao.checkOut(selectedItems.toArray(new NotesDesignElement[selectedItems.size()]));
					}
				}
			}
		}
	}

	@Override
	protected void selectionChanged(IAction action, Ciao ciao, Collection<NotesDesignElement> selectedItems) {
		boolean isEnabled = false;
		
		// Check whether all selected items are checked in and watched
		if (null != ciao) {
			if (!selectedItems.isEmpty()) {
				if (ciao.isManaged()) {
					isEnabled = true;
					// One NoteStatus is reused for every element: it is handed to
					// getNoteIsWatched, and isCheckedOut is read from it afterwards; because of
					// the && the status is not consulted when the element is not watched.
					NoteStatus status = new NoteStatus();

					// Check each individual item
					for (NotesDesignElement designElement : selectedItems) {
						// Each pass overwrites isEnabled, so the loop must stop at the first
						// false; without the break, a later eligible element would re-enable the
						// action for a mixed selection.
						isEnabled = ciao.getNoteIsWatched(designElement, status) && !status.isCheckedOut();
						
						if (!isEnabled)
							break;
					}
				}
			}
		}
		
		action.setEnabled(isEnabled);
	}
}
