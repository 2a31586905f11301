package com.ibm.designer.domino.ide.resources;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.prj.resources.commons.CommonProjectSynchronizer;
import com.ibm.notes.client.NotesInstall;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * Stand-in for the Designer's project life: at start it opens every database of the data
 * directory as a Designer project (an Eclipse project located at the database directory), and it
 * reports projects opened, closed and deleted to the {@link CommonProjectSynchronizer} listeners.
 */
public class DesignerWorkspace implements IStartup, IResourceChangeListener {
	private static boolean started = false;

	public void earlyStartup() {
		start();
	}

	/**
	 * Opens the databases and starts watching the workspace, once.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new DesignerWorkspace(),
				IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.POST_CHANGE);
		new WorkspaceJob("Opening Designer projects") { //$NON-NLS-1$
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) {
				File data = NotesInstall.getDataDirectory();
				for (String path : NotesInstall.listDatabases()) {
					try {
						open(new File(data, path), path.replace('/', '_'), monitor);
					} catch (CoreException e) {
						Platform.getLog(DesignerWorkspace.class).log(e.getStatus());
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Opens the project at the database directory, creating it under the given name when no
	 * project is there yet. A project opened here is reported by the workspace watch, one already
	 * open at once.
	 */
	static void open(File database, String name, IProgressMonitor monitor) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath location = IPath.fromFile(database);
		IProject project = null;
		for (IProject existing : workspace.getRoot().getProjects()) {
			if (location.equals(existing.getLocation())) {
				project = existing;
			}
		}
		if (null == project) {
			project = workspace.getRoot().getProject(name);
			IProjectDescription description = workspace.newProjectDescription(name);
			description.setLocation(location);
			project.create(description, monitor);
		}
		if (project.isOpen()) {
			report(project);
		} else {
			project.open(monitor);
		}
	}

	private static void report(IProject project) {
		DesignerProject designerProject = DominoResourcesPlugin.getDesignerProject(project);
		if (null != designerProject) {
			CommonProjectSynchronizer.fireProjectAdded(designerProject);
		}
	}

	public void resourceChanged(IResourceChangeEvent event) {
		if (IResourceChangeEvent.POST_CHANGE == event.getType()) {
			for (IResourceDelta delta : event.getDelta().getAffectedChildren(IResourceDelta.ADDED | IResourceDelta.CHANGED)) {
				IProject project = (IProject) delta.getResource();
				if (project.isOpen() && (IResourceDelta.ADDED == delta.getKind() || 0 != (delta.getFlags() & IResourceDelta.OPEN))) {
					// listeners may change the workspace, which is locked while it reports changes
					Job.create("Opening Designer project " + project.getName(), (ICoreRunnable) m -> report(project)).schedule(); //$NON-NLS-1$
				}
			}
			return;
		}
		IProject project = (IProject) event.getResource();
		DesignerProject designerProject = DominoResourcesPlugin.getDesignerProject(project);
		if (null == designerProject) {
			return;
		}
		if (IResourceChangeEvent.PRE_CLOSE == event.getType()) {
			CommonProjectSynchronizer.fireProjectClosed(designerProject);
		} else {
			CommonProjectSynchronizer.fireProjectPreDelete(designerProject);
			DominoResourcesPlugin.forget(project);
		}
	}
}
