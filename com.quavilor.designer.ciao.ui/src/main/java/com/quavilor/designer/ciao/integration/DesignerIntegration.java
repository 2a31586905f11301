package com.quavilor.designer.ciao.integration;

import com.ibm.designer.prj.resources.commons.CommonProjectSynchronizer;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProjectChangeListener;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.ICiaoListener;
import com.quavilor.designer.ciao.IDesignerIntegration;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * An object of this type integrates with the designer navigator to listen for
 * changes and augment its viewers.
 */
public class DesignerIntegration implements
		IDesignerIntegration {

	// listeners:
	// the designer tells us about changes in projects via the designer
	// project listener interface.
	//
	// ciao tells us about status change events. we simply listen to it with
	// an unsynchronized listener.
	//
	// we listen to property, part and window changes so that we augment
	// relevant elements as they come and go.

	private final ICommonDesignerProjectChangeListener designerProjectListener = new DesignerProjectListener();
	private final IWindowListener windowListener = new WindowListener();
	private final IPartListener partListener = new PartListener();
	private final IPropertyListener propertyListener = new ResourceDirtyListener();
	private final ICiaoListener ciaoListener = new CiaoListener();
	FileHandler loghand = null;
	Logger log = Logger.getLogger(DesignerIntegration.class.getName()); 
	
	public DesignerIntegration() {	
	}

	public void init()
	{
		if (loghand == null)
		{
			try {
				loghand = new FileHandler("%t/ts2%g.log");
				log.addHandler(loghand);
			} catch (IOException e) {
				e.printStackTrace();
			}
			log.setLevel(Level.ALL);
		}		
	}
	
	// add our various listeners as described above.
	public void hook() {
		// The window listener is added before the loop over open windows. A window opened between
		// these two steps is then still caught by the listener.
		init();
		log.entering("DesignerIntegration", "hook()");
		// alerts us to changes we should reflect.
		Ciao.addCiaoListener(ciaoListener);

		// as more projects open, we're told about them here.
		CommonProjectSynchronizer
				.addCommonDesignerProjectChangeListener( designerProjectListener);

		// hook windows that open later as well as those already open.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.addWindowListener(windowListener);

		// Windows that were already open send no open event, so they are hooked directly here.
		final IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
		for (int w = 0; w < windows.length; w++) {
			hook(windows[w]);
		}
		log.exiting("DesignerIntegration", "hook()");
	}

	// remove our various listeners as described above.
	public void unhook() {
		// This removes the project, window and Ciao listeners. Part listeners already added to
		// windows are dropped only when a window closes, and property listeners only when a part
		// closes.
		init();
		log.entering("DesignerIntegration", "unhook");
		CommonProjectSynchronizer
				.removeCommonDesignerProjectChangeListener( designerProjectListener);

		final IWorkbench workbench = PlatformUI.getWorkbench();

		workbench.removeWindowListener(windowListener);
		Ciao.removeCiaoListener(ciaoListener);
		log.exiting("DesignerIntegration", "unhook");
	}

	// to hook a window is to listen to its parts, which in turn lets us
	// listen to their properties.
	void hook(final IWorkbenchWindow window_p) {
		init();
		log.entering("DesignerIntegration", "hook(window)");
		// getService can return null. In that case the window is left unhooked.
		final IPartService svc = window_p
				.getService(IPartService.class);
		if (null != svc) {
			// hook(window) runs on both open and activation. Per IPartService, adding an identical
			// listener again has no effect, so repeated hooking stays harmless.
			svc.addPartListener(partListener);
		}
		log.exiting("DesignerIntegration", "hook(window)");
	}

	// -------------------------------------------------------------------------------------

	/**
	 * When the part is activated, we listen to the property events that happen
	 * as changes are thrown. One of these properties is the Dirty bit of
	 * open components.
	 * <p>
	 * When it closes we turn off our listening to properties.
	 * </p>
	 */
	class PartListener implements IPartListener {
		public void partActivated(IWorkbenchPart part) {
			// A part can be activated many times. Per IWorkbenchPart, re-adding the same listener
			// has no effect. One listener instance is shared by all parts.
			part.addPropertyListener(propertyListener);
		}

		public void partClosed(IWorkbenchPart part) {
			part.removePropertyListener(propertyListener);
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}
	}

	/**
	 * When windows come and go we need to hook their part services (for the
	 * above) at open or activation and remove it at close.
	 */
	class WindowListener implements IWindowListener {
		public void windowActivated(final IWorkbenchWindow window) {
			hook(window);
		}

		public void windowClosed(final IWorkbenchWindow window) {
			// This mirrors hook(window): the shared part listener is removed from the closing
			// window's part service.
			final IPartService svc = window
					.getService(IPartService.class);
			if (null != svc) {
				svc.removePartListener(partListener);
			}
		}

		public void windowDeactivated(final IWorkbenchWindow window) {
		}

		public void windowOpened(final IWorkbenchWindow window) {
			hook(window);
		}
	}
}
