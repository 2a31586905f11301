/*
 * Plugin lifecycle hook. start records the running instance in a static field and wraps the
 * plugin's preference store in an EclipsePropertyStore, which getPropertyStore then hands out;
 * stop clears the static field.
 */
package com.quavilor.designer.common;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.quavilor.designer.common"; //$NON-NLS-1$
	public static final String EXTENSION_ID = "com.quavilor.designer.notesExtension"; //$NON-NLS-1$
	
	/**
	 * Set by start and cleared by stop, so getDefault returns null outside that span.
	 */
	private static Activator plugin;
	
	/**
	 * Stays null until start runs, so getPropertyStore returns null before then.
	 */
	private IPropertyStore store = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		IPreferenceStore eclipseStore = getPreferenceStore();
		this.store = new EclipsePropertyStore(eclipseStore);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	public static Activator getDefault() {
		return plugin;
	}
	
	public IPropertyStore getPropertyStore() {
		return store;
	}
}
