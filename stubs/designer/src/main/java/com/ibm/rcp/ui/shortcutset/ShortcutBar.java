package com.ibm.rcp.ui.shortcutset;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Stand-in for the Notes client shortcut bar: one tool item per shortcut set registered at
 * com.ibm.rcp.ui.shortcutSets; choosing it opens the set through its handler.
 */
public class ShortcutBar extends WorkbenchWindowControlContribution {
	public static final String EXTENSION_POINT = "com.ibm.rcp.ui.shortcutSets"; //$NON-NLS-1$

	@Override
	protected Control createControl(Composite parent) {
		ToolBar bar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			ToolItem item = new ToolItem(bar, SWT.PUSH);
			item.setText(set.getAttribute("label")); //$NON-NLS-1$
			item.addListener(SWT.Selection, e -> open(set));
		}
		return bar;
	}

	private void open(IConfigurationElement set) {
		try {
			IShortcutSetHandler handler = (IShortcutSetHandler) set.createExecutableExtension("handler"); //$NON-NLS-1$
			int windowID = Arrays.asList(PlatformUI.getWorkbench().getWorkbenchWindows()).indexOf(getWorkbenchWindow());
			handler.open(windowID, set.getAttribute("id")); //$NON-NLS-1$
		} catch (CoreException e) {
			Platform.getLog(ShortcutBar.class).log(e.getStatus());
		}
	}
}
