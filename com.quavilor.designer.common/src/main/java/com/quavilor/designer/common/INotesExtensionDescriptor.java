/*
 * Identity, version, display name and visibility of an installed extension.
 */
package com.quavilor.designer.common;

public interface INotesExtensionDescriptor {
	String getID();
	String getVersion();
	String getName();
	boolean isVisible();
}
