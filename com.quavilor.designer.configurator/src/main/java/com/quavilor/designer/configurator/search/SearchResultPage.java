/*
 * Shows a design search result as a tree in the Eclipse search view and keeps it current while the
 * query runs. setInput registers a listener on the new result and removes the one on the old
 * result. When the result changes, the listener starts one background UI job that refreshes the
 * tree and the view label, then runs again every 500 ms until the query stops. The viewer is
 * created in createControl, so that must run before setInput or getControl. Double-clicking a
 * design note and the toolbar action both hand work back to the current SearchResult.
 */
package com.quavilor.designer.configurator.search;

import com.ibm.designer.domino.ide.resources.metamodel.MetaModelRegistry;
import com.ibm.designer.prj.resources.commons.IMetaModelCategory;
import com.quavilor.designer.configurator.search.SearchResult.DesignNote;
import com.quavilor.designer.configurator.search.SearchResult.DesignType;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("restriction")
public class SearchResultPage extends Page implements ISearchResultPage {
	
	private String id;
	private SearchResult input;
	private ISearchResultListener listener;
	private ISearchResultViewPart viewPart;
	
	private TreeViewer viewer;
	/**
	 * Allows at most one refresh job at a time; it is cleared only once the refresh job sees the
	 * query has stopped.
	 */
	private boolean isUpdateScheduled = false;
	
	public String getID() {
		return id;
	}

	@Override
	public String getLabel() {
		if (null == input) {
			return "Design Search";
		}
		
		return input.getLabel();
	}

	@Override
	public Object getUIState() {
		// setInput ignores the uiState argument, so the selection returned here is not restored.
		return viewer.getSelection();
	}

	@Override
	public void restoreState(IMemento memento) {
	}

	@Override
	public void saveState(IMemento memento) {
	}

	@Override
	public void setID(String id) {
		this.id = id;
	}

	@Override
	public void setInput(ISearchResult search, Object uiState) {
		if (null != search) {
			// A result of any other type is ignored, and the previous input and its listener stay
			// in place.
			if (!(search instanceof SearchResult)) {
				return;
			}
		}
		
		// The listener on the input shown before goes, so that listeners do not pile up.
		if (null != input && null != listener)
			input.removeListener(listener);
		// A null search clears the input, and the else branch below then only refreshes the view
		// label.
		this.input = (SearchResult) search;
		
		if (null != input) {
			viewer.setInput(input);
			input.addListener(listener = new ISearchResultListener() {
				@Override
				public void searchResultChanged(SearchResultEvent e) {
					// While a job is pending, further change events are dropped, because the next
					// refresh redraws the whole tree anyway.
					if (isUpdateScheduled) {
						return;
					}
					isUpdateScheduled = true;
					
					new UIJob("Refresh Results") {
						
						{
							this.setSystem(true);
						}
						
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// The page can be disposed between scheduling and running, so the job
							// stops without touching the viewer.
							if (viewer.getControl().isDisposed()) {
								return Status.OK_STATUS;
							}
							
							viewer.refresh();
							viewPart.updateLabel();
							
							// keep refreshing while the query is still running
							if (NewSearchUI.isQueryRunning(input.getQuery())) {
								// The same job reschedules itself, and the flag stays true, so
								// change events are ignored until the query finishes.
								schedule(500);
							} else {
								isUpdateScheduled = false;
							}
							
							return Status.OK_STATUS;
						}
						
					}.schedule();
				}
			});
		}
		
		else {
			viewPart.updateLabel();
		}
	}

	@Override
	public void setViewPart(ISearchResultViewPart part) {
		this.viewPart = part;
	}

	@Override
	public void createControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setLabelProvider(new DecoratingStyledCellLabelProvider(new SearchResultLabelProvider(), null, null));
		viewer.setContentProvider(new SearchResultContentProvider());
		
		// design types are ordered as the metamodel registry lists them, unknown ones last
		viewer.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				if ((e1 instanceof DesignType) && (e2 instanceof DesignType)) {
					DesignType dt1 = (DesignType) e1;
					DesignType dt2 = (DesignType) e2;
					
					// The registry is read on every comparison, and its child order sets the order
					// of types in the tree.
					IMetaModelCategory[] modelCategories = MetaModelRegistry.getInstance().getChildren();
					int i = -1;
					int j = -1;
					
					// The loop never breaks, so if a category ID appears twice, the later index
					// wins.
					for (int k = 0; k < modelCategories.length; k++) {
						if (modelCategories[k].getID().equals(dt1.model)) {
							i = k;
						}
						if (modelCategories[k].getID().equals(dt2.model)) {
							j = k;
						}
					}
					
					// For example, i=2 and j=0 returns 2, which puts dt2 first, while i=-1 puts
					// dt1 after any known type. Equal indices, including both unknown, fall
					// through to the default comparison.
					if (i != j) {
						if (i == -1) {
							return 1;
						} else if (j == -1) {
							return -1;
						} else {
							return i - j;
						}
					}
				}
				
				// Elements that are not design types, and design types of equal rank, are sorted
				// by the inherited ViewerComparator.
				return super.compare(viewer, e1, e2);
			}
		});
		
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof TreeSelection) {
					Object element = ((TreeSelection) selection).getFirstElement();
					// Only design notes react; double-clicking any other element does nothing.
					if (element instanceof DesignNote) {
						DesignNote designNote = (DesignNote) element;
						input.invokeOnMatch(designNote);
					}
				}
				
			}
		});
		
		Action actionInvokeConfigurator = new Action("Show Matches...") {
			{
				// The icon path is resolved through the anonymous Action's class, from the
				// classpath root.
				ImageDescriptor configuratorDesc = ImageDescriptor.createFromFile(getClass(), "/icons/configurator.gif");
				setImageDescriptor(configuratorDesc);
				setHoverImageDescriptor(configuratorDesc);
				setToolTipText("Show all matches in Quavilor Configurator");
			}
			@Override
			public void run() {
				// Without an input the action does nothing.
				if (null != input)
					input.invokeConfigurator();
				super.run();
			}
		};
		
		// The action goes on the toolbar of this page's site.
		getSite().getActionBars().getToolBarManager().add(actionInvokeConfigurator);
	}

	@Override
	public Control getControl() {
		return viewer.getControl();
	}

	@Override
	public void setFocus() {
		Control control = viewer.getControl();
		// The null and disposed checks avoid an SWT error if focus is requested after disposal.
		if (null != control && !control.isDisposed()) {
			control.setFocus();
		}
	}
	
}
