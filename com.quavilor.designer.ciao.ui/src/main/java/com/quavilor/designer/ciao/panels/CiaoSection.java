/*
 * Shows a property section with the checkout owner, checkout time, modified flag and comment of a
 * single selected design element. setInput resolves the selection to a NotesDesignElement and the
 * Ciao instance of its project. refresh then reads the note status from them and fills the labels
 * that createControls built once. createControls must run before refresh, since refresh uses the
 * panel and the label map that it fills.
 */
package com.quavilor.designer.ciao.panels;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ui.commons.extensions.DesignerDesignElementSelection;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;
import com.ibm.notes.java.api.util.NotesThreadUtil;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.NoteStatus;

import java.util.EnumMap;
import java.util.List;

import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class CiaoSection extends AbstractPropertySection {
	enum InfoItems {
		OWNER, COMMENT, MODIFIED, CHECKED_OUT
	}

	/**
	 * Value labels keyed by item. Each one starts with the CiaoSection_2 placeholder text and is
	 * reset to it on every refresh.
	 */
	private final EnumMap<InfoItems, Label> fields = new EnumMap<InfoItems, Label>(InfoItems.class);

	private Composite panel = null;

	private Ciao ciao = null;

	private NotesDesignElement element = null;

	@Override
	public void createControls(final Composite composite, final TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(composite, aTabbedPropertySheetPage);

		this.panel = getWidgetFactory().createFlatFormComposite(composite);
		this.panel.setLayout(new GridLayout(1, true));

		final Group group = getWidgetFactory().createGroup(this.panel, Messages.CiaoSection_0);
		group.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.create());
		// Two columns: each caption label is followed by its value label, so the order of creation
		// sets the pairing.
		group.setLayout(new GridLayout(2, false));

		getWidgetFactory().createLabel(group, Messages.CiaoSection_1);
		this.fields.put(InfoItems.OWNER, getWidgetFactory().createLabel(group, Messages.CiaoSection_2));

		getWidgetFactory().createLabel(group, Messages.CiaoSection_3);
		this.fields.put(InfoItems.CHECKED_OUT, getWidgetFactory().createLabel(group, Messages.CiaoSection_2));

		getWidgetFactory().createLabel(group, Messages.CiaoSection_5);
		this.fields.put(InfoItems.MODIFIED, getWidgetFactory().createLabel(group, Messages.CiaoSection_2));

		final Label commentLabel = getWidgetFactory().createLabel(group, Messages.CiaoSection_7);
		// Aligns the caption to the top so it stays level with the first line of a wrapped,
		// multi-line comment.
		commentLabel.setLayoutData(GridDataFactory.defaultsFor(commentLabel)
				.align(SWT.BEGINNING, SWT.TOP)
				.create());

		final Label commentField = getWidgetFactory().createLabel(group, Messages.CiaoSection_2, SWT.WRAP);

		commentField.setLayoutData(GridDataFactory.defaultsFor(commentField)
				.grab(true, false)
				.create());

		this.fields.put(InfoItems.COMMENT, commentField);
	}

	@Override
	public void setInput(final IWorkbenchPart part, final ISelection selection) {
		super.setInput(part, selection);

		// Cleared first so a selection that does not resolve, such as none or two elements, shows
		// placeholders rather than the previous element.
		this.ciao = null;
		this.element = null;

		final DesignerDesignElementSelection designElementSelection = DesignerResource.getDesignerSelection(selection);
		if (null == designElementSelection) {
			return;
		}

		@SuppressWarnings("unchecked")
		final List<DesignerDesignElement> elements = designElementSelection.getSelectedDesignElements();
		// Only a selection of exactly one design element is shown. A null list or any other size
		// leaves the fields null.
		if (null == elements || 1 != elements.size()) {
			return;
		}

		this.element = DominoResourcesPlugin.getNotesDesignElement(elements.get(0).getResource());
		if (null != this.element) {
			this.ciao = Ciao.forResource(this.element.getDesignerProject(), false);
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		updateContents();
		// Both the panel and its children are laid out again, because new texts change label
		// widths and the wrapped comment's height.
		this.panel.layout(true, true);
	}

	private void updateContents() {
		// All labels are reset before any early return, so an element with no status, or one that
		// is not checked out, shows only placeholders.
		for (final Label label : this.fields.values()) {
			label.setText(Messages.CiaoSection_2);
		}

		if (null == this.ciao || null == this.element) {
			return;
		}

		final NoteStatus noteStatus = this.ciao.getNoteStatus(this.element);
		if (null == noteStatus || !noteStatus.isCheckedOut()) {
			return;
		}

		String owner = noteStatus.getOwner();
		if (null != owner && !owner.isEmpty()) {
			Session session = null;

			try {
				// The Notes API calls below need the thread initialised. termThread in finally
				// pairs with this on every path.
				NotesThreadUtil.initThread();

				session = NotesFactory.createSession();
				// Converts the stored owner name to its abbreviated form. If a NotesException
				// occurs, owner keeps the raw stored string.
				final Name name = session.createName(owner);
				owner = name.getAbbreviated();
			} catch (final NotesException ne) {
			} finally {
				if (null != session) {
					try {
						// Frees the native session. A failure here is ignored so that termThread
						// still runs.
						session.recycle();
					} catch (final NotesException ne) {
					}
				}

				NotesThreadUtil.termThread();
			}
		}
		// A null owner shows the placeholder. An empty owner skips the lookup and is displayed as
		// it is.
		this.fields.get(InfoItems.OWNER)
				.setText(null == owner ? Messages.CiaoSection_2 : owner);

		this.fields.get(InfoItems.MODIFIED)
				.setText(noteStatus.isModified() ? Messages.CiaoSection_10
						: Messages.CiaoSection_11);

		if (null != noteStatus.getComment()) {
			this.fields.get(InfoItems.COMMENT)
					.setText(noteStatus.getComment()
							.replaceAll("\r\n", "\n")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Without a checkout time, the label keeps the placeholder set at the start.
		if (null != noteStatus.getCheckedOutTime()) {
			this.fields.get(InfoItems.CHECKED_OUT)
					.setText(noteStatus.getCheckedOutTime());
		}
	}
}
