package com.ibm.notes.java.ui.callbacks;

import com.ibm.notes.java.ui.events.NotesDocumentDataEvent;

/**
 * Stand-in for the Notes client Java UI API: told of the document an agent returns.
 */
public interface NotesDocumentDataCallback {
	void done(NotesDocumentDataEvent event);
}
