/*
 * Exposes two native entry points from the library that Ciao also loads: invoke, which takes a
 * database's server, name and replica ID plus a note ID, and prepare. The static block loads the
 * library on first use and logs its entry and exit.
 */
package com.quavilor.designer.ciao;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CiaoGui {
	
	private static final Logger LOGGER = Logger.getLogger(CiaoGui.class.getPackage().getName());
	
	static {
		LOGGER.setLevel(Level.ALL);
		LOGGER.entering("CiaoGui", "static");
		System.loadLibrary("ndbciao"); //$NON-NLS-1$
		LOGGER.exiting("CiaoGui", "static");
	}
	
	public static native String invoke(final String serverName, final String databaseName, final String replicaId, final int noteId);
	
	/**
	 * Forces any needed native preparation.
	 */
	public static native boolean prepare();
}
