/*
 * Turns a workbench selection into a database and hands it to an invoker.
 */
package com.quavilor.designer.common;

import org.eclipse.jface.viewers.ISelection;

public interface ISelectionStrategy {
	void identifySelectionAndInvoke(ISelection selection, IExtensionInvoker invoker);
}
