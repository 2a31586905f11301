/*
 * Feeds a JFace tree viewer with the three-level match structure that SearchResult.addMatch
 * builds: databases, then design-element types, then individual notes. Children come from each
 * node's own list, and parents come from the back-references that addMatch sets, so the tree can
 * be walked in both directions. Notes are leaves.
 */
package com.quavilor.designer.configurator.search;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SearchResultContentProvider implements ITreeContentProvider {
	public Object[] getChildren(Object parentElement) {
		Object[] ret = null;
		
		// First level is the form type
		if (parentElement instanceof SearchResult.Project) {
			SearchResult.Project proj = (SearchResult.Project)parentElement;
			ret = proj.types.toArray();
		}
		
		// Second level is the form name
		else if (parentElement instanceof SearchResult.DesignType) {
			SearchResult.DesignType typ = (SearchResult.DesignType)parentElement;
			ret = typ.notes.toArray();
		}
		
		// Stays null for a DesignNote or any unknown object, since those have no children.
		return ret;
	}

	public Object getParent(Object element) {
		if (element instanceof SearchResult.Project) {
			// Database nodes are the roots of the tree.
			return null;
		}
		else if (element instanceof SearchResult.DesignType) {
			return ((SearchResult.DesignType)element).project;
		}
		else if (element instanceof SearchResult.DesignNote) {
			SearchResult.DesignNote note = (SearchResult.DesignNote)element;
			return note.type;
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		// Only Project and DesignType nodes can have children; a DesignNote always reports false.
		boolean ret = false;
		if (element instanceof SearchResult.Project) {
			ret = !((SearchResult.Project)element).types.isEmpty();
		}
		else if (element instanceof SearchResult.DesignType) {
			ret = !((SearchResult.DesignType)element).notes.isEmpty();
		}
		return ret;
	}

	public Object[] getElements(Object inputElement) {
		// We only know how to handle SearchResult objects
		if (!(inputElement instanceof SearchResult)) {
			return new Object[0];
		}
		SearchResult result = ((SearchResult)inputElement);
		// getMatches returns a new array, so matches added later do not change the array the
		// viewer already holds until it asks again.
		return result.getMatches();
	}

	/**
	 * Nothing is allocated or registered here, so there is nothing to free.
	 */
	public void dispose() {}

	/**
	 * No state depends on the input; the viewer gets the current roots through getElements on each
	 * refresh.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
}
