package com.quavilor.designer.ciao.integration;

import com.ibm.designer.prj.resources.commons.DesignerProjectAdapter;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.quavilor.designer.ciao.Ciao;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Managed projects are queued on one NavigatorSyncJob for navigator wiring. A Ciao that turns out
 * to be unmanaged is released at once.
 */
public class DesignerProjectListener extends DesignerProjectAdapter {
	FileHandler loghand = null;
	Logger log = Logger.getLogger(DesignerProjectListener.class.getName()); 
	public void init()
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
	 * There is one job per listener, and every project shares its pending set.
	 */
	private final NavigatorSyncJob job = new NavigatorSyncJob();

	/**
	 * If the added project is managed, its navigator wiring is handed to the
	 * sync job; otherwise the Ciao is released again.
	 * <p>
	 * The job defers the wiring a bit (500 ms).
	 * </p>
	 */
	@Override
	public void designerProjectAdded(final ICommonDesignerProject project_p) {
		init();
		log.entering("DesignerProjectListener", "designerProjectAdded");

		final Ciao ciao = Ciao.forResource(project_p.getProject(), true);
		if (null != ciao) {
			if (ciao.isManaged()) {
				job.hookProject(project_p);
			} else {
				ciao.release();
			}
		}
	}

	/**
	 * Note {@link #designerProjectAdded} on postponement of action. Here we
	 * will refresh if the Ciao shows up for a project being refreshed.
	 */
	@Override
	public void designerProjectRefreshed(final ICommonDesignerProject project_p) {

		init();
		log.entering("DesignerProjectListener", "designerProjectRefreshed");
		final Ciao ciao = Ciao.forResource(project_p.getProject(), true);
		if (null != ciao) {
			// The Ciao is refreshed first, so isManaged is asked only after the refresh.
			ciao.refresh();
			if (ciao.isManaged()) {
				job.hookProject(project_p);
			} else {
				ciao.release();
			}
		}
	}

	/**
	 * No action if it doesn't show up, we'll bring it down.
	 */
	@Override
	public void designerProjectClosed(final ICommonDesignerProject project_p) {
		init();
		log.entering("DesignerProjectListener", "designerProjectClosed");
		// Close and pre-delete pass false, and add and refresh pass true. A null result here means
		// there is nothing to release.
		final Ciao ciao = Ciao.forResource(project_p.getProject(), false);
		if (null != ciao) {
			ciao.release();
		}
	}

	/**
	 * Release the Ciao before the project is deleted.
	 */
	@Override
	public void designerProjectPreDelete(final ICommonDesignerProject project_p) {
		init();
		final Ciao ciao = Ciao.forResource(project_p.getProject(), false);
		if (null != ciao) {
			ciao.release();
		}
	}

}
