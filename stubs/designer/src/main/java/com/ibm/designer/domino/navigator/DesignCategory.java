package com.ibm.designer.domino.navigator;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.metamodel.MetaModel;
import com.ibm.designer.domino.ide.resources.metamodel.MetaModelRegistry;
import com.ibm.designer.domino.ui.commons.IDesignerSelection;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.designer.prj.resources.commons.IDesignTimeModelController;
import com.ibm.designer.prj.resources.commons.IMetaModelDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Stand-in for the Designer navigator: a design category of one project as its design tree shows
 * it. Its toString is the metamodel ID; the special notes (icon, about and using documents,
 * database script, application properties) show as categories without children.
 */
public class DesignCategory implements IMetaModelDescriptor, IDesignerSelection, IAdaptable {
	private static final List<String> SPECIAL = Arrays.asList("metamodel.icon", "metamodel.aboutdocument", //$NON-NLS-1$ //$NON-NLS-2$
			"metamodel.usingdocument", "metamodel.databasescript", "metamodel.applicationproperties"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final ICommonDesignerProject project;
	private final MetaModel model;

	public DesignCategory(ICommonDesignerProject project, MetaModel model) {
		this.project = project;
		this.model = model;
	}

	public String getID() {
		return model.getID();
	}

	public String getName() {
		return model.getName();
	}

	public String getPath() {
		return model.getPath();
	}

	public IDesignTimeModelController getDesignTimeModelController() {
		return model;
	}

	public ICommonDesignerProject getDesignerProject() {
		return project;
	}

	public Object getSelectionObject() {
		return model;
	}

	/**
	 * Adapts to the category's folder, so the Search dialog offers its resource scopes for it; a
	 * special category adapts to its one note's resource.
	 */
	public <T> T getAdapter(Class<T> adapter) {
		Object resource = isSpecial() ? getNotes().get(0).getResource() : project.getProject().getFolder(getPath());
		return adapter.isInstance(resource) ? adapter.cast(resource) : null;
	}

	public boolean isSpecial() {
		return SPECIAL.contains(model.getID());
	}

	/**
	 * The project's design notes of this category, in notes.txt order.
	 */
	public List<NotesDesignElement> getNotes() {
		List<NotesDesignElement> notes = new ArrayList<NotesDesignElement>();
		if (project instanceof DesignerProject) {
			for (NotesDesignElement note : ((DesignerProject) project).getNotes()) {
				if (model == MetaModelRegistry.getInstance().lookupTypeIndex(note.getTypeIndex())) {
					notes.add(note);
				}
			}
		}
		return notes;
	}

	@Override
	public String toString() {
		return model.getID();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DesignCategory && ((DesignCategory) obj).model == model
				&& ((DesignCategory) obj).project.getId().equals(project.getId());
	}

	@Override
	public int hashCode() {
		return model.hashCode();
	}
}
