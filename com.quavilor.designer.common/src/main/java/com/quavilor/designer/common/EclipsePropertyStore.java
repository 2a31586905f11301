/*
 * Adapts an Eclipse preference store to IPropertyStore, forwarding boolean lookups by key
 * unchanged.
 */
package com.quavilor.designer.common;

import org.eclipse.jface.preference.IPreferenceStore;

public class EclipsePropertyStore implements IPropertyStore {
	private final IPreferenceStore store;
	
	public EclipsePropertyStore(IPreferenceStore store) {
		this.store = store;
	}
	
	public boolean getBoolean(String key) {
		return store.getBoolean(key);		
	}
}
