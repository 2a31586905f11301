package com.quavilor.designer.common;

import com.ibm.notes.java.api.data.NotesDatabaseData;
import com.ibm.notes.java.ui.NotesUIWorkspace;
import com.ibm.notes.java.ui.documents.NotesUIDocument;
import com.ibm.notes.java.ui.views.NotesUIView;

import org.eclipse.jface.viewers.ISelection;

/**
 * Takes the database of the open document, otherwise of the open view. The ISelection argument is
 * not used.
 */
public class NotesSelectionStrategy implements ISelectionStrategy {
	public void identifySelectionAndInvoke(ISelection selection, IExtensionInvoker invoker) {
		NotesUIWorkspace ws = new NotesUIWorkspace();
		NotesDatabaseData server = null;
		
		NotesUIDocument doc = ws.getCurrentDocument();
		if(null != doc) {
			server = doc.getDatabaseData();
		}
		
		if(null == server) {
			NotesUIView view = ws.getCurrentView();
			if(null != view) {
				server = view.getViewData().getDatabaseData();
			}
		}
		
		if(null != server) {
			invoker.invokeExtensionOn(new SelectedDatabase(server.getServer(), server.getFilePath(), server.getReplicaId()));
		} else {
			// Null when neither is open, leaving the choice to the invoker.
			invoker.invokeExtensionOn(null);
		}
	}
}
