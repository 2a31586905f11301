package com.ibm.notes.java.api.data;

import com.ibm.notes.client.NotesInstall;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Notes client Java UI API: names a database by server (empty: local), file path
 * and replica ID.
 */
public class NotesDatabaseData {
	private final String server;
	private final String filePath;
	private final String replicaId;

	public NotesDatabaseData(String server, String filePath) {
		this(server, filePath, null);
	}

	public NotesDatabaseData(String server, String filePath, String replicaId) {
		this.server = null == server ? "" : server; //$NON-NLS-1$
		this.filePath = null == filePath ? "" : filePath.replace('\\', '/'); //$NON-NLS-1$
		this.replicaId = replicaId;
	}

	/**
	 * Parses a Notes URL: "notes://server/path/db.nsf", where an empty server
	 * ("notes:///path/db.nsf") is the local machine.
	 */
	public NotesDatabaseData(String notesUrl) {
		String rest = notesUrl.substring("notes://".length()); //$NON-NLS-1$
		int slash = rest.indexOf('/');
		this.server = -1 == slash ? rest : rest.substring(0, slash);
		this.filePath = -1 == slash ? "" : URLDecoder.decode(rest.substring(slash + 1).replace("+", "%2B"), StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.replicaId = null;
	}

	public String getServer() {
		return server;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Without a given replica ID, a local database's own ID is read from its
	 * database.properties; otherwise an empty string.
	 */
	public String getReplicaId() {
		if (null != replicaId) {
			return replicaId;
		}
		File dir = getLocalDirectory();
		String id = null == dir ? null : NotesInstall.readProperties(new File(dir, "database.properties")).get("replicaId"); //$NON-NLS-1$ //$NON-NLS-2$
		return null == id ? "" : id; //$NON-NLS-1$
	}

	/**
	 * Stand-in: the directory of a local database in the data directory, or null for a server
	 * database or without a Notes install.
	 */
	public File getLocalDirectory() {
		File data = NotesInstall.getDataDirectory();
		return !server.isEmpty() || null == data ? null : new File(data, filePath);
	}

	@Override
	public String toString() {
		return server.isEmpty() ? filePath : server + "!!" + filePath; //$NON-NLS-1$
	}
}
