package com.quavilor.designer.ciao.integration;

import com.ibm.designer.domino.navigator.ComponentBookmark;
import com.ibm.designer.domino.navigator.DDNavigator;
import com.ibm.designer.domino.navigator.DDViewer;
import com.ibm.designer.domino.navigator.IDesignTreeListener;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.quavilor.designer.ciao.Activator;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Waits a bit before doing the image placement and listener wiring on the
 * Navigator.
 * <p>
 * Enqueue the id of the project that we need to work on. This will be drained
 * in the UI thread. Note that many hookProject calls can come in at one time so
 * we make sure to protect it appropriately. If there's no Navigator, we'll come
 * back later.
 * </p>
 */
class NavigatorSyncJob extends UIJob {
	/**
	 * This static logger is shared by all instances. It uses the DesignerProjectListener logger
	 * name and the same file pattern as that class.
	 */
	static FileHandler loghand = null;
	static Logger log = Logger.getLogger(DesignerProjectListener.class.getName()); 
	public static void init()
	{
		if (loghand == null)
		{
			try {
				loghand = new FileHandler("%t/ts%g.log");
				log.addHandler(loghand);
			} catch (IOException e) {
				e.printStackTrace();
			}
			log.setLevel(Level.ALL);
		}		
	}
	
	/**
	 * This is the delay in milliseconds, as Job.schedule(long) expects, both after hookProject and
	 * for every retry.
	 */
	private static final long DELAY = 500;
	/**
	 * This holds the ids of projects waiting for wiring. hookProject can run on any thread while
	 * the UI thread drains the set, so every access locks on the set itself. Adding the same id
	 * twice leaves one entry.
	 */
	private final Collection<String> pending = new HashSet<String>();
	private final IDesignTreeListener designTreeListener = new DesignTreeListener();

	NavigatorSyncJob() {
		super("Quavilor UI synchronization"); //$NON-NLS-1$
		// A system job is not shown in the progress views.
		setSystem(true);
	}

	void hookProject(final ICommonDesignerProject project_p) {
		synchronized (pending) {
			init();
			pending.add(project_p.getId());
			log.log(Level.INFO, "Hook project added {0}",  project_p.getId() );
		}

		// Scheduling happens outside the lock. Per Job.schedule, a waiting job is rescheduled with
		// the new delay, so a burst of calls collapses into one run.
		schedule(DELAY);
	}

	@Override
	public IStatus runInUIThread(final IProgressMonitor monitor_p) {
		// The Navigator is not available yet. Pending ids are kept and the job tries again after
		// the delay.
		final Composite container = findViewerContainer();
		if (null == container) {
			schedule(DELAY);
			return Status.OK_STATUS;
		}

		final Control[] children = container.getChildren();
		// Controls that are not bookmarks, or whose project is not pending, are skipped.
		for (final Control child : children) {
			hookComponentBookmark(child);
		}

		// come back while projects are still pending.
		synchronized (pending) {
			// Ids whose bookmark was not found stay pending. The job then repeats every 500 ms
			// until each one is wired.
			if (!pending.isEmpty()) {
				schedule(DELAY);
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * This will pick out the passed-in control as a bookmark to the elements <b>if</b> we're
	 * set to wire the project in which that bookmark (looked up via the project) resides.
	 * 
	 * @param containee
	 *            the bookmark we're hoping to wire
	 */
	void hookComponentBookmark(final Control containee) {
		if (!(containee instanceof ComponentBookmark)) {
			return;
		}
		final ComponentBookmark bookmark = (ComponentBookmark) containee;
		if (null == bookmark.getDesignerProject()) {
			return;
		}

		// get the ID of the project. If its not in the pending list, stop.
		final String id = bookmark.getDesignerProject().getId();
		// The lock covers only the set operations, not the widget calls below. This keeps the lock
		// free while listeners are added in the UI thread.
		synchronized (pending) {
			if (!pending.contains(id)) {
				return;
			}
		}

		bookmark.addDesignTreeListener(designTreeListener);
		hookLabelProvider(bookmark.getDesignTreeViewer());

		synchronized (pending) {
			// The id is removed only after wiring, so each queued project is wired once per
			// hookProject.
			pending.remove(id);
		}
	}

	// ---------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------

	/**
	 * We need to dig in to get the viewer so that we can find the control that contains the
	 * various projects on the page so we can find the elements of interest.
	 * 
	 * @return the composite holding the bookmarks, or null
	 */
	static Composite findViewerContainer() {
		// This depends on the viewer control being a ScrolledComposite whose first child is a
		// Composite. Any other layout returns null, and the job keeps retrying.
		final DDViewer viewer = findViewer();
		if (null == viewer) {
			return null;
		}

		// the viewer's control is a ScrolledComposite whose first child is
		// the composite that houses the ComponentBookmarks.
		final Control vport = viewer.getControl();
		if (vport instanceof ScrolledComposite) {
			final Control[] children = ((ScrolledComposite) vport)
					.getChildren();
			if (1 <= children.length) {
				final Control containercomp = children[0];
				if (containercomp instanceof Composite) {
					return (Composite) containercomp;
				}
			}
		}

		return null;
	}

	/**
	 * @return the Navigator's designer project viewer in the active window, or null
	 */
	static DDViewer findViewer() {
		init();
		log.entering("NavigatorSyncJob", "findViewer");
		// Only the active window's active page is searched.
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (null != window && null != window.getActivePage()) {
			final IViewPart view = window.getActivePage().findView(
					Activator.DDNAVIGATOR_ID);
			if (view instanceof DDNavigator) {
				final DDViewer viewer = ((DDNavigator) view)
						.getDesignerProjectViewer();
				log.log(Level.INFO, "viewer is found ");
				log.exiting("NavigatorSyncJob", "findViewer");
				return viewer;
			}
		}
		log.log(Level.INFO, "viewer is null ");
		log.exiting("NavigatorSyncJob", "findViewer");
		return null;
	}

	/**
	 * Wire up the viewer's label provider. If it is decorating, wire the
	 * decorator if its a lightweight. If not, try for the real labelprovider ...
	 * ILabelProvider.
	 * 
	 * @param viewer_p
	 */
	public static void hookLabelProvider(final TreeViewer viewer_p) {
		init();
		if (null == viewer_p) {
			log.log(Level.INFO, "viewer is null ");
			return;
		}

		final IBaseLabelProvider labelProvider = viewer_p.getLabelProvider();
		if (null == labelProvider) {
			log.log(Level.INFO, "labelprovider is null");
			return;
		}
		
		// Only a lightweight decorator is wrapped. An existing ProxyDecorator is left alone, so
		// hooking again on each design tree initialization does not nest proxies.
		if (labelProvider instanceof DecoratingLabelProvider) {
			final DecoratingLabelProvider decorating = (DecoratingLabelProvider) labelProvider;
			final ILabelDecorator original = decorating.getLabelDecorator();
			if (original instanceof ILightweightLabelDecorator) {
				if (!(original instanceof ProxyDecorator)) {
					decorating.setLabelDecorator(new ProxyDecorator(original));
					log.log(Level.INFO, "label decorator is set ");
				}
			}

		} else if (labelProvider instanceof ILabelProvider && !(labelProvider instanceof ProxyLabelProvider)) {
			// A plain ILabelProvider is replaced as a whole by a proxy that delegates to it; a proxy
			// already in place is left alone.
			viewer_p.setLabelProvider(new ProxyLabelProvider((ILabelProvider) labelProvider));
			log.log(Level.INFO, "provider not instance of  ");
			log.log(Level.INFO, "labelprovider class is {0}", labelProvider.getClass().getName());
			log.log(Level.INFO, "label decorator is set via proxy");
			
		}
	}

	// ---------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------

	/**
	 * Rehooks the label provider when a design tree is initialized.
	 * 
	 * @see com.ibm.designer.domino.navigator.IDesignTreeListener
	 */
	static class DesignTreeListener implements IDesignTreeListener {
		public void designTreeDisposed(final TreeViewer viewer) {
		}

		/**
		 * A tree that is re-created gets a fresh label provider, so the hooking is repeated for
		 * every initialization.
		 */
		public void designTreeInitialized(final TreeViewer viewer_p) {
			hookLabelProvider(viewer_p);
		}
	}
}
