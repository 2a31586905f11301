/*
 * Holds the plug-in instance that the framework started, so other code can look it up statically
 * through getDefault.
 */
package com.quavilor.designer.configurator;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.quavilor.designer.configurator"; //$NON-NLS-1$

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		// Null until start has finished the superclass start, and null again from the beginning of
		// stop.
		return plugin;
	}
}
