package com.ibm.designer.domino.navigator;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.metamodel.MetaModel;
import com.ibm.designer.domino.ide.resources.metamodel.MetaModelRegistry;
import com.ibm.designer.domino.ide.resources.project.DesignElement;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.designer.prj.resources.commons.IMetaModelCategory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Stand-in for the Designer navigator: the section of one open Designer project, holding its
 * design tree.
 */
public class ComponentBookmark extends Composite {
	private final ICommonDesignerProject project;
	private TreeViewer designTreeViewer = null;
	private final List<IDesignTreeListener> listeners = new ArrayList<IDesignTreeListener>();

	public ComponentBookmark(Composite parent, int style, ICommonDesignerProject project) {
		super(parent, style);
		this.project = project;
		setLayout(new GridLayout());
		new Label(this, SWT.NONE).setText(project.toString());
		designTreeViewer = new TreeViewer(this, SWT.MULTI);
		designTreeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		designTreeViewer.setContentProvider(new DesignContentProvider());
		designTreeViewer.setLabelProvider(new DecoratingLabelProvider(new DesignLabelProvider(), new DesignDecorator()));
		designTreeViewer.setInput(project);
		designTreeViewer.getControl().addDisposeListener(e -> {
			for (IDesignTreeListener listener : new ArrayList<IDesignTreeListener>(listeners)) {
				listener.designTreeDisposed(designTreeViewer);
			}
		});
	}

	public ICommonDesignerProject getDesignerProject() {
		return project;
	}

	public TreeViewer getDesignTreeViewer() {
		return designTreeViewer;
	}

	/**
	 * The listener is told whenever the tree is initialized anew.
	 */
	public void addDesignTreeListener(IDesignTreeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Stand-in: re-reads the project's design and initializes the tree anew, keeping its label
	 * provider, expanded categories and selection.
	 */
	void refresh() {
		if (project instanceof DesignerProject) {
			((DesignerProject) project).reloadNotes();
		}
		designTreeViewer.refresh();
		for (IDesignTreeListener listener : new ArrayList<IDesignTreeListener>(listeners)) {
			listener.designTreeInitialized(designTreeViewer);
		}
	}

	/**
	 * The categories of the registry that hold notes, in registry order; the design elements of
	 * a category are its notes, except for the special notes' categories.
	 */
	static class DesignContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			List<DesignCategory> categories = new ArrayList<DesignCategory>();
			for (IMetaModelCategory model : MetaModelRegistry.getInstance().getChildren()) {
				DesignCategory category = new DesignCategory((ICommonDesignerProject) input, (MetaModel) model);
				if (!category.getNotes().isEmpty()) {
					categories.add(category);
				}
			}
			return categories.toArray();
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof DesignCategory && !((DesignCategory) parent).isSpecial()) {
				return ((DesignCategory) parent).getNotes().toArray();
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			if (element instanceof DesignElement) {
				DesignElement note = (DesignElement) element;
				return new DesignCategory(note.getDesignerProject(), MetaModelRegistry.getInstance().lookupTypeIndex(note.getTypeIndex()));
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			return 0 < getChildren(element).length;
		}
	}

	/**
	 * Names and images of the metamodel: category name and image, element name and its
	 * category's element image.
	 */
	static class DesignLabelProvider extends LabelProvider {
		private final LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

		@Override
		public String getText(Object element) {
			return element instanceof DesignCategory ? ((DesignCategory) element).getName() : String.valueOf(element);
		}

		@Override
		public Image getImage(Object element) {
			ImageDescriptor image = null;
			if (element instanceof DesignCategory) {
				image = ((MetaModel) ((DesignCategory) element).getSelectionObject()).getImageDescriptor();
			} else if (element instanceof DesignElement) {
				MetaModel model = MetaModelRegistry.getInstance().lookupTypeIndex(((DesignElement) element).getTypeIndex());
				image = null == model ? null : model.getDesignTimeModelController().getImageDescriptor(element);
			}
			return null == image ? null : resources.create(image);
		}

		@Override
		public void dispose() {
			resources.dispose();
			super.dispose();
		}
	}

	/**
	 * Stand-in for the Designer's own decorator of the design tree, which adds nothing here:
	 * images and texts stay as the label provider gives them.
	 */
	static class DesignDecorator extends LabelProvider implements ILabelDecorator, ILightweightLabelDecorator {
		public Image decorateImage(Image image, Object element) {
			return image;
		}

		public String decorateText(String text, Object element) {
			return text;
		}

		public void decorate(Object element, IDecoration decoration) {
		}
	}
}
