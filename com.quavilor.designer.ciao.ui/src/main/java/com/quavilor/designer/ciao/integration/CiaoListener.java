package com.quavilor.designer.ciao.integration;

import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.navigator.DDNavigator;
import com.ibm.designer.domino.navigator.DDViewer;
import com.quavilor.designer.ciao.Activator;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.ICiaoListener;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Refreshes every Navigator and Package Explorer shown on any page of any window, and the views
 * CIAODecorator decorates, so that labels are recomputed after a Ciao status change. The elements
 * argument is not consulted; each view is refreshed as a whole.
 */
class CiaoListener implements ICiaoListener {
	FileHandler loghand = null;
	Logger log = Logger.getLogger(CiaoListener.class.getName());

	public void itemStateChanged(final Ciao ciao_p,
			final NotesDesignElement[] elements) {

		if (loghand == null)
		{
			try {
				// In FileHandler patterns, %t is the system temp directory and %g is the rotation
				// generation number.
				loghand = new FileHandler("%t/ts1%g.log");
				log.addHandler(loghand);
			} catch (IOException e) {
				e.printStackTrace();
			}
			log.setLevel(Level.ALL);
		}
		// Iterate over windows and pages and refresh the Navigator and the
		// Package Explorer wherever they are shown.
		final IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		for (int w = 0; w < windows.length; w++) {
			final IWorkbenchWindow win = windows[w];
			final IWorkbenchPage[] pages = win.getPages();
			for (final IWorkbenchPage page : pages) {

				final IViewPart navigator = page
						.findView(Activator.DDNAVIGATOR_ID);
				final IViewPart explorer = page
						.findView(Activator.PKGEXPLORER_ID);
				

				// A page may show the Navigator, the Package Explorer, both or neither, so each
				// view is checked on its own.
				if (navigator != null){
					final DDViewer viewer = ((DDNavigator) navigator)
					.getDesignerProjectViewer();
				
					if (null == viewer) {
						log.log(Level.ALL, "viewer is null");
					} else {
						viewer.doDesignerProjectRefreshed(ciao_p
								.getDesignerProject());
						log.log(Level.ALL, "just did refresh");
					}
				} 
				
				if (explorer != null)
				{
					final TreeViewer javaviewer = ((IPackagesViewPart) explorer).getTreeViewer();
					if (null == javaviewer) {
						log.log(Level.ALL, "tviewer is null");
						continue;
					}
					
					// A full refresh asks the label provider again for every visible element, and
					// that redraws the state overlays.
					javaviewer.refresh();
					log.log(Level.ALL, "tviewer refreshed");
				}
				

			}
		}
		// Project Explorer and the other views that CIAODecorator decorates draw their overlays
		// anew.
		PlatformUI.getWorkbench().getDecoratorManager().update("com.quavilor.designer.ciao.ui.decorator"); //$NON-NLS-1$
	}
}
