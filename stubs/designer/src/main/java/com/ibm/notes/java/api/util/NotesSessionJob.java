package com.ibm.notes.java.api.util;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Stand-in for the Notes client Java API: a job that runs with a Notes session on an initialised
 * thread, recycling the session afterwards.
 */
public abstract class NotesSessionJob extends Job {
	public NotesSessionJob(String name) {
		super(name);
	}

	protected abstract IStatus runInNotesThread(Session session, IProgressMonitor monitor) throws NotesException;

	@Override
	protected final IStatus run(IProgressMonitor monitor) {
		NotesThreadUtil.initThread();
		Session session = null;
		try {
			session = NotesFactory.createSession();
			return runInNotesThread(session, monitor);
		} catch (NotesException e) {
			return new Status(IStatus.ERROR, "com.ibm.notes.client", e.getMessage(), e); //$NON-NLS-1$
		} finally {
			try {
				if (null != session) {
					session.recycle();
				}
			} catch (NotesException e) {
				// nothing left to release
			}
			NotesThreadUtil.termThread();
		}
	}
}
