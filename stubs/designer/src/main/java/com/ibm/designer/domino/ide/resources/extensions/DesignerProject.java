package com.ibm.designer.domino.ide.resources.extensions;

import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.prj.resources.commons.CommonProjectSynchronizer;
import com.ibm.notes.client.NotesInstall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Stand-in for the Designer extension API: a Designer project, the Eclipse project located at a
 * database directory (database.properties, notes.txt and the design element files; see
 * README.md, "Stand-ins").
 */
public class DesignerProject implements IDominoDesignerProject {
	private final IProject project;
	private final File location;
	private final String databaseName;
	private List<NotesDesignElement> notes = null;

	public DesignerProject(IProject project, File location) {
		this.project = project;
		this.location = location;
		File data = NotesInstall.getDataDirectory();
		String path = location.getAbsolutePath();
		String dataPath = null == data ? null : data.getAbsolutePath() + File.separator;
		this.databaseName = (null != dataPath && path.startsWith(dataPath) ? path.substring(dataPath.length()) : path)
				.replace(File.separatorChar, '/');
	}

	public IProject getProject() {
		return project;
	}

	public String getId() {
		return databaseName;
	}

	public String getServerName() {
		return property("server"); //$NON-NLS-1$
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getReplicaId() {
		return property("replicaId"); //$NON-NLS-1$
	}

	public String getDatabaseTitle() {
		return property("title"); //$NON-NLS-1$
	}

	/**
	 * Stand-in: a setting of the database's database.properties, or an empty string.
	 */
	public String property(String key) {
		String value = properties().get(key);
		return null == value ? "" : value; //$NON-NLS-1$
	}

	private Map<String, String> properties() {
		return NotesInstall.readProperties(new File(location, "database.properties")); //$NON-NLS-1$
	}

	public boolean isProjectInitialized() {
		return project.isOpen() && new File(location, "notes.txt").isFile(); //$NON-NLS-1$
	}

	public IFolder getWebContentFolder() {
		return project.getFolder("WebContent"); //$NON-NLS-1$
	}

	public NotesDesignElement getNotesDesignElement(IPath fullPath) {
		for (NotesDesignElement note : getNotes()) {
			if (project.getFullPath().append(note.getPath()).equals(fullPath)) {
				return note;
			}
		}
		return null;
	}

	/**
	 * Stand-in: the design notes of the database, read from notes.txt once and again after each
	 * refresh.
	 */
	public synchronized List<NotesDesignElement> getNotes() {
		if (null == notes) {
			notes = readNotes();
		}
		return notes;
	}

	/**
	 * Stand-in: forgets the notes read, so that the next {@link #getNotes()} reads notes.txt again.
	 */
	public synchronized void reloadNotes() {
		notes = null;
	}

	private List<NotesDesignElement> readNotes() {
		List<NotesDesignElement> read = new ArrayList<NotesDesignElement>();
		try (BufferedReader r = new BufferedReader(new FileReader(new File(location, "notes.txt")))) { //$NON-NLS-1$
			String line;
			while (null != (line = r.readLine())) {
				String[] parts = line.trim().split("\\s+", 3); //$NON-NLS-1$
				if (3 == parts.length) {
					read.add(new NotesDesignElement(this, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[2]));
				}
			}
		} catch (IOException | NumberFormatException e) {
			// a database without a readable design shows no notes
		}
		return Collections.unmodifiableList(read);
	}

	/**
	 * Re-reads notes.txt, refreshes the Eclipse project from disk and reports the refresh to the
	 * project listeners.
	 */
	public void runRefreshJob() {
		Job job = new Job("Refreshing " + databaseName) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				synchronized (DesignerProject.this) {
					notes = null;
				}
				try {
					project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				} catch (CoreException e) {
					return e.getStatus();
				}
				CommonProjectSynchronizer.fireProjectRefreshed(DesignerProject.this);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	@Override
	public String toString() {
		return getDatabaseTitle() + " (" + databaseName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
