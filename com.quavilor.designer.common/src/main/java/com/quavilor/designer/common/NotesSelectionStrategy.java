/*
 * Finds the database behind what the Notes client shows, preferring the open document and falling
 * back to the current view, then passes a SelectedDatabase to the invoker, or null when neither
 * yields one.
 */
package com.quavilor.designer.common;

import com.ibm.notes.java.api.data.NotesDatabaseData;
import com.ibm.notes.java.ui.NotesUIWorkspace;
import com.ibm.notes.java.ui.documents.NotesUIDocument;
import com.ibm.notes.java.ui.views.NotesUIView;

import org.eclipse.jface.viewers.ISelection;

public class NotesSelectionStrategy implements ISelectionStrategy {
	public void identifySelectionAndInvoke(ISelection selection, IExtensionInvoker invoker) {
		NotesUIWorkspace ws = new NotesUIWorkspace();
		NotesDatabaseData data = null;
		
		NotesUIDocument doc = ws.getCurrentDocument();
		if(null != doc) {
			data = doc.getDatabaseData();
		}
		
		// Also reached when a document is open but reports no database data.
		if(null == data) {
			NotesUIView view = ws.getCurrentView();
			if(null != view) {
				data = view.getViewData().getDatabaseData();
			}
		}
		
		if(null != data) {
			invoker.invokeExtensionOn(new SelectedDatabase(data.getServer(), data.getFilePath(), data.getReplicaId()));
		} else {
			invoker.invokeExtensionOn(null);
		}
	}
}
