package com.ibm.notes.java.api.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Stand-in for the Notes client Java UI API: a document of a database. The stand-in keeps the
 * documents that agents create in memory, for the life of the client.
 */
public class NotesDocumentData {
	private static final List<NotesDocumentData> STORE = new ArrayList<NotesDocumentData>();

	private final NotesDatabaseData databaseData;
	private final Map<String, String> items;

	/**
	 * Creates a document in the database with the given items (upper-case names).
	 */
	public NotesDocumentData(NotesDatabaseData databaseData, Map<String, String> items) {
		this.databaseData = databaseData;
		this.items = Collections.unmodifiableMap(items);
		synchronized (STORE) {
			STORE.add(this);
		}
	}

	public NotesDatabaseData getDatabaseData() {
		return databaseData;
	}

	public Document open(Session session) throws NotesException {
		synchronized (STORE) {
			if (!STORE.contains(this)) {
				throw new NotesException("Document has been deleted"); //$NON-NLS-1$
			}
		}
		return new Document(this);
	}

	public Map<String, String> getItems() {
		return items;
	}

	/**
	 * Deletes the document from its database; false when it was already gone.
	 */
	public boolean remove() {
		synchronized (STORE) {
			return STORE.remove(this);
		}
	}
}
