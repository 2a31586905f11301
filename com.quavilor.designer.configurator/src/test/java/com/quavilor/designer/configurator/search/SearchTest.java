/*
 * Tests the configurator's Eclipse search. SearchQuery runs over the two sample databases from
 * TestProjects, and SearchResult groups the matches into database, design type and note nodes with
 * counts. The content and label providers render those nodes as the Search view does. Invoking a
 * match or the whole result launches the Configurator with the search settings. SearchPage shows
 * the last search and starts a new query on the selection. Each test gets a fresh sample Notes
 * copy, removed afterwards.
 */
package com.quavilor.designer.configurator.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.quavilor.designer.common.TestDesigner;
import com.quavilor.designer.common.TestNotes;
import com.quavilor.designer.configurator.StarContext;
import com.quavilor.designer.configurator.TestProjects;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

public class SearchTest {
	private File data;

	@Before
	public void install() throws Exception {
		data = TestNotes.install();
	}

	@After
	public void uninstall() {
		TestNotes.uninstall();
	}

	private SearchQuery query(String text) throws Exception {
		// A find-all search of both sample databases, in mode 2, for the text.
		return new SearchQuery(TestProjects.context(data, text));
	}

	/**
	 * The result as the Search view shows it: labels, children in brackets.
	 */
	private static String tree(Object[] elements) {
		SearchResultContentProvider content = new SearchResultContentProvider();
		SearchResultLabelProvider labels = new SearchResultLabelProvider();
		StringBuilder shown = new StringBuilder();
		for (Object element : elements) {
			// The separator goes only between siblings, and each node's children follow its label
			// in brackets, rendered recursively.
			shown.append(0 == shown.length() ? "" : ", ").append(labels.getText(element));
			if (content.hasChildren(element)) {
				shown.append(" [").append(tree(content.getChildren(element))).append("]");
			}
		}
		return shown.toString();
	}

	@Test
	public void aQueryShowsDatabasesTypesAndNotesWithCounts() throws Exception {
		SearchQuery query = query("total");
		// Runs synchronously with no progress monitor, so the result is complete on return.
		query.run(null);
		SearchResult result = (SearchResult) query.getSearchResult();
		// The label counts matches, not notes: hr gives 1+1+2 and sales gives 2+2+2+1, which makes
		// 11.
		assertEquals("'total' - 11 matches in 2 databases", result.getLabel());
		assertEquals("Human Resources (apps/hr.nsf) [Forms [Employee], Agents [Payroll], Script Libraries [Common (2 matches)]], "
				+ "Sales Tracking (apps/sales.nsf) [Forms [Customer (2 matches), Order (2 matches)], "
				+ "Views [Orders by Date (2 matches)], Script Libraries [OrderUtils]]",
				tree(new SearchResultContentProvider().getElements(result)));

		SearchResultContentProvider content = new SearchResultContentProvider();
		// Index 1 is the sales database, the second one in the tree.
		SearchResult.Project database = result.getMatches()[1];
		SearchResult.DesignType forms = database.types.get(0);
		// getParent goes up one level: from a note to its type, from a type to its database, and a
		// database has no parent.
		assertSame(forms, content.getParent(forms.notes.get(1)));
		assertSame(database, content.getParent(forms));
		assertNull(content.getParent(database));
	}

	@Test
	public void addMatchDropsUnnamedTypesAndCountsEachCall() throws Exception {
		SearchQuery query = query("x");
		SearchResult result = (SearchResult) query.getSearchResult();
		DesignerProject sales = query.getStarContext().projects[1];
		// events[0] counts every event sent to the first listener; events[1] counts those sent to
		// the listener added during the first event.
		int[] events = { 0, 0 };
		// The Search view adds its listener while the query reports matches
		result.addListener(event -> {
			if (0 == events[0]++) {
				// Added inside the first event, this listener receives only the later events, 2 of
				// the 3.
				result.addListener(e -> events[1]++);
			}
		});
		// Each call counts as a match even for a repeated note: the second call for 270, under
		// another name, raises Customer's count to 2 and keeps the first name.
		result.addMatch(sales, 1, "Customer", 270);
		result.addMatch(sales, 1, "Renamed", 270);
		// Four calls give three matches and three events, and this type-8 call leaves no trace in
		// the tree.
		result.addMatch(sales, 8, "Unnamed", 900);
		// Type 5 is shown under the label Field, after Forms, in the order the types were added.
		result.addMatch(sales, 5, "Street", 400);
		assertEquals("Sales Tracking (apps/sales.nsf) [Forms [Customer (2 matches)], Field [Street]]", tree(result.getMatches()));
		assertEquals("'x' - 3 matches in 1 database", result.getLabel());
		assertEquals(3, events[0]);
		assertEquals(2, events[1]);
	}

	@Test
	public void aNoteOrShowMatchesOpensTheConfiguratorWithTheContext() throws Exception {
		SearchQuery query = query("total");
		// Setting matchWord and calling updateHistory before the run puts "total" in the find
		// history the launch passes on.
		query.getStarContext().matchWord = true;
		query.getStarContext().updateHistory();
		query.run(null);
		SearchResult result = (SearchResult) query.getSearchResult();
		// Invoking a note match opens the Configurator on that note's database with notes=270 and
		// mode=1.
		assertEquals("ndbstar Configurator: server= path=apps/sales.nsf replica=85257A1B:0053C4F2 notes=270 mode=1 find=total "
				+ "replace= options=matchWord findHistory=total replaceHistory=\n",
				TestDesigner.capture(() -> result.invokeOnMatch(result.getMatches()[1].types.get(0).notes.get(0))));
		// invokeConfigurator passes every database, joined by "; ", with no notes and mode=0,
		// along with the same find text and options.
		assertEquals("ndbstar Configurator: server= path=apps/hr.nsf replica=85257A1B:00A1B2C3; server= path=apps/sales.nsf "
				+ "replica=85257A1B:0053C4F2 mode=0 find=total replace= options=matchWord findHistory=total replaceHistory=\n",
				TestDesigner.capture(result::invokeConfigurator));
	}

	/**
	 * The page as shown: each combo's text and items, the labels of the checked boxes.
	 */
	private static String shown(Composite parent) {
		String shown = "";
		// A combo contributes its text followed by its items, a button appears only when checked,
		// and composites are searched recursively.
		for (Control c : parent.getChildren()) {
			if (c instanceof Combo) {
				shown += ((Combo) c).getText() + Arrays.toString(((Combo) c).getItems()) + " ";
			} else if (c instanceof Button && ((Button) c).getSelection()) {
				shown += ((Button) c).getText() + " ";
			} else if (c instanceof Composite) {
				shown += shown((Composite) c);
			}
		}
		return shown;
	}

	@Test
	public void aNewPageShowsTheLastSearchAndRunsOnTheSelection() throws Exception {
		SearchQuery last = query("total");
		// This query's context becomes the last search that the new page reads.
		StarContext settings = last.getStarContext();
		settings.replaceText = "sum";
		settings.matchWord = true;
		settings.findHistory = new String[] { "total", "Customer" };
		last.run(null);

		ISearchPageContainer container = mock(ISearchPageContainer.class);
		// Selection scope makes the page act on the container's selection, which is note 0 of
		// sales.
		when(container.getSelectedScope()).thenReturn(ISearchPageContainer.SELECTION_SCOPE);
		when(container.getSelection()).thenReturn(new StructuredSelection(settings.projects[1].getNotes().get(0)));
		Shell shell = new Shell(Display.getDefault());
		SearchPage page = new SearchPage();
		page.setContainer(container);
		page.createControl(shell);
		// The replace combo shows sum but no items yet; the query the page starts later has sum in
		// its replace history.
		assertEquals("total[total, Customer] Whole word sum[] ", shown(shell));
		ArgumentCaptor<SearchQuery> started = ArgumentCaptor.forClass(SearchQuery.class);
		// Mocking NewSearchUI statically lets performAction hand its query to the captor instead
		// of starting a background job.
		try (MockedStatic<NewSearchUI> search = mockStatic(NewSearchUI.class)) {
			page.performAction();
			search.verify(() -> NewSearchUI.runQueryInBackground(started.capture()));
		}
		shell.dispose();
		// With selection scope, running the started query prints the Configurator line for the
		// selected note 270 in mode 1, carrying the page's find text, replace text, options and
		// both histories.
		assertEquals("ndbstar Configurator: server= path=apps/sales.nsf replica=85257A1B:0053C4F2 notes=270 mode=1 find=total "
				+ "replace=sum options=matchWord findHistory=total|Customer replaceHistory=sum\n",
				TestDesigner.capture(() -> started.getValue().run(null)));
	}
}
