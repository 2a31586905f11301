package com.quavilor.designer.ciao.ui.shortcutButton3;

import com.ibm.rcp.ui.shortcutset.IShortcutSetHandler;

import javax.swing.JOptionPane;

public class ShortcutSetHandler3 implements IShortcutSetHandler {

	/**
	 * This is the class to handle the events occurred on Shortcuts
	 */

	public ShortcutSetHandler3() {

	}

	public void open(int windowID, String shortcutSetID) {
		// Events for any other shortcut set ID are ignored.
		if (!"com.quavilor.designer.ciao.ui.shortcutButton3".equals(shortcutSetID)) {
			return;
		}
		// Shows a Swing warning dialog with no parent window.
		JOptionPane.showMessageDialog(null, "ALERT MESSAGE",
				"Inside shortcutButton3 handler", JOptionPane.WARNING_MESSAGE);
	}

}
