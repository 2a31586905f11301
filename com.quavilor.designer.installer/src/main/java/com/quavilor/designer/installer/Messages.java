/*
 * Holds the localized dialog and progress texts used by the install handler. The static block has
 * NLS fill each public static String field from the messages bundle in this package, matching
 * bundle keys to field names, so every field needs a key of the same name.
 */
package com.quavilor.designer.installer;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.quavilor.designer.installer.messages"; //$NON-NLS-1$
	public static String InstallHandler_0;
	public static String InstallHandler_1;
	public static String InstallHandler_6;
	public static String InstallHandler_7;
	public static String InstallHandler_13;
	public static String InstallHandler_24;
	public static String InstallHandler_29;
	public static String InstallHandler_44;
	public static String InstallHandler_51;
	public static String InstallHandler_53;
	public static String InstallHandler_55;
	public static String InstallHandler_2;
	public static String InstallHandler_3;
	public static String InstallHandler_4;
	public static String InstallHandler_10;
	public static String InstallHandler_11;
	public static String InstallHandler_71;
	public static String InstallHandler_73;
	public static String InstallHandler_77;
	public static String InstallHandler_86;
	public static String InstallHandler_87;
	public static String InstallHandler_90;
	public static String InstallHandler_94;
	public static String InstallHandler_96;
	public static String InstallHandler_97;
	public static String InstallHandler_103;
	public static String InstallHandler_64;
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
