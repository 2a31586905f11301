package com.quavilor.designer.analyzer;

import com.quavilor.designer.common.SelectedDatabase;

import org.eclipse.core.runtime.IProgressMonitor;

public class Analyzer {


	static {
		// Runs once, when the class is first used; if loading fails, invoke cannot be called.
		System.loadLibrary("ndbdean");
	}

	// Runs the native analyzer on the database and returns a Notes URL to open
	public static native String invoke(SelectedDatabase database, IProgressMonitor monitor);
}
