/*
 * Wraps a two-column SWT table of issue rows (number, description), each row keeping its CiaoIssue
 * as item data. getAllIssues and getSelectedIssues therefore return those same objects in table
 * order. setIssues replaces every row and widens the columns to fit the text, while
 * removeSelectedIssues deletes rows in place. CommentDialog uses it for the chosen issues and
 * IssuesDialog for picking among all of them.
 */
package com.quavilor.designer.ciao.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A small smart class to handle issues (or rather, a table of them)
 *
 */
class IssuesTable extends Composite{
	private final Table table;
	
	IssuesTable(Composite parent) {
		super(parent, SWT.NULL);
		setLayout(new FillLayout());
		
		// MULTI allows several rows to be selected at once, and getSelectedIssues and
		// removeSelectedIssues act on all of them together.
		table = new Table(this, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn c = new TableColumn(table, SWT.NULL);
		c.setText(Messages.IssuesTable_0);
		c.setWidth(75);

		c = new TableColumn(table, SWT.NULL);
		c.setText(Messages.IssuesTable_1);
		c.setWidth(200);
	}
	
	void setIssues(CiaoIssue[] issues) {
		// These are minimum widths that can only grow, replacing the constructor's 200. For
		// example, a description measuring 420 pixels widens its column to 420, while one of 120
		// leaves it at 300.
		int numberWidth = 75, descriptionWidth = 300;
		table.removeAll();

		// The GC measures text in this control's font and is disposed after the loop to release
		// its native resource.
		GC gc = new GC(this);
		//	Fill the table and compute the column widths
		//	needed to show the longest texts.
		for (CiaoIssue issue : issues) {
			TableItem item = new TableItem(table, SWT.NULL);
			item.setData(issue);
			item.setText(0, issue.getNumber());
			item.setText(1, issue.getDescription());

			numberWidth = Math.max(numberWidth, gc.stringExtent(issue.getNumber()).x);
			descriptionWidth = Math.max(descriptionWidth, gc.stringExtent(issue.getDescription()).x);
		}
		gc.dispose();
		table.getColumn(0).setWidth(numberWidth);
		table.getColumn(1).setWidth(descriptionWidth);
	}
	
	CiaoIssue[] getAllIssues() {
		List<CiaoIssue> list = new ArrayList<CiaoIssue>();
		TableItem[] items = table.getItems();
		
		for (TableItem i : items)
			list.add((CiaoIssue)i.getData());
		
		return list.toArray(new CiaoIssue[list.size()]);
	}
	
	CiaoIssue[] getSelectedIssues() {
		List<CiaoIssue> list = new ArrayList<CiaoIssue>();
		TableItem[] items = table.getSelection();
		
		for (TableItem i : items)
			list.add((CiaoIssue)i.getData());

		return list.toArray(new CiaoIssue[list.size()]);
	}
	
	void removeSelectedIssues() {
		// An empty selection yields an empty index array, and nothing is removed.
		table.remove(table.getSelectionIndices());
	}
}
