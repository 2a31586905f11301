package com.quavilor.designer.ciao.dialogs;

import com.quavilor.designer.ciao.Activator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Utility dialog to handle issue list.
 * This dialog is invoked from a button in the CommentDialog.
 *
 */
class IssuesDialog extends Dialog {
	private final CommentDialogInfo info;
	private IssuesTable issues = null;
 	/**
 	 * This stays null until OK is pressed, then holds the table rows selected at that moment.
 	 */
 	private CiaoIssue[] selected = null;

	IssuesDialog(CommentDialogInfo info) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		this.info = info;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	CiaoIssue[] getSelectedIssues() {
		return selected;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title includes the issue database title supplied by native code.
		newShell.setText(NLS.bind(Messages.IssuesDialog_0, info.getIssueDbTitle()));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		area.setLayout(new FillLayout());

		// Container for all remaining controls
		Composite container = new Composite( area, SWT.NULL);
		container.setLayout(new GridLayout(1, true));
		// Place the issues table into the container
		issues = new IssuesTable(container);
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 150).applyTo(issues);
		// Show all issues in the data base
		issues.setIssues(info.getAllIssues());

		return area;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// The OK button only exists after super.createButtonBar, so its label can be changed only
		// here.
		getButton(IDialogConstants.OK_ID).setText(Messages.IssuesDialog_1);

		return buttonBar;
	}

	@Override
	/**
	 * 	 Support for dialog persistency.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		// A section of its own, apart from the comment dialog's
		return DialogSettings.getOrCreateSection(Activator.getDefault().getDialogSettings(), "IssuesDialog"); //$NON-NLS-1$
	}

	@Override
	protected void okPressed() {
		selected = issues.getSelectedIssues();
		// An empty selection keeps the dialog open with an error, so a 0 result from open() always
		// comes with at least one issue.
		if (0 != selected.length)
			super.okPressed();
		else
			MessageDialog.openError(getShell(), "Quavilor CIAO!", Messages.IssuesDialog_3);
	}
}
