/*
 * Holds the localized strings used by CiaoSection. NLS.initializeMessages fills each public static
 * field from the entry in the messages bundle whose key matches the field's name.
 */
package com.quavilor.designer.ciao.panels;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.quavilor.designer.ciao.panels.messages"; //$NON-NLS-1$
	public static String CiaoSection_0;
	public static String CiaoSection_1;
	public static String CiaoSection_10;
	public static String CiaoSection_11;
	public static String CiaoSection_2;
	public static String CiaoSection_3;
	public static String CiaoSection_5;
	public static String CiaoSection_7;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
