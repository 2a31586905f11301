/*
 * Builds the search-dialog page that runs the Configurator, and turns the user's choices into a
 * shared StarContext that it hands to a background SearchQuery. layoutControls first fills
 * m_starContext from the saved settings and then builds the find, option and replace widgets; each
 * checkbox listener writes its state straight back into that same context. When the dialog's
 * search button is pressed, performAction copies the two texts into the context, picks the target
 * databases from the container's selected scope and starts the query. The container must be set
 * through setContainer before createControl or performAction runs, because both use it without a
 * null check.
 */
package com.quavilor.designer.configurator.search;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;
import com.quavilor.designer.common.Messages;
import com.quavilor.designer.common.QuavilorUtil;
import com.quavilor.designer.configurator.Configurator;
import com.quavilor.designer.configurator.StarContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkingSet;

public class SearchPage extends DialogPage implements ISearchPage {

	/**
	 * Stays null until the search dialog calls setContainer.
	 */
	private ISearchPageContainer m_container = null;
	private Combo m_findText;
	private Combo m_replaceText;
	private Image m_titleImg;
	/**
	 * Shared by every widget listener and every query this page starts: the same instance, not a
	 * copy, is passed to each SearchQuery.
	 */
	private StarContext m_starContext = new StarContext();
	
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		layoutControls(panel);
		setControl(panel);
		
		// The search button is enabled as soon as the page exists, even while the find text is
		// still empty.
		m_container.setPerformActionEnabled(true);
	}

	//---- Cleanup after the search page is closed
	@Override
	public void dispose() {
		// The image is null if the page is disposed before createControl ran.
		if (null != m_titleImg) {
			m_titleImg.dispose();
		}
		super.dispose();
	}
	
	// ----- Layout the configurator controls
	private void layoutControls(Composite panel) {
		// A single column, so the title row, the Find group and the Replace group stack
		// vertically.
		GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);

		// Populate the context with the saved settings
		Configurator.getContextSettings(m_starContext);
		
		// ----- The title row, with the logo image
		{	
			Composite titleRow = new Composite(panel, SWT.NONE);
			RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
			rowLayout.spacing = 10;
			titleRow.setLayout(rowLayout);
			{
				Label imageLabel = new Label(titleRow, SWT.NONE);
				Display display = panel.getDisplay();
				InputStream inImg = this.getClass().getResourceAsStream("/icons/titleImage.jpg"); //$NON-NLS-1$
				// The page owns this image and frees it in dispose; the label does not free it.
				m_titleImg = new Image(display, inImg);
				// SWT reads all the image data in the Image constructor, so the stream can be
				// closed right after it.
				QuavilorUtil.close(inImg);
				imageLabel.setImage(m_titleImg);
			}
			{
				Label titleLabel = new Label(titleRow, SWT.NONE);
				titleLabel.setText("Acme Configurator"); //$NON-NLS-1$
				Display display = panel.getDisplay();
				// Copies the label's current font description so that only the height changes.
				// Every FontData entry is set to 16 points so that each variant is enlarged.
				FontData[] fD = titleLabel.getFont().getFontData();
				for (int i=0; i<fD.length; i++) {
				    fD[i].setHeight(16);
				}
				final Font brandingFont = new Font(display, fD);
				titleLabel.setFont(brandingFont);
				// The new Font is an OS resource. Tying its disposal to the label frees it exactly
				// when the title widget goes away.
				titleLabel.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						brandingFont.dispose();
					}});
			}
		}
		
		// ----- Find controls
		{		
			Group findGroup = new Group(panel, SWT.NONE);
			findGroup.setText(Messages.QuavilorConf_Find);	
			GridData gD = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			findGroup.setLayoutData(gD);
			// Six columns: the combo spans all six on the first row, then the Match label and five
			// checkboxes fill one row of six.
			findGroup.setLayout(new GridLayout(6, false));
			
			// The text to find
			{
				m_findText = new Combo(findGroup, SWT.BORDER | SWT.DROP_DOWN);
				GridData findTextGD = new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1);
				m_findText.setLayoutData(findTextGD);
				// History may be absent, and null entries in it are skipped, so the drop-down only
				// lists real strings.
				if (null != m_starContext.findHistory) {
					for (int i=0; i<m_starContext.findHistory.length; i++) {
						if (null != m_starContext.findHistory[i]) {
							m_findText.add(m_starContext.findHistory[i]);
						}
					}
				}
				// The text is set after the history items are added, so the field shows the last
				// search rather than being blank.
				if (null != m_starContext.searchText) {
					m_findText.setText(m_starContext.searchText);
				}				
			}

			// Search options
			{
				Label matchLabel = new Label(findGroup, SWT.NONE);
				matchLabel.setText(Messages.QuavilorConf_match);
			}
			{
				Button wholeWord = new Button(findGroup, SWT.CHECK);
				wholeWord.setText(Messages.QuavilorConf_ww);
				wholeWord.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// Listeners write into the context at once, so the options already hold
						// the user's choice when performAction runs. The setSelection call below
						// does not fire a selection event in SWT, so it only mirrors the saved
						// value.
						m_starContext.matchWord = ((Button)event.getSource()).getSelection();
					}});
				wholeWord.setSelection(m_starContext.matchWord);
			}
			{
				Button diacritics = new Button(findGroup, SWT.CHECK);
				diacritics.setText(Messages.QuavilorConf_accent);
				diacritics.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						m_starContext.matchAccent = ((Button)event.getSource()).getSelection();
					}});
				diacritics.setSelection(m_starContext.matchAccent);
			}
			{
				Button caseSensitive = new Button(findGroup, SWT.CHECK);
				caseSensitive.setText(Messages.QuavilorConf_case);
				caseSensitive.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						m_starContext.matchCase = ((Button)event.getSource()).getSelection();
					}});
				caseSensitive.setSelection(m_starContext.matchCase);
			}
			{
				Button wc = new Button(findGroup, SWT.CHECK);
				wc.setText(Messages.QuavilorConf_UWC);
				wc.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						m_starContext.wildcard = ((Button)event.getSource()).getSelection();
					}});
				wc.setSelection(m_starContext.wildcard);
			}
			{
				Button rx = new Button(findGroup, SWT.CHECK);
				rx.setText(Messages.QuavilorConf_REGEX);
				rx.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						m_starContext.regex = ((Button)event.getSource()).getSelection();
					}});
				rx.setSelection(m_starContext.regex);
			}
		}
		
		// ----- Replace control
		{
			Group replaceGroup = new Group(panel, SWT.NONE);
			replaceGroup.setText(Messages.QuavilorConf_Replace);
			GridData gD = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			replaceGroup.setLayoutData(gD);
			// One column, so the replace combo sits above the single recompile checkbox.
			replaceGroup.setLayout(new GridLayout(1, false));
			
			// The text to replace with
			{
				m_replaceText = new Combo(replaceGroup, SWT.BORDER | SWT.DROP_DOWN);
				GridData replaceTextGD = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
				m_replaceText.setLayoutData(replaceTextGD);
				if (null != m_starContext.replaceHistory) {
					for (int i=0; i<m_starContext.replaceHistory.length; i++) {
						if (null != m_starContext.replaceHistory[i]) {
							m_replaceText.add(m_starContext.replaceHistory[i]);
						}
					}
				}
				if (null != m_starContext.replaceText) {
					m_replaceText.setText(m_starContext.replaceText);
				}				
			}
			
			// Replace options
			{
				Button recompile = new Button(replaceGroup, SWT.CHECK);
				recompile.setText(Messages.QuavilorConf_RMDN);
				recompile.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						m_starContext.recompileDesign = ((Button)event.getSource()).getSelection();
					}});
				recompile.setSelection(m_starContext.recompileDesign);
			}
		}
	}

	/*
	 * Implement ISearchPage
	 */
	public boolean performAction() {
		// Capture the search/replace/view settings
		m_starContext.searchText = m_findText.getText();
		// The replace text is stored even when the user only searches, so it is kept with the
		// other settings.
		m_starContext.replaceText = m_replaceText.getText();
		m_starContext.updateHistory();
		// A page-started search sets findAll to true, whereas SearchResult sets it to false before
		// reopening the Configurator from a result.
		m_starContext.findAll = true;

		// Invoke the Configurator based on the search container settings
		switch (m_container.getSelectedScope()) {
		// Every workspace project is passed on; invokeOnProjects drops those that are not Designer
		// projects.
		case ISearchPageContainer.WORKSPACE_SCOPE:
			// Entire workspace
			invokeOnProjects(ResourcesPlugin.getWorkspace().getRoot().getProjects());
			break;

		// The selection fills dbNames and nids in the context. If no database comes out of it, no
		// query runs, but the method still returns true.
		case ISearchPageContainer.SELECTION_SCOPE:
			// User selected
			Configurator.computeContextFromSelection(m_container.getSelection(), m_starContext);
			if (null != m_starContext.dbNames && 0 != m_starContext.dbNames.length) {
				// If there are specific selected notes, search only those notes, otherwise
				//  search the whole selected apps
				if (0 != m_starContext.nids.length) {
					// Mode 1 is chosen when the selection produced note IDs, and mode 2 otherwise.
					m_starContext.mode = 1;
				}
				else {
					m_starContext.mode = 2;
				}
				// The query receives the page's own context object, so later edits on this page
				// are visible to it.
				NewSearchUI.runQueryInBackground(new SearchQuery(m_starContext));
			}
			break;

		case ISearchPageContainer.WORKING_SET_SCOPE:
			// Working sets
			IWorkingSet[] workingSets = m_container.getSelectedWorkingSets();
			List<IProject> workingSetProjs = new ArrayList<IProject>();
			for (IWorkingSet set : workingSets) {
				IAdaptable[] elements = set.getElements();
				if (null != elements) {
					for (IAdaptable e : elements) {
						// Elements that cannot adapt to a project, such as other working-set
						// members, return null and are skipped.
						IProject res = e.getAdapter(IProject.class);
						if (null != res) {
							workingSetProjs.add(res);
						}
					}
				}
			}
			invokeOnProjects(workingSetProjs.toArray(new IProject[workingSetProjs.size()]));
			break;

		// Only workspace projects whose names match one of the selected names are kept, in
		// workspace order.
		case ISearchPageContainer.SELECTED_PROJECTS_SCOPE:
			// Selected project names
			String[] projNames = m_container.getSelectedProjectNames();
			// With no project names selected, nothing is run.
			if (null != projNames && 0 != projNames.length) {
				IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				List<IProject> reqProjs = new ArrayList<IProject>();
				for (IProject proj : projects) {
					for (String name : projNames) {
						if (proj.getName().equals(name)) {
							reqProjs.add(proj);
							// The break stops scanning names once one matches, so a repeated name
							// cannot add the same project twice.
							break;
						}
					}
				}
				invokeOnProjects(reqProjs.toArray(new IProject[reqProjs.size()]));
			}
			break;
			
		default:
			break;
		}
		// Returning true in every case lets the search dialog close, even when no query was
		// started.
		return true;
	}

	/*
	 * Implement ISearchPage
	 */
	@Override
	public void setContainer(ISearchPageContainer container) {
		// The dialog calls this before createControl, which relies on the container being set.
		m_container = container;
	}

	/**
	 * Converts an array of projects to an array of <code>DesignerProject</code> objects and
	 * runs the search query on them in the background.
	 * @param projects - array of Eclipse projects to scan
	 */
	private void invokeOnProjects(IProject[] projects) {
		List<DesignerProject> dProjs = new ArrayList<DesignerProject>();
		for (IProject proj : projects) {
			// Returns null for projects that are not Designer projects; those are left out.
			DesignerProject dProj = DesignerResource.getDesignerProject(proj);
			if (null != dProj) {
				dProjs.add(dProj);
			}
		}
		// If no Designer project remains, the context is left unchanged and no query starts.
		if (!dProjs.isEmpty()) {
			// Four parallel arrays share one index. For example, with two projects, servers[1],
			// dbNames[1] and replicaIDs[1] all describe projects[1].
			m_starContext.projects = dProjs.toArray(new DesignerProject[dProjs.size()]);
			m_starContext.servers = new String[dProjs.size()];
			m_starContext.dbNames = new String[dProjs.size()];
			m_starContext.replicaIDs = new String[dProjs.size()];
			for (int i=0; i<dProjs.size(); i++) {
				DesignerProject proj = dProjs.get(i);
				m_starContext.servers[i] = proj.getServerName();
				m_starContext.dbNames[i] = proj.getDatabaseName();
				m_starContext.replicaIDs[i] = proj.getReplicaId();
			}

			m_starContext.mode = 2;
			// Runs asynchronously. SearchQuery.run later installs the match handler and calls
			// Configurator.invokeWithContext with this context.
			NewSearchUI.runQueryInBackground(new SearchQuery(m_starContext));
		}
	}
}
