package com.quavilor.designer.configurator.search;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.quavilor.designer.configurator.Configurator;
import com.quavilor.designer.configurator.StarContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.SearchResultEvent;

/**
 * Container for the search result data--a hierarchical set that maps
 * matching design elements to the containing Domino application
 *
 */
public class SearchResult implements ISearchResult {
	// Helper zone
	private static final String[] NoteTypeToMetaModel = new String[] {
		"metamodel.applicationproperties", // 0 $DESIGN //$NON-NLS-1$
		"metamodel.forms", // 1 FORM //$NON-NLS-1$
		"metamodel.subforms", // 2 SUBFORM //$NON-NLS-1$
		"metamodel.views", //3 VIEW //$NON-NLS-1$
		"metamodel.navigators", //4 NAVIGATOR //$NON-NLS-1$
		"metamodel.fields", //5 FIELD //$NON-NLS-1$
		"metamodel.icon", //6 ICON //$NON-NLS-1$
		"metamodel.agents", //7 AGENT //$NON-NLS-1$
		null, //8
		"metamodel.aboutdocument", //9 ABOUT //$NON-NLS-1$
		"metamodel.usingdocument", //10 USABILITY //$NON-NLS-1$
		"metamodel.scriptlibraries", //11 SCRIPTLIB //$NON-NLS-1$
		"metamodel.databasescript", //12 DATABASESCRIPT //$NON-NLS-1$
		"metamodel.folders", //13 FOLDER //$NON-NLS-1$
		null, //14
		null, //15
		"metamodel.outlines", //16 OUTLINE //$NON-NLS-1$
		"metamodel.framesets", //17 FRAMESET //$NON-NLS-1$
		"metamodel.pages", //18 PAGE //$NON-NLS-1$
		"metamodel.images", //19 IMAGELIB //$NON-NLS-1$
		"metamodel.applets", //20 APPLETLIB //$NON-NLS-1$
		"metamodel.sharedactions", //21 ACTION //$NON-NLS-1$
		null, //22
		null, //23
		null, //24
		null, //25
		null, //26
		null, //27
		null, //28
		null, //29
		"metamodel.files", //30 FILE_RESOURCE //$NON-NLS-1$
		"metamodel.stylesheets", //31 STYLESHEET_RESOURCE //$NON-NLS-1$
		"metamodel.dataconnections", //32 DATACONNECTION_RESOURCE //$NON-NLS-1$
		"metamodel.columns", //33 RELATED_COLUMN //$NON-NLS-1$
		"metamodel.webserviceproviders", //34 WEBSERVICEPROVIDER //$NON-NLS-1$
		"metamodel.db2accessviews", //35 DB2_ACCESS_VIEW //$NON-NLS-1$
		"metamodel.xpages", //36 XPAGES //$NON-NLS-1$
		"metamodel.webserviceconsumers", //37 WEBSERVICECONSUMER //$NON-NLS-1$
		"metamodel.compositeapplications", //38 COMPOSITE ITEM //$NON-NLS-1$
		"metamodel.wiringproperties", //39 TYPE WIRING //$NON-NLS-1$
		"metamodel.iwidgets", //40 CUSTOMWIDGET //$NON-NLS-1$
		"metamodel.customcontrols", //41 CUSTOMCONTROL //$NON-NLS-1$
		"metamodel.themes", //42 THEME_RESOURCE //$NON-NLS-1$
		null, //43
		null //44
	};
	
	// Match events
	static class FinishedEvent extends SearchResultEvent {
		/**
		 * Sent once when a run ends. Listeners tell it apart from the per-match MatchEvent by its
		 * class.
		 */
		protected FinishedEvent(ISearchResult result) {
			super(result);
		}
	}
	
	static class MatchEvent extends SearchResultEvent {
		protected MatchEvent(ISearchResult result) {
			super(result);
		}
	}

	// Result data
	private SearchQuery m_query = null;
	/**
	 * addListener and removeListener lock on this list itself. Each change copies the list, so a
	 * notification running on the query's thread goes on over the listeners it started with.
	 */
	private List<ISearchResultListener> m_listeners = new CopyOnWriteArrayList<ISearchResultListener>();
	/**
	 * Tree root: one Project per database, in the order each was first matched.
	 */
	private List<Project> m_matches = new ArrayList<Project>();
	/**
	 * Always equals the sum of matchCount over all notes; clear resets both together.
	 */
	private int m_totalMatches = 0;

	// Pre-allocated event that we'll re-use each time rather than re-allocating for
	//  each match (lots)
	private MatchEvent m_event = new MatchEvent(this);
	
	SearchResult(SearchQuery query) {
		m_query = query;
	}
	
	/*
	 * Implement ISearchResult
	 */
	public void addListener(ISearchResultListener toAdd) {
		synchronized (m_listeners) {
			if (!m_listeners.contains(toAdd)) {
				m_listeners.add(toAdd);
			}
		}
	}

	/*
	 * Implement ISearchResult
	 */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/*
	 * Implement ISearchResult
	 */
	public String getLabel() {
		StringBuilder label = new StringBuilder();
		label.append("'").append(m_query.getStarContext().searchText).append("' - "); //$NON-NLS-1$ //$NON-NLS-2$
		// For example, 3 matches across two databases gives "'foo' - 3 matches in 2 databases".
		label.append(m_totalMatches).append(" match").append(1 == m_totalMatches ? "" : "es"); //$NON-NLS-1$ //$NON-NLS-2$
		label.append(" in ").append(m_matches.size()).append(" database").append(1 == m_matches.size() ? "" : "s"); //$NON-NLS-1$ //$NON-NLS-2$
		return label.toString();
	}

	/*
	 * Implement ISearchResult
	 */
	public ISearchQuery getQuery() {
		return m_query;
	}

	/*
	 * Implement ISearchResult
	 */
	public String getTooltip() {
		return getLabel();
	}

	/*
	 * Implement ISearchResult
	 */
	public void removeListener(ISearchResultListener toRemove) {
		synchronized(m_listeners) {
			m_listeners.remove(toRemove);
		}
	}
	
	/**
	 * Clears the set of matches (so that the next run can re-use the
	 * empty set)
	 */
	void clear() {
		// Only the matches and the total are reset. Listeners and the query stay.
		m_matches.clear();
		m_totalMatches = 0;
	}

	
	/**
	 * Returns the state of the current search results
	 * @return array of Projects with matches
	 */
	Project[] getMatches() {
		// The array is new, but the Project objects in it are the live ones that addMatch keeps
		// changing.
		return m_matches.toArray(new Project[m_matches.size()]);
	}

	// Helper classes
	static class Project {
		DesignerProject project;
		List<DesignType> types = new ArrayList<DesignType>();
		
		@Override
		public String toString() {
			return project.getDatabaseTitle() + " (" + project.getDatabaseName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	static class DesignType {
		Project project;
		String name;
		String model;
		List<DesignNote> notes = new ArrayList<DesignNote>();
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	static class DesignNote {
		DesignerProject project;
		DesignType type;
		String title;
		int matchCount;
		int nid;
		
		@Override
		public String toString() {
			StringBuilder label = new StringBuilder();
			label.append(title);
			// The count is shown only when it is above 1.
			if (1 < matchCount) {
				label.append(" (").append(matchCount).append(" matches)"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return label.toString();
		}
	}

	/**
	 * A match was found in the specified note from the given project. If it is not
	 * already tracked, add it to the structure.
	 * @param proj
	 * @param nt
	 * @param title
	 * @param nid
	 */
	void addMatch(DesignerProject proj, int nt, String title, int nid) {
		// Determine the form type from note type
		String model = null;
		// nt must be non-negative. Values past the table, or null slots, leave model null, which
		// the label provider shows as "Other Design Element".
		if (nt < NoteTypeToMetaModel.length) {
			model = NoteTypeToMetaModel[nt];
		}
		String formName = Configurator.getNoteTypeName(nt);
		// Note types without a name are dropped entirely and are not counted in the total.
		if (null == formName) {
			return;
		}

		// Top level: Database
		Project dbProj = null;
		for (Project proj2 : m_matches) {
			// Databases are matched with DesignerProject.equals, using a linear scan.
			if (proj2.project.equals(proj)) {
				dbProj = proj2;
				break;
			}
		}
		if (null == dbProj) {
			// No DB match found--add it
			dbProj = new Project();
			dbProj.project = proj;
			m_matches.add(dbProj);
		}
		
		// Second level: Form type
		DesignType dTyp = null;
		for (DesignType typ : dbProj.types) {
			// Types are grouped by name, not by nt. Two note types with the same name share one
			// DesignType and keep the first one's model.
			if (typ.name.equals(formName)) {
				dTyp = typ;
				break;
			}
		}
		if (null == dTyp) {
			// No type match found--add it
			dTyp = new DesignType();
			dTyp.project = dbProj;
			dTyp.name = formName;
			dTyp.model = model;
			dbProj.types.add(dTyp);
		}
		
		// Last level: Note
		DesignNote ret = null;
		for (DesignNote note : dTyp.notes) {
			// Notes are keyed by nid within their type. A later match keeps the title recorded by
			// the first.
			if (note.nid == nid) {
				ret = note;
				break;
			}
		}
		if (null == ret) {
			// No note match found--add it
			ret = new DesignNote();
			ret.project = dbProj.project;
			ret.type = dTyp;
			ret.title = title;
			ret.nid = nid;

			dTyp.notes.add(ret);
		}

		// Bump the occurrence count
		ret.matchCount++;
		// Each call counts exactly one occurrence.
		m_totalMatches++;
		
		// Notify the listeners
		for (ISearchResultListener listener : m_listeners) {
			// Every listener receives the same MatchEvent object on every match.
			listener.searchResultChanged(m_event);
		}
	}

	/**
	 * The search has finished--trigger a finished event on the listener
	 */
	void finished() {
		// A new FinishedEvent is created on each call, unlike the reused MatchEvent.
		FinishedEvent event = new FinishedEvent(this);
		for (ISearchResultListener listener : m_listeners) {
			listener.searchResultChanged(event);
		}
	}
	

	/**
	 * Execute the Configurator for the given note, based on the parameter set up
	 * by the search query
	 * @param note to invoke with
	 */
	void invokeOnMatch(DesignNote note) {
		// Invoke the Configurator UI with specific search results preset
		StarContext context = m_query.getStarContext().cloneSettings();
		
		// Narrow the context to just this project
		context.servers = new String[] { note.project.getServerName() };
		// Narrows the cloned settings to the single database that holds the note.
		context.dbNames = new String[] { note.project.getDatabaseName() };
		context.replicaIDs = new String[] { note.project.getReplicaId() };
		
		// Narrow the search selector to just this open note and turn off searching all
		context.nids = new int[] { note.nid };
		// Mode 1 searches only the listed nids, here the one clicked note.
		context.mode = 1;
		
		// Cleared so the Configurator opens with these settings instead of running a search-dialog
		// pass.
		context.findAll = false;
		Configurator.invokeWithContext(context);
	}

	/**
	 * Execute the Configurator with all match results prepared
	 */
	void invokeConfigurator() {
		StarContext starContext = m_query.getStarContext();
		// Invoke the Configurator UI with the same search results
		StarContext context = starContext.cloneSettings();
		// These assignments share the query's arrays rather than copying them.
		context.servers = starContext.servers;
		context.dbNames = starContext.dbNames;
		context.replicaIDs = starContext.replicaIDs;
		
		// Use the same note selection set if present
		context.nids = starContext.nids;

		context.findAll = false;
		Configurator.invokeWithContext(context);
	}
}
