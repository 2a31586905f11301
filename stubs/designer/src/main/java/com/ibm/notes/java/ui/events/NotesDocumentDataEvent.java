package com.ibm.notes.java.ui.events;

import com.ibm.notes.java.api.data.NotesDocumentData;

/**
 * Stand-in for the Notes client Java UI API: carries the document an agent returned.
 */
public class NotesDocumentDataEvent {
	private final NotesDocumentData documentData;

	public NotesDocumentDataEvent(NotesDocumentData documentData) {
		this.documentData = documentData;
	}

	public NotesDocumentData getDocumentData() {
		return documentData;
	}
}
