package com.ibm.notes.java.api.data;

/**
 * Stand-in for the Notes client Java UI API: names an agent of a database.
 */
public class NotesAgentData {
	private final NotesDatabaseData databaseData;
	private final String name;

	public NotesAgentData(NotesDatabaseData databaseData, String name) {
		this.databaseData = databaseData;
		this.name = name;
	}

	public NotesDatabaseData getDatabaseData() {
		return databaseData;
	}

	public String getName() {
		return name;
	}
}
