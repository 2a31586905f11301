package com.ibm.designer.domino.navigator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the Designer navigator view.
 */
public class DDNavigator extends ViewPart {
	private DDViewer viewer = null;

	public DDViewer getDesignerProjectViewer() {
		return viewer;
	}

	@Override
	public void createPartControl(Composite parent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setFocus() {
		throw new UnsupportedOperationException();
	}
}
