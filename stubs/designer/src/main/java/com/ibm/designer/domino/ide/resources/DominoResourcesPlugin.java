package com.ibm.designer.domino.ide.resources;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.metamodel.MetaModelRegistry;
import com.ibm.designer.domino.ide.resources.project.DesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.designer.prj.resources.commons.IMetaModelDescriptor;
import com.ibm.notes.java.api.data.NotesDatabaseData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the Designer resources layer: maps Eclipse projects located at a database folder
 * (one holding database.properties) to Designer projects, and resources, paths and special names
 * to their design notes by the database's notes.txt.
 */
public class DominoResourcesPlugin {
	private static final Map<IProject, DesignerProject> PROJECTS = new LinkedHashMap<IProject, DesignerProject>();

	/**
	 * The Designer project of an Eclipse project; null when the project is not at a database.
	 */
	public static IDominoDesignerProject getDominoDesignerProject(IProject project) throws NsfException {
		DesignerProject designerProject = getDesignerProject(project);
		if (null != designerProject && !designerProject.isProjectInitialized() && project.isOpen()) {
			throw new NsfException("The design of " + designerProject.getDatabaseName() + " cannot be read"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return designerProject;
	}

	/**
	 * Stand-in: the Designer project at the project's location, created on first use.
	 */
	public static DesignerProject getDesignerProject(IProject project) {
		if (null == project) {
			return null;
		}
		synchronized (PROJECTS) {
			DesignerProject designerProject = PROJECTS.get(project);
			IPath location = project.getLocation();
			if (null == designerProject && null != location
					&& new File(location.toFile(), "database.properties").isFile()) { //$NON-NLS-1$
				designerProject = new DesignerProject(project, location.toFile());
				PROJECTS.put(project, designerProject);
			}
			return designerProject;
		}
	}

	/**
	 * Stand-in: forgets a deleted project.
	 */
	public static void forget(IProject project) {
		synchronized (PROJECTS) {
			PROJECTS.remove(project);
		}
	}

	public static List<IDominoDesignerProject> getOpenedDDProjects() {
		List<IDominoDesignerProject> opened = new ArrayList<IDominoDesignerProject>();
		synchronized (PROJECTS) {
			for (DesignerProject project : PROJECTS.values()) {
				if (project.getProject().isOpen()) {
					opened.add(project);
				}
			}
		}
		return opened;
	}

	/**
	 * The design note stored in this file, or null for any other resource.
	 */
	public static NotesDesignElement getNotesDesignElement(IResource resource) {
		if (!(resource instanceof IFile)) {
			return null;
		}
		DesignerProject project = getDesignerProject(resource.getProject());
		return null == project ? null : project.getNotesDesignElement(resource.getFullPath());
	}

	public static NotesDesignElement getNotesDesignElement(IDesignElement element) {
		if (element instanceof NotesDesignElement) {
			return (NotesDesignElement) element;
		}
		return element instanceof DesignElement ? getNotesDesignElement(element.getResource()) : null;
	}

	/**
	 * The project's note of a special design element (icon, about and using documents, database
	 * script, application properties) named by its metamodel ID, or null.
	 */
	public static NotesDesignElement getSpecialNotesDesignElement(IDominoDesignerProject project, String metaModelId) {
		IMetaModelDescriptor model = MetaModelRegistry.getInstance().lookupModel(metaModelId);
		if (!(project instanceof DesignerProject) || null == model) {
			return null;
		}
		for (NotesDesignElement note : ((DesignerProject) project).getNotes()) {
			if (model == MetaModelRegistry.getInstance().lookupTypeIndex(note.getTypeIndex())) {
				return note;
			}
		}
		return null;
	}

	/**
	 * The resource a Notes URL with path names: "notes:///apps/sales.nsf/Forms/Customer.form" is
	 * that file of the open project of apps/sales.nsf; null when no open project holds it.
	 */
	public static IResource getResource(String urlWithPath) {
		if (null == urlWithPath || !urlWithPath.startsWith("notes://")) { //$NON-NLS-1$
			return null;
		}
		String path = new NotesDatabaseData(urlWithPath).getFilePath();
		for (IDominoDesignerProject project : getOpenedDDProjects()) {
			String db = project.getDatabaseName() + '/';
			if (path.startsWith(db)) {
				return project.getProject().getFile(path.substring(db.length()));
			}
		}
		return null;
	}

	private DominoResourcesPlugin() {
	}
}
