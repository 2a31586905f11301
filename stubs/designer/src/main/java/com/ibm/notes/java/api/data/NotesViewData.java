package com.ibm.notes.java.api.data;

/**
 * Stand-in for the Notes client Java UI API: a view of a database.
 */
public class NotesViewData {
	private final NotesDatabaseData databaseData;

	public NotesViewData(NotesDatabaseData databaseData) {
		this.databaseData = databaseData;
	}

	public NotesDatabaseData getDatabaseData() {
		return databaseData;
	}
}
