package com.quavilor.designer.configurator.search;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.quavilor.designer.configurator.Configurator;
import com.quavilor.designer.configurator.StarContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;

/**
 * Eclipse search query that runs the Configurator over a StarContext and feeds each match into a
 * SearchResult.
 */
public class SearchQuery implements ISearchQuery {

	/**
	 * Created lazily and kept, so a rerun reuses the same result object.
	 */
	private SearchResult m_result = null;
	private StarContext m_starContext;

	public SearchQuery(StarContext starContext) {
		m_starContext = starContext;
	}
	
	/**
	 * Gets the context set up for this query.
	 * @return StarContext for this query
	 */
	public StarContext getStarContext() {
		return m_starContext;
	}
	
	/**
	 * A configurator query can always be re-run
	 */
	public boolean canRerun() {
		return true;
	}

	/**
	 * A configurator query can always be run in the background
	 */
	public boolean canRunInBackground() {
		return true;
	}

	/**
	 * The label/description of this query
	 */
	public String getLabel() {
		StringBuilder label = new StringBuilder();
		label.append("'").append(m_starContext.searchText).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
		return label.toString();
	}

	/**
	 * Get the result container for this query
	 */
	public ISearchResult getSearchResult() {
		if (null == m_result) {
			m_result = new SearchResult(this);
		}
		return m_result;
	}

	/**
	 * Execute the query
	 */
	public IStatus run(IProgressMonitor monitor)
			throws OperationCanceledException {

		SearchResult result = (SearchResult)getSearchResult();
		// Clears the result so a rerun does not add to the previous counts.
		result.clear();
		
		// If no progress monitor object is passed in, create
		//  one so that the code has somewhere to update status
		if (null == monitor) {
			monitor = new NullProgressMonitor();
		}

		// A new handler is installed on every run. A note reporting count 3 produces three
		// addMatch calls, raising its matchCount and the total by 3 and firing three change
		// events. A count of 0 or less adds nothing.
		m_starContext.matchHandler = new StarContext.MatchHandler() {

			@Override
			public void onMatch(DesignerProject proj, int nt, int nid, String title, int count) {
				for (int i=0; i<count; i++) {
					result.addMatch(proj, nt, title, nid);
				}
			}
		};
		
		// Run the configurator w/ its built-in progress status
		m_starContext.setProgressMonitor(monitor);
		Configurator.invokeWithContext(m_starContext);
		
		// Sent only after invokeWithContext has returned.
		result.finished();
		
		// OK is returned whatever the Configurator did.
		return Status.OK_STATUS;
	}

}
