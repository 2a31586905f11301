/*
 * Minimal read-only lookup of boolean settings by key.
 */
package com.quavilor.designer.common;

public interface IPropertyStore {
	boolean getBoolean(String key);
}
