/*
 * Callback that receives the identified database, or null when none was found.
 */
package com.quavilor.designer.common;

public interface IExtensionInvoker {
	void invokeExtensionOn(SelectedDatabase db);
}
