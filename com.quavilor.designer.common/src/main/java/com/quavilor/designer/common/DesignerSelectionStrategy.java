/*
 * Builds a SelectedDatabase from the Designer project in the current selection, records the note
 * ID of the first selected design element, and passes the result to the invoker; a null selection
 * or no selected project passes null instead.
 */
package com.quavilor.designer.common;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ui.commons.extensions.DesignerDesignElementSelection;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;

class DesignerSelectionStrategy implements ISelectionStrategy {
	public void identifySelectionAndInvoke(ISelection selection, IExtensionInvoker invoker) {
		SelectedDatabase db = null;
		
		if(null != selection) {
			DesignerDesignElementSelection rsel = DesignerResource.getDesignerSelection(selection);
			DesignerProject proj = rsel.getSelectedDesignerProject();
			if(null != proj) {
				db = new SelectedDatabase(proj.getServerName(), proj.getDatabaseName(), proj.getReplicaId());
				List<DesignerDesignElement> notes = rsel.getSelectedDesignElements();
				if(null != notes && !notes.isEmpty()) {
					// Only the first element counts: with several selected the rest are ignored,
					// and with none the note stays 0.
					db.setSelectedNote(notes.get(0).getNoteId());
				}
			}
		}
		invoker.invokeExtensionOn(db);
	}
}
