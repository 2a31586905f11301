package com.quavilor.designer.validator;

import com.quavilor.designer.common.SelectedDatabase;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class to invoke JNI validator code.
 */
public class Validator {

	static {
		// load the "ndblinkchk" native library
		System.loadLibrary("ndblinkchk");
	}

	/**
	 * Implemented in the native library loaded above; the monitor is passed through.
	 */
	public static native String invoke(SelectedDatabase database, IProgressMonitor monitor);
}
