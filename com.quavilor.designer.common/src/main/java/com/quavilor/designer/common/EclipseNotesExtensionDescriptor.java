/*
 * Describes an extension backed by an OSGi bundle: its ID is the bundle's symbolic name, and its
 * name and version come from the manifest headers.
 */
package com.quavilor.designer.common;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class EclipseNotesExtensionDescriptor implements INotesExtensionDescriptor {
	private final Bundle b;
	private final boolean visible;
	
	/**
	 * Descriptors built with this constructor are always visible.
	 */
	public EclipseNotesExtensionDescriptor(final Bundle b) {
		this(b, true);
	}
	
	public EclipseNotesExtensionDescriptor(Bundle b, boolean visible) {
		this.b = b;
		this.visible = visible;
	}
	
	public String getID() {
		return b.getSymbolicName();
	}
	
	public String getVersion() {
		// a bundle without a version is an error
		String version = b.getHeaders().get(Constants.BUNDLE_VERSION);
		// A version that is blank once trimmed counts as missing and throws, but a valid version
		// is returned untrimmed.
		if(null == version || 0 == version.trim().length()) {
			throw new QuavilorException(NLS.bind(Messages.EclipseNotesExtensionDescriptor_0, b));
		}
		return version;
	}

	public String getName() {
		return b.getHeaders().get(Constants.BUNDLE_NAME);
	}
	
	public boolean isVisible() {
		return visible;
	}
}
