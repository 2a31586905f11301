/*
 * Java side of a native per-project service that reports and changes the check-out state of design
 * notes. One instance per open Domino designer project is cached as a session property on the
 * project and is also tracked in a static live list. forResource creates an instance on request
 * and binds it to native code with the project's server and database names. Instance operations
 * are synchronized, pass note IDs to native methods, and then notify registered listeners.
 * Activator calls releaseAll on stop, and each release clears both the native binding and the
 * cache entries.
 */
package com.quavilor.designer.ciao;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ui.commons.extensions.DesignerDesignElementSelection;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.ISelection;

public class Ciao {
	static {
		// The library must be loaded before initIDs, which is itself native. A load failure throws
		// during class initialization, so no Ciao method can be used afterwards.
		System.loadLibrary("ndbciao"); //$NON-NLS-1$
		initIDs();
	}
	
	private static final Logger LOG = Logger.getLogger(Ciao.class.getName());
	
	/**
	 * Session properties are held in memory only, so the cached instance lasts no longer than the
	 * open project.
	 */
	private static final QualifiedName CIAO_PROXY = new QualifiedName("com.quavilor.designer.ciao", "CiaoProxy");
	/**
	 * Every constructed instance is added here and removed only by release, which lets releaseAll
	 * reach all instances without going through their projects.
	 */
	private final static Collection<Ciao> live = new ArrayList<Ciao>();
	private final static Collection<ICiaoListener> listeners = new ArrayList<ICiaoListener>();
	
	/**
	 * Duplicates are ignored, so a listener is called once per change no matter how often it
	 * registers.
	 */
	public static void addCiaoListener(final ICiaoListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	public static void removeCiaoListener(final ICiaoListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Returns null for a null resource, or when the Domino project cannot be determined; that
	 * NsfException is logged, not thrown.
	 */
	public static Ciao forResource(final IResource resource, boolean create) {
		if (null == resource) return null;
		try {
			return forResource(DominoResourcesPlugin.getDominoDesignerProject(
					resource.getProject()), create);
		} catch (NsfException e) {
			LOG.log(Level.WARNING, "Could not identify Domino project for resource", e);
		}
		return null;
	}
	
	/**
	 * With create false this only reads the cache, so it returns null until some caller has
	 * created the instance. A new instance is cached before prepareNative runs, so a later lookup
	 * finds it even while native preparation is still under way.
	 */
	public static Ciao forResource(final IDominoDesignerProject project, boolean create) {
		
		// Can't find CIAO for something that is not a Project 
		if (null == project) return null;

		IProject proj = null;
		Ciao ciao = null;
		try {
			proj = project.getProject();
			
			// We don't want to acquire information for closed projects
			if (null == proj || !proj.isOpen()) {
				return null;
			}
			ciao = (Ciao) proj.getSessionProperty(CIAO_PROXY);
			if (null == ciao && create) {
				ciao = new Ciao(project);
				proj.setSessionProperty(CIAO_PROXY, ciao);
				ciao.prepareNative(project.getServerName(), project.getDatabaseName());
			}
		} catch (CoreException e) {
			LOG.log(Level.WARNING, "Unable to read or modify CIAO Proxy property", e);
			return null;
		}
		
		return ciao;
	}
	
	/**
	 * Never creates an instance: it returns one only if it already exists and isManaged reports
	 * true.
	 */
	public static Ciao forSelection(ISelection selection) {
		final DesignerDesignElementSelection designerSelection = DesignerResource.getDesignerSelection(selection);
		
		// Can't find CIAO on an invalid selection
		if (null == designerSelection) return null;
		
		final DesignerProject designerProject = designerSelection.getSelectedDesignerProject();
		
		// It is a selection, but not a designer selection
		if (null == designerProject) return null;
		
		final Ciao ciao = Ciao.forResource(designerProject.getProject(), false);
		return null == ciao || !ciao.isManaged() ? null : ciao;
	}

	/**
	 * Works on a snapshot because each release removes itself from live and takes the live lock
	 * itself, so the loop must run outside that lock.
	 */
	static void releaseAll() {
		final Collection<Ciao> copy = new ArrayList<Ciao>();
		synchronized (live) {
			copy.addAll(live);
		}
		for (final Ciao ciao : copy) {
			ciao.release();
		}
	}

	private final IDominoDesignerProject designerProject;
	
	public IDominoDesignerProject getDesignerProject() {
		return designerProject;
	}
	
	public synchronized void refresh() {
		LOG.entering(getClass().getName(), "refresh");
		refreshState();
	}

	/**
	 * Native resources are freed first. The session property is cleared only while the project is
	 * open, and the finally block drops the instance from live even if clearing the property
	 * fails.
	 */
	public synchronized void release() {
		LOG.entering(getClass().getName(), "release");
		try {
			releaseNative();
			IProject project = designerProject.getProject();
			if (null != project && project.isOpen()) {
				project.setSessionProperty(CIAO_PROXY, null);
			}
		} catch (CoreException e) {
			LOG.log(Level.WARNING, "Could not reset CIAO Proxy property", e);
		} finally {
			synchronized (live) {
				live.remove(this);
			}
		}
	}

	/**
	 * A fresh default status and the note's ID are passed to the native call, and that same status
	 * object is returned.
	 */
	public synchronized NoteStatus getNoteStatus(final NotesDesignElement note) {
		NoteStatus status = new NoteStatus();
		getNoteStatusInternal(note.getNoteId(), status);
		return status;
	}
	public synchronized boolean getNoteIsWatched(final NotesDesignElement note, final NoteStatus status) {        
		return getNoteIsWatchedInternal(note.getNoteId(), status);
	}
	
	/**
	 * A null or empty selection returns before any native call or listener notice. Listeners are
	 * told only after the native call returns, and they get the same array.
	 */
	public synchronized void checkIn(final NotesDesignElement[] selection) {
		if (null == selection || 0 == selection.length) return;
		checkInInternal(convertElementsToNids(selection));
		fireStateChanged(selection);
	}

	
	/**
	 * Unlike check-in and check-out, delete notifies no listeners; it starts the project's refresh
	 * job instead.
	 */
	public synchronized void delete(final NotesDesignElement[] selection) {
		if (null == selection || 0 == selection.length) return;
		deleteinternal(convertElementsToNids(selection));
		designerProject.runRefreshJob();
	}

	public synchronized void checkOut(final NotesDesignElement[] selection) {
		if (null == selection || 0 == selection.length) return;
		checkOutInternal(convertElementsToNids(selection));
		fireStateChanged(selection);
	}
	
	public synchronized void undoCheckOut(final NotesDesignElement[] selection) {
		if (null == selection || 0 == selection.length) return;
		undoCheckOutInternal(convertElementsToNids(selection));
		fireStateChanged(selection);
	}
	
	public native boolean isManaged();

	/**
	 * Private, so instances come only from forResource; adding to live here pairs with the removal
	 * in release.
	 */
	private Ciao(final IDominoDesignerProject designerProject) {
		super();
		this.designerProject = designerProject;
		synchronized (live) {
			live.add(this);
		}
	}
	
	private long state = 0;

	/**
	 * Reached from synchronized operations, so listeners run on the caller's thread while both
	 * this instance's lock and the listeners lock are held.
	 */
	private void fireStateChanged(final NotesDesignElement[] selection) {
		LOG.entering(getClass().getName(), "fireStateChanged"); //$NON-NLS-1$
		synchronized (listeners) {
			for (final ICiaoListener listener : listeners) {
				listener.itemStateChanged(this, selection);
			}
		}
	}
	
	/**
	 * Maps each element to its note ID by position, e.g. elements with IDs 266 and 754 give {266,
	 * 754}.
	 */
	private int[] convertElementsToNids(final NotesDesignElement[] selection) {
		final int[] nids = new int[selection.length];
		for (int i=0; i<selection.length; i++) {
			nids[i] = selection[i].getNoteId();
		}
		return nids;
	}
	
	private native void prepareNative(final String serverName, final String databaseName);
	private native void refreshState();
	private native void releaseNative();
	private native void getNoteStatusInternal(int nid, NoteStatus status);
	private native boolean getNoteIsWatchedInternal(int nid, NoteStatus status);
	private native void checkInInternal(final int[] nids);
	private native void deleteinternal(final int[] nids);
	private native void checkOutInternal(final int[] nids);
	private native void undoCheckOutInternal(final int[] nids);
	
	private static native void initIDs();	
}
