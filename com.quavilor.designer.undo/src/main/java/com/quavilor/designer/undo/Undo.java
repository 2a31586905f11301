/*
 * Exposes a native undo routine from the ndbundo library, which is loaded when the class
 * initialises.
 */
package com.quavilor.designer.undo;

public class Undo {
	static {
		System.loadLibrary("ndbundo");
	}

	public static native String invoke(String serverName,
			String databaseName, String replicaId);
}
