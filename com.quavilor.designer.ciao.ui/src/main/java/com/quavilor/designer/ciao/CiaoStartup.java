package com.quavilor.designer.ciao;

import org.eclipse.ui.IStartup;

/**
 * Empty startup hook; it only causes the plugin to be loaded at startup.
 */
public class CiaoStartup implements IStartup {

	/**
	 * Left empty on purpose; loading the bundle at startup is its only effect.
	 */
	public void earlyStartup() {
	}

}
