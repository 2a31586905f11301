package com.quavilor.designer.ciao.dialogs;

import org.eclipse.jface.window.Window;

/**
 * Central point for the CIAO! dialogs.
 *
 */
public class CiaoDialogs {

	/**
	 * Open the comment dialog.
	 *
	 * @param nativeInfo pointer to a natively allocated data 
	 * structure that contains setup information for the dialog
	 * as well as a means of obtaining dialog results.
	 * @return true if the dialog was confirmed
	 */
	public static boolean runCommentDialog(long nativeInfo) {
		// Dialog.open() returns Window.OK only when OK closed the dialog; cancelling or closing the
		// window gives another code.
		return Window.OK == new CommentDialog(new CommentDialogInfo(nativeInfo)).open();
	}

}
