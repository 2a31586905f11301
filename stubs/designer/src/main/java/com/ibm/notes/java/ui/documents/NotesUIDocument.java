package com.ibm.notes.java.ui.documents;

import com.ibm.notes.java.api.data.NotesDatabaseData;

/**
 * Stand-in for the Notes client Java UI API: a document open in the client.
 */
public class NotesUIDocument {
	private final NotesDatabaseData databaseData;

	public NotesUIDocument(NotesDatabaseData databaseData) {
		this.databaseData = databaseData;
	}

	public NotesDatabaseData getDatabaseData() {
		return databaseData;
	}
}
