package com.ibm.designer.domino.navigator;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the Designer navigator: the viewer of all open Designer projects.
 */
public class DDViewer {
	private Control control;

	public Control getControl() {
		return control;
	}

	public void doDesignerProjectRefreshed(IDominoDesignerProject project) {
		throw new UnsupportedOperationException();
	}
}
