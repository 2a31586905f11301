/*
 * Builds the modal comment dialog for check-in and check-out from a CommentDialogInfo, whose
 * native getters decide which optional controls exist. Those are a use-checkout-comment checkbox,
 * a read-only comment box, an issue list with remove and add buttons, and a keep-checked-out
 * checkbox. On OK the control values are written back through the info setters, and the dialog
 * closes only if the native validate() accepts them. Fields for controls that were not shown stay
 * null, and okPressed skips them.
 */
package com.quavilor.designer.ciao.dialogs;

import com.quavilor.designer.ciao.Activator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class implements the dialog through which comments
 * to a CIAO! Checkin and Checkout operation are input.
 *
 */
class CommentDialog extends Dialog {
	private CommentDialogInfo info;
	/**
	 * These control fields stay null unless createDialogArea created them, and okPressed tests
	 * each one before reading it.
	 */
	private Button useCheckoutComment = null;
	private Button keepCheckedOut = null;
	private Text comment = null;
	private IssuesTable issues = null;

	//	Only called through the runCommentDialog() method
	//	of the CiaoDialogs class. The parent is the active
	//	workbench window.
	CommentDialog(CommentDialogInfo info) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		this.info = info;

		// RESIZE is added to the default shell style so that the comment box and issue table,
		// which grab extra space, grow with the window.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		// FillLayout stretches the single container over the whole dialog area, so its grid layout
		// receives every resize.
		area.setLayout(new FillLayout());

		Composite container = new Composite(area, SWT.NULL);
		container.setLayout(new GridLayout(1, true));

		//	Honor the checkout comment settings.
		if (info.shouldShowUseCheckoutComment()) {
			useCheckoutComment = new Button(container, SWT.CHECK);
			useCheckoutComment.setText(Messages.CommentDialog_0);
			useCheckoutComment.setSelection(info.getUseCheckoutComment());
		}

		//	The comment group
		Label l = new Label(container, SWT.NULL);
		l.setText(Messages.CommentDialog_1);

		int commentStyle = SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI;

		//	Honor the comment setting, and lock the control if necessary
		if (info.isCommentReadOnly())
			commentStyle |= SWT.READ_ONLY;
		comment = new Text(container, commentStyle);
		comment.setText(info.getComment());
		// Setting doit to true makes Tab and Shift+Tab move focus out of the multi-line comment
		// instead of being typed into it.
		comment.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent event) {
				if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS)
					event.doit = true;
			}
		});

		// The 300 by 100 hint is only the preferred starting size; grabbing on both axes lets the
		// box take extra space when the shell grows.
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 100).applyTo(comment);

		//	Optional issue tracking section
		if (info.shouldShowIssueList()) {
			Group issueGroup = new Group(container, SWT.NULL);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(issueGroup);				
			// Three columns: the table spans all three, and the row below holds a filler label and
			// the two buttons.
			issueGroup.setLayout(new GridLayout(3, false));
			issueGroup.setText(Messages.CommentDialog_2);

			issues = new IssuesTable(issueGroup);
			GridDataFactory.fillDefaults().grab(true, true).span(3, 1).hint(300, 125).applyTo(issues);
			// The table starts with the issues that the native side reports as selected;
			// getSelectedIssues clears and refills the info's list on every call.
			issues.setIssues(info.getSelectedIssues());

			// The filler grabs all spare horizontal space, which pushes the remove and add buttons
			// to the right edge.
			Label dummy = new Label(issueGroup, SWT.NULL);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(dummy);				

			Button removeIssues = new Button(issueGroup, SWT.NULL);
			removeIssues.setText(Messages.CommentDialog_3);

			Button addIssues = new Button(issueGroup, SWT.NULL);
			addIssues.setText(Messages.CommentDialog_4);

			removeIssues.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// This removes rows from the table only; the info learns of the change when OK
					// copies getAllIssues back.
					issues.removeSelectedIssues();
				}
			});

			addIssues.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					IssuesDialog dialog = new IssuesDialog(info);
					// The table is replaced, not merged, with the issues picked in IssuesDialog,
					// which refuses OK on an empty pick; cancelling leaves the table untouched.
					if (Window.OK == dialog.open())
						issues.setIssues(dialog.getSelectedIssues());
				}
			});
		}
		
		if (info.shouldShowKeepOut()) {
			keepCheckedOut = new Button(container, SWT.CHECK);
			keepCheckedOut.setText(Messages.CommentDialog_5);
			keepCheckedOut.setSelection(info.getKeepOut());
		}

		return area;
	}

	@Override
	protected void okPressed() {
		// The setters run before validate() so that the native check sees the values just entered;
		// trimming turns a comment of only spaces into an empty string.
		info.setComment(comment.getText().trim());
		if (null != useCheckoutComment)
			info.setUseCheckoutComment(useCheckoutComment.getSelection());
		if (null != keepCheckedOut)
			info.setKeepOut(keepCheckedOut.getSelection());

		if (null != issues)
			info.setSelectedIssues(issues.getAllIssues());

		// When validate() returns false the dialog stays open with the edits kept; super.okPressed
		// sets the OK return code and closes the dialog.
		if (info.validate())
			super.okPressed();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// A non-empty subtitle is combined with the title through the CommentDialog_6 pattern; a
		// null or empty subtitle leaves the title alone.
		String title = info.getTitle(), subTitle = info.getSubTitle();
		if (null != subTitle && !subTitle.isEmpty())
			title = NLS.bind(Messages.CommentDialog_6, title, subTitle);
		newShell.setText(title);
	}

	@Override
	/**
	 * 	Support for dialog persistency.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		// The dialog's size and position are kept in the plugin's dialog settings between
		// openings, one section per title: check-out and check-in show different controls.
		return DialogSettings.getOrCreateSection(Activator.getDefault().getDialogSettings(), info.getTitle());
	}
}
