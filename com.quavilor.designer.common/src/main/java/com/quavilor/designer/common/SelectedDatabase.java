/*
 * Holds a database's server, path and replica ID, fixed at construction, plus a settable selected
 * note ID; null inputs become empty strings.
 */
package com.quavilor.designer.common;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class SelectedDatabase {
	private final String server;
	private final String dbName;
	private final String replicaId;
	/**
	 * Stays 0 unless setSelectedNote is called.
	 */
	private int selectedNote = 0;
	
	SelectedDatabase(String server, String dbName, String replicaId) {
		this.server = null == server ? "" : server;
		this.dbName = null == dbName ? "" : dbName;
		
		// a replica ID given as two colon-separated halves is rebuilt into a single
		// 16-character ID, zero-padding each half to 8 characters
		if(null != replicaId && replicaId.contains(":")) {
			String[] ridparts = replicaId.split(":");
			// Exactly two halves are required: "a:b:c" is rejected, and so is "ab:", because split
			// drops the trailing empty half.
			if(2 != ridparts.length) {
				throw new IllegalArgumentException(NLS.bind(Messages.SelectedDatabase_4, replicaId));
			}
			// Each half is left-padded to 8 characters, so "1A2B:3C" becomes "00001A2B0000003C";
			// halves longer than 8 are kept whole.
			while(ridparts[0].length() < 8) {
				ridparts[0] = "0" + ridparts[0];
			}
			while(ridparts[1].length() < 8) {
				ridparts[1] = "0" + ridparts[1];
			}
			replicaId = ridparts[0] + ridparts[1];
		}
		
		this.replicaId = null == replicaId ? "" : replicaId;
	}
	
	public String getServer() {
		return server;
	}
	
	public String getReplicaId() {
		return replicaId;
	}
	
	public String getDbName() {
		return dbName;
	}
	
	public int getSelectedNote() {
		return this.selectedNote;
	}
	
	public void setSelectedNote(final int id) {
		this.selectedNote = id;
	}
}
