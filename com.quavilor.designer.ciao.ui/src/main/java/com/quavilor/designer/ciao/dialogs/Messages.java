/*
 * Holds the dialogs' localized strings. NLS.initializeMessages in the static block fills each
 * public static String field from the messages properties bundle, matching the field name to a
 * key, so a field and its key must keep identical names.
 */
package com.quavilor.designer.ciao.dialogs;

import org.eclipse.osgi.util.NLS;

/**
 * Implementation for {@code NLS}.
 *
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.quavilor.designer.ciao.dialogs.messages"; //$NON-NLS-1$

	public static String CommentDialog_0;
	public static String CommentDialog_1;
	public static String CommentDialog_2;
	public static String CommentDialog_3;
	public static String CommentDialog_4;
	public static String CommentDialog_5;
	public static String CommentDialog_6;
	public static String IssuesDialog_0;
	public static String IssuesDialog_1;
	public static String IssuesDialog_3;
	public static String IssuesTable_0;
	public static String IssuesTable_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances; the class carries only static fields.
	 */
	private Messages() {
	}
}
