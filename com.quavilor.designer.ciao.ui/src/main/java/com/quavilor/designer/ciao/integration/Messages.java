/*
 * Holds localized strings for this package; at class load, the static block has NLS fill each
 * public static String field from the properties bundle with the matching key.
 */
package com.quavilor.designer.ciao.integration;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.quavilor.designer.ciao.integration.messages"; //$NON-NLS-1$
	
	public static String ResourceDirtyListener_0;
	public static String ResourceDirtyListener_1;
	public static String ResourceDirtyListener_2;
	public static String ResourceDirtyListener_3;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
