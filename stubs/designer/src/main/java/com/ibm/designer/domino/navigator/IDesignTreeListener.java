package com.ibm.designer.domino.navigator;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Stand-in for the Designer navigator: told when a project's design tree is created and disposed.
 */
public interface IDesignTreeListener {
	void designTreeInitialized(TreeViewer viewer);

	void designTreeDisposed(TreeViewer viewer);
}
