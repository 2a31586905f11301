package com.ibm.notes.java.ui;

import com.ibm.notes.java.api.data.NotesAgentData;
import com.ibm.notes.java.api.data.NotesDatabaseData;
import com.ibm.notes.java.api.data.NotesDocumentData;
import com.ibm.notes.java.api.data.NotesViewData;
import com.ibm.notes.java.ui.callbacks.NotesDocumentDataCallback;
import com.ibm.notes.java.ui.documents.NotesUIDocument;
import com.ibm.notes.java.ui.events.NotesDocumentDataEvent;
import com.ibm.notes.java.ui.views.NotesUIView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lotus.domino.NotesException;

/**
 * Stand-in for the Notes client UI workspace. The stand-in client shows one view at a time: the
 * default view of the database opened last, which is then the current view. It opens no
 * documents, so there is never a current document.
 */
public class NotesUIWorkspace {
	private static final String IDENTIFY_AGENT = "IdentifyDB"; //$NON-NLS-1$
	private static NotesDatabaseData currentDatabase = null;

	public NotesUIDocument getCurrentDocument() {
		return null;
	}

	public NotesUIView getCurrentView() {
		synchronized (NotesUIWorkspace.class) {
			return null == currentDatabase ? null : new NotesUIView(new NotesViewData(currentDatabase));
		}
	}

	/**
	 * Opens a local database of the data directory, which makes its view the current one.
	 */
	public void openDatabase(NotesDatabaseData db) throws NotesException {
		File dir = db.getLocalDirectory();
		if (null == dir || !dir.exists()) {
			throw new NotesException("Database " + db + " cannot be opened"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		System.out.println("Notes client: opened database " + db); //$NON-NLS-1$
		synchronized (NotesUIWorkspace.class) {
			currentDatabase = db;
		}
	}

	/**
	 * Runs an agent of a local database. The stand-in knows the IdentifyDB agent: it writes the
	 * current database (DBSERVER, DBPATH) into a new document of the agent's database and hands
	 * that document to the callback; with no current database the document has neither item.
	 */
	public void runAgent(NotesAgentData agent, NotesDocumentDataCallback callback, boolean inBackground) throws NotesException {
		File dir = agent.getDatabaseData().getLocalDirectory();
		if (null == dir || !dir.exists()) {
			throw new NotesException("Database " + agent.getDatabaseData() + " cannot be opened"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!IDENTIFY_AGENT.equalsIgnoreCase(agent.getName())) {
			throw new NotesException("Agent " + agent.getName() + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Map<String, String> items = new HashMap<String, String>();
		synchronized (NotesUIWorkspace.class) {
			if (null != currentDatabase) {
				items.put("DBSERVER", currentDatabase.getServer()); //$NON-NLS-1$
				items.put("DBPATH", currentDatabase.getFilePath()); //$NON-NLS-1$
			}
		}
		callback.done(new NotesDocumentDataEvent(new NotesDocumentData(agent.getDatabaseData(), items)));
	}
}
