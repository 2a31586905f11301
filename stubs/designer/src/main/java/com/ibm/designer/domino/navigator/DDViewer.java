package com.ibm.designer.domino.navigator;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.prj.resources.commons.CommonProjectSynchronizer;
import com.ibm.designer.prj.resources.commons.DesignerProjectAdapter;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProjectChangeListener;

import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Stand-in for the Designer navigator: the viewer of all open Designer projects, one
 * {@link ComponentBookmark} per project in a scrolled composite. It follows the project listeners
 * and provides the selection of the design tree last focused or changed.
 */
public class DDViewer implements ISelectionProvider {
	private final ScrolledComposite control;
	private final Composite bookmarks;
	private final DDNavigator navigator;
	private final Menu menu;
	private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<ISelectionChangedListener>();
	private TreeViewer current = null;
	private final ICommonDesignerProjectChangeListener projectListener = new DesignerProjectAdapter() {
		@Override
		public void designerProjectAdded(ICommonDesignerProject project) {
			inUI(() -> doDesignerProjectRefreshed(null));
		}

		@Override
		public void designerProjectRefreshed(ICommonDesignerProject project) {
			inUI(() -> doDesignerProjectRefreshed((IDominoDesignerProject) project));
		}

		@Override
		public void designerProjectClosed(ICommonDesignerProject project) {
			inUI(() -> removeBookmark(project));
		}

		@Override
		public void designerProjectPreDelete(ICommonDesignerProject project) {
			inUI(() -> removeBookmark(project));
		}
	};

	DDViewer(Composite parent, DDNavigator navigator, Menu menu) {
		this.navigator = navigator;
		this.menu = menu;
		control = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		bookmarks = new Composite(control, SWT.NONE);
		bookmarks.setLayout(new GridLayout());
		control.setContent(bookmarks);
		control.setExpandHorizontal(true);
		control.setExpandVertical(true);
		CommonProjectSynchronizer.addCommonDesignerProjectChangeListener(projectListener);
		control.addDisposeListener(e -> CommonProjectSynchronizer.removeCommonDesignerProjectChangeListener(projectListener));
	}

	public Control getControl() {
		return control;
	}

	/**
	 * Shows a bookmark for each open Designer project and none for any other, then re-reads the
	 * design of the given project (if any) and refreshes its tree. Runs in the UI thread.
	 */
	public void doDesignerProjectRefreshed(IDominoDesignerProject project) {
		if (null == Display.getCurrent()) {
			inUI(() -> doDesignerProjectRefreshed(project));
			return;
		}
		if (control.isDisposed()) {
			return;
		}
		List<IDominoDesignerProject> open = DominoResourcesPlugin.getOpenedDDProjects();
		for (Control child : bookmarks.getChildren()) {
			ICommonDesignerProject shown = ((ComponentBookmark) child).getDesignerProject();
			if (open.stream().noneMatch(p -> p.getId().equals(shown.getId()))) {
				removeBookmark(shown);
			}
		}
		for (IDominoDesignerProject p : open) {
			if (null == findBookmark(p)) {
				addBookmark(p);
			}
		}
		ComponentBookmark bookmark = null == project ? null : findBookmark(project);
		if (null != bookmark) {
			bookmark.refresh();
		}
		control.getDisplay().asyncExec(this::layout);
	}

	/**
	 * The bookmark of the project, or null.
	 */
	ComponentBookmark findBookmark(ICommonDesignerProject project) {
		for (Control child : bookmarks.getChildren()) {
			if (((ComponentBookmark) child).getDesignerProject().getId().equals(project.getId())) {
				return (ComponentBookmark) child;
			}
		}
		return null;
	}

	private void addBookmark(ICommonDesignerProject project) {
		ComponentBookmark bookmark = new ComponentBookmark(bookmarks, SWT.NONE, project);
		bookmark.setLayoutData(new GridData(GridData.FILL_BOTH));
		TreeViewer tree = bookmark.getDesignTreeViewer();
		tree.getControl().setMenu(menu);
		tree.addDoubleClickListener(navigator::open);
		tree.addSelectionChangedListener(e -> select(tree));
		tree.getControl().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				select(tree);
			}
		});
		tree.addTreeListener(new ITreeViewerListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				control.getDisplay().asyncExec(DDViewer.this::layout);
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				control.getDisplay().asyncExec(DDViewer.this::layout);
			}
		});
	}

	private void removeBookmark(ICommonDesignerProject project) {
		ComponentBookmark bookmark = control.isDisposed() ? null : findBookmark(project);
		if (null != bookmark) {
			boolean selected = bookmark.getDesignTreeViewer() == current;
			// a disposed control disposes its menu, which the other trees share
			bookmark.getDesignTreeViewer().getControl().setMenu(null);
			bookmark.dispose();
			layout();
			if (selected) {
				select(null);
			}
		}
	}

	private void layout() {
		if (!control.isDisposed()) {
			bookmarks.layout(true, true);
			control.setMinSize(bookmarks.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	/**
	 * Focuses the design tree last used, so that the view's selection stays what the screen
	 * shows; with none, the scrolled composite hands focus to the first tree.
	 */
	void setFocus() {
		(null == current || current.getControl().isDisposed() ? control : current.getControl()).setFocus();
	}

	private void select(TreeViewer tree) {
		current = tree;
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		for (ISelectionChangedListener listener : selectionListeners) {
			listener.selectionChanged(event);
		}
	}

	private static void inUI(Runnable runnable) {
		Display display = Display.getDefault();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}

	public IStructuredSelection getSelection() {
		return null == current || current.getControl().isDisposed() ? StructuredSelection.EMPTY
				: current.getStructuredSelection();
	}

	public void setSelection(ISelection selection) {
		if (null != current) {
			current.setSelection(selection);
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}
}
