/*
 * Exposes one native routine from the ndbprofile library, which is loaded once when the class
 * initializes.
 */
package com.quavilor.designer.profiler;

public class Profiler {
    
	static {
		System.loadLibrary("ndbprofile");
	}
	
	public static native String invoke(String server, String path, String replicaId);
	
}
