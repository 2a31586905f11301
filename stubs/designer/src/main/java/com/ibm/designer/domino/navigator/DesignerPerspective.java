package com.ibm.designer.domino.navigator;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Stand-in for the Designer perspective: the navigator on the left above Project Explorer, the
 * editor area on the right above the Properties view.
 */
public class DesignerPerspective implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.addView(DDNavigator.ID, IPageLayout.LEFT, 0.3f, editorArea);
		layout.addView(IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.BOTTOM, 0.6f, DDNavigator.ID);
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.65f, editorArea);
	}
}
