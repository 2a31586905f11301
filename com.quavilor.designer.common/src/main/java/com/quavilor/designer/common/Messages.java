/*
 * Static fields here hold localised texts that other classes read directly. The shown callers pass
 * EclipseNotesExtensionDescriptor_0, InvokeExtension_0 and InvokeExtension_1 to NLS.bind, which
 * fills their placeholders with the bundle, the extension name or an exception.
 */
package com.quavilor.designer.common;

import org.eclipse.osgi.util.NLS;

/**
 * Fields are filled from the bundle named by BUNDLE_NAME when the class loads. Each field name
 * must match a key there, or the field gets no real text.
 */
public class Messages extends NLS {
	/**
	 * A dotted resource name, so a messages properties file must sit in this package on the class
	 * path.
	 */
	private static final String BUNDLE_NAME = "com.quavilor.designer.common.messages"; //$NON-NLS-1$
	public static String EclipseNotesExtensionDescriptor_0;
	public static String InvokeExtension_0;
	public static String InvokeExtension_1;
	public static String MsgBoxButton_0;
	public static String MsgBoxButton_1;
	public static String MsgBoxButton_2;
	public static String MsgBoxButton_3;
	public static String MsgBoxButton_4;
	public static String MsgBoxButton_5;
	public static String MsgBoxButton_6;
	public static String SelectedDatabase_4;
	public static String QuavilorUtil_1;
	public static String QuavilorUtil_14;
	public static String QuavilorUtil_16;
	public static String QuavilorUtil_17;
	public static String QuavilorUtil_18;
	public static String QuavilorUtil_20;
	public static String QuavilorUtil_21;
	public static String QuavilorUtil_23;
	public static String QuavilorConf_DS;
	public static String QuavilorConf_Find;
	public static String QuavilorConf_match;
	public static String QuavilorConf_ww;
	public static String QuavilorConf_accent;
	public static String QuavilorConf_case;
	public static String QuavilorConf_UWC;
	public static String QuavilorConf_REGEX;
	public static String QuavilorConf_Replace;
	public static String QuavilorConf_RMDN;
	static {
		// Runs once, when the class is first used, so any field read, such as InvokeExtension_1 in
		// an error box, already has its loaded text.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that no instances exist and access goes through the static fields.
	 */
	private Messages() {
	}
}
