package com.ibm.rcp.ui.shortcutset;

/**
 * Stand-in for the Notes client shortcut bar: a registered shortcut set's handler, called when the
 * user opens that set.
 */
public interface IShortcutSetHandler {
	void open(int windowID, String shortcutSetID);
}
