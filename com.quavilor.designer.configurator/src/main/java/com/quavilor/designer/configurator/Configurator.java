/*
 * Loads a native library when the class is first used and exposes static native entry points that
 * return strings. computeContextFromSelection turns a workbench selection into the targets of a
 * StarContext. It walks the selection breadth-first through a work queue: structured and designer
 * selections are expanded into their parts. Projects fill the context's server, database and
 * replica arrays, and folders, meta-model paths and resources add nonzero note IDs. The meta-model
 * branch uses the project recorded by an earlier project entry, so that entry must be dequeued
 * first. A designer selection enqueues its project before its selection object, which gives that
 * order.
 */
package com.quavilor.designer.configurator;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ui.commons.IDesignerSelection;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.designer.prj.resources.commons.IMetaModelDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * JNI bridge to NSF/ODS functionality
 * 
 */
public class Configurator {
	private static final Logger LOG = Logger.getLogger(Configurator.class.getName());

	static {
		// A load failure is logged and printed but not rethrown, so the class still loads; any
		// native method called afterwards then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("ndbstar");
		} catch (UnsatisfiedLinkError ex) {
			LOG.log(Level.SEVERE, "Could not load ndbstar.dll", ex); //$NON-NLS-1$
			ex.printStackTrace();
		}
	}

	public static native String invoke(String server, String path, String replica);
	public static native String invokeWithSelection(String server, String path, String replica, int[] nids);
	public static native String invokeWithContext(StarContext ctx);
	public static native String getContextSettings(StarContext ctx);
	public static native String getNoteTypeName(int classCode);

	/**
	 * Each project found replaces the four target arrays with one-element arrays, so the last
	 * project dequeued wins. context.nids is always replaced, becoming an empty array when no
	 * element yields a note ID.
	 */
	public static void computeContextFromSelection(ISelection selection, StarContext context) {

		final List<Integer> nids = new ArrayList<Integer>();
		List<Object> queue = new ArrayList<Object>();

		queue.add(selection);

		ICommonDesignerProject designerProject = null;

		while (!queue.isEmpty()) {
			// Removing from the front keeps FIFO order, so items added by an expansion are handled
			// after everything already waiting in the queue.
			Object toEvaluate = queue.remove(0);
			if (null == toEvaluate) {
				// don't do anything
			} else if (toEvaluate instanceof IStructuredSelection) {
				queue.addAll(((IStructuredSelection) toEvaluate).toList());
			} else if (toEvaluate instanceof IDesignerSelection) {
				IDesignerSelection eclipseSelection = (IDesignerSelection) toEvaluate;
				queue.add(eclipseSelection.getDesignerProject());
				queue.add(eclipseSelection.getSelectionObject());
			} else if (toEvaluate instanceof ICommonDesignerProject) {
				designerProject = (ICommonDesignerProject) toEvaluate;
				DesignerProject dp = DesignerResource.getDesignerProject(designerProject.getProject());
				if (null != dp) {
					context.projects = new DesignerProject[] { dp };
					context.servers = new String[] { dp.getServerName() };
					context.dbNames = new String[] { dp.getDatabaseName() };
					context.replicaIDs = new String[] { dp.getReplicaId() };
				}
			} else if (toEvaluate instanceof IMetaModelDescriptor) {
				IMetaModelDescriptor mm = (IMetaModelDescriptor) toEvaluate;
				// Only resources under the project path plus the descriptor path count; for
				// example project /Db.nsf with descriptor path Forms gives the prefix
				// /Db.nsf/Forms.
				final IPath prefix = designerProject.getProject().getFullPath().append(mm.getPath());
				try {
					// The visitor returns true everywhere so the whole project tree is walked, and
					// the prefix test does the filtering.
					designerProject.getProject().accept(new IResourceVisitor() {
						public boolean visit(IResource resource) throws CoreException {
							if (prefix.isPrefixOf(resource.getFullPath())) {
								NotesDesignElement nde = DominoResourcesPlugin.getNotesDesignElement(resource);
								if (null != nde && 0 != nde.getNoteId()) {
									nids.add(nde.getNoteId());
								}
							}
							return true;
						}
					});
				} catch (CoreException ce) {
					LOG.log(Level.WARNING, "Could not walk " + toEvaluate, ce); //$NON-NLS-1$
				}
			} else if (toEvaluate instanceof IFolder) {
				IFolder folder = (IFolder) toEvaluate;
				try {
					folder.accept(new IResourceVisitor() {
						public boolean visit(IResource resource) throws CoreException {
							NotesDesignElement nde = DominoResourcesPlugin.getNotesDesignElement(resource);
							if (null != nde && 0 != nde.getNoteId()) {
								nids.add(nde.getNoteId());
							}
							return true;
						}
					});
				} catch (CoreException ce) {
					LOG.log(Level.WARNING, "Could not walk " + toEvaluate, ce); //$NON-NLS-1$
				}
			} else if (toEvaluate instanceof IProject) {
				DesignerProject dp = DesignerResource.getDesignerProject((IProject) toEvaluate);
				if (null != dp) {
					context.projects = new DesignerProject[] { dp };
					context.servers = new String[] { dp.getServerName() };
					context.dbNames = new String[] { dp.getDatabaseName() };
					context.replicaIDs = new String[] { dp.getReplicaId() };
				}
			} else if (toEvaluate instanceof IResource) {
				NotesDesignElement nde = DominoResourcesPlugin.getNotesDesignElement((IResource) toEvaluate);
				if (null != nde && 0 != nde.getNoteId()) {
					nids.add(nde.getNoteId());
				}
			}
		}

		// Copies the boxed IDs into the primitive array the native side reads, keeping the order
		// in which they were found.
		context.nids = new int[nids.size()];

		for (int i = 0; i < nids.size(); ++i) {
			context.nids[i] = nids.get(i);
		}
	}
}
