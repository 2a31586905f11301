package com.quavilor.designer.delta;

public class Delta {
	
	static {
		// Runs once at class load; a missing library throws UnsatisfiedLinkError here.
		System.loadLibrary("ndbdiff");
	}
	
	/**
	 * Invokes the extension
	 * 
	 * @param server  server of the database
	 * @param database database file name
	 * @param replicaId replicaId of the database you're after
	 * 
	 * @return string returned by the native library
	 */
	public static native String invoke( String server, String database, String replicaId );
}
