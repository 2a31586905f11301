package com.quavilor.designer.ciao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.quavilor.designer.ciao.actions.CheckInAction;
import com.quavilor.designer.ciao.actions.CheckOutAction;
import com.quavilor.designer.ciao.actions.CiaoObjectAction;
import com.quavilor.designer.ciao.actions.InvokeCiaoAction;
import com.quavilor.designer.ciao.actions.UndoCheckOutAction;
import com.quavilor.designer.common.TestDesigner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The CIAO! actions through Ciao and the ndbciao stand-in, with the comment and issues dialogs.
 */
public class CiaoOperationsTest extends CiaoFixture {
	/**
	 * The index used by run and the position of each flag in enablement's string both follow this
	 * order: 0 check out, 1 check in, 2 undo, 3 open.
	 */
	private final CiaoObjectAction[] actions = { new CheckOutAction(), new CheckInAction(), new UndoCheckOutAction(),
			new InvokeCiaoAction() };

	/**
	 * Hands the selection to the four actions and returns their enablement as "out in undo open".
	 */
	private String enablement(NotesDesignElement... elements) {
		StringBuilder flags = new StringBuilder();
		for (CiaoObjectAction a : actions) {
			// Each action gets a throwaway Action, and selectionChanged sets its enabled state, so
			// isEnabled reads back that action's decision for the selection.
			Action action = new Action() {
			};
			a.selectionChanged(action, new StructuredSelection(elements));
			flags.append(action.isEnabled() ? '1' : '0');
		}
		return flags.toString();
	}

	private void run(int action) {
		actions[action].run(new Action() {
		});
	}

	private DesignerProject sales() {
		DesignerProject sales = TestDesigner.project(data, "apps/sales.nsf");
		// Passing true makes forResource set up the project. The assertion stops a test early if
		// sales.nsf is not managed.
		assertTrue(Ciao.forResource(sales, true).isManaged());
		return sales;
	}

	@Test
	public void checkOutThenUndoAsTheActionsAllow() throws IOException {
		DesignerProject sales = sales();
		NotesDesignElement order = note(sales, 274), customer = note(sales, 270);
		Ciao ciao = Ciao.forResource(sales, false);
		// For a note nobody has checked out, the flags are 1001: only check-out and open are
		// enabled.
		assertEquals("1001", enablement(order));
		onShell("CIAO! Check Out - Order", s -> {
			find(s, Text.class, null).setText("Rework the totals");
			press(s, "OK");
		});
		run(0);
		NoteStatus status = ciao.getNoteStatus(order);
		assertTrue(status.isMine());
		assertEquals(ANN, status.getOwner());
		assertEquals("Rework the totals", status.getComment());
		assertNotNull(status.getCheckedOutTime());
		assertFalse(status.isModified());
		// For a note the current user has checked out, the flags are 0111: check-in, undo and open
		// are enabled, and check-out is not.
		assertEquals("0111", enablement(order));
		// one element that is not the user's disables check-in and undo; one checked out disables check-out
		assertEquals("0001", enablement(order, customer));
		// This narrows the actions' selection back to order alone before undoing.
		enablement(order);
		run(2);
		assertFalse(ciao.getNoteStatus(order).isCheckedOut());
		assertEquals("1001", enablement(order));
	}

	@Test
	public void anotherUsersElementAllowsOnlyOpen() {
		DesignerProject sales = sales();
		NotesDesignElement address = note(sales, 278);
		NoteStatus status = Ciao.forResource(sales, false).getNoteStatus(address);
		assertTrue(status.isAnothers());
		assertEquals("CN=Bob Stone/OU=Sales/O=Acme", status.getOwner());
		// With another user's check-out, the flags are 0001, so only opening is possible.
		assertEquals("0001", enablement(address));
		String text = TestDesigner.capture(() -> run(3));
		assertTrue(text, text.startsWith("ndbciao CIAO!: server= path=apps/sales.nsf replica=85257A1B:0053C4F2 note=278"));
		assertTrue(text, text.contains("checked in 278 Subforms/Address.subform: CN=Bob Stone/OU=Sales/O=Acme at 2026-11-20 10:15:00 issues 101"));
		assertTrue(text, text.contains("checked out 278 Subforms/Address.subform"));
	}

	@Test
	public void theMenuActionOpensCiaoOnTheNoteSelectedInTheNavigator() {
		when(plugin.getBundle()).thenReturn(mock(Bundle.class, RETURNS_DEEP_STUBS));
		NotesDesignElement order = note(TestDesigner.project(data, "apps/sales.nsf"), 274);
		String text = TestDesigner.run(new InvokeCiao(), TestDesigner.DESIGNER, new StructuredSelection(order));
		assertEquals("ndbciao CIAO!: server= path=apps/sales.nsf replica=85257A1B0053C4F2 note=274\n", text);
	}

	@Test
	public void unmanagedDatabaseAllowsOnlyOpen() {
		DesignerProject hr = TestDesigner.project(data, "apps/hr.nsf");
		assertFalse(Ciao.forResource(hr, true).isManaged());
		// forSelection yields null for an unmanaged database, yet open stays enabled, as the flags
		// 0001 below show.
		assertNull(Ciao.forSelection(new StructuredSelection(note(hr, 310))));
		assertEquals("0001", enablement(note(hr, 310)));
	}

	@Test
	public void checkInWithIssuesKeepsHistoryAndKeepsCheckedOut() throws IOException {
		DesignerProject sales = sales();
		NotesDesignElement order = note(sales, 274);
		checkedOutByAnn(sales, 274, "Rework the totals");
		enablement(order);
		final int[] added = new int[1];
		onShell("CIAO! Check In - Order", s -> {
			find(s, Text.class, null).setText("Totals fixed");
			find(s, Button.class, "Keep checked out").setSelection(true);
			// This inner handler is queued before pressing Add..., because that button opens the
			// issues dialog modally and blocks until the handler closes it.
			onShell("Issues from Sales Issues", issues -> {
				find(issues, Table.class, null).setSelection(new int[] { 0, 1 });
				press(issues, "Add");
			});
			press(s, "Add...");
			Table table = find(s, Table.class, null);
			// Two issues are added. Removing the first leaves issue 102, which the check-in record
			// then carries.
			added[0] = table.getItemCount();
			table.setSelection(0);
			press(s, "Remove");
			press(s, "OK");
		});
		run(1);
		assertEquals(2, added[0]);
		String records = ciaoTxt(sales);
		// Keeping the note checked out still writes an in record with the new comment and the
		// remaining issue, while the status keeps the original check-out comment.
		assertTrue(records, records.matches("(?s).*\nin\\|274\\|" + ANN + "\\|[-0-9: ]+\\|102\\|Totals fixed\n.*"));
		NoteStatus status = Ciao.forResource(sales, false).getNoteStatus(order);
		assertTrue(status.isMine());
		assertEquals("Rework the totals", status.getComment());
		String printed = CiaoGui.invoke("", "apps/sales.nsf", "", 274);
		assertTrue(printed, printed.contains("checked in 274 Forms/Order.form: " + ANN));
		assertTrue(printed, printed.contains("issues 102: Totals fixed"));
	}

	@Test
	public void emptyCheckInCommentIsRefusedUnlessEveryCheckOutCommentIsUsed() throws IOException {
		DesignerProject sales = sales();
		NotesDesignElement order = note(sales, 274), customer = note(sales, 270);
		checkedOutByAnn(sales, 274, "Rework the totals");
		checkedOutByAnn(sales, 270, "");
		List<String> refusals = new ArrayList<String>();
		// The handler for the refusal box is queued first, because pressing OK opens that box
		// modally. The box's label text is recorded and the box is dismissed.
		Consumer<Shell> ok = s -> {
			onShell("Quavilor", box -> {
				refusals.add(find(box, Label.class, null).getText());
				press(box, "OK");
			});
			press(s, "OK");
		};
		enablement(order, customer);
		// On the first pass both notes are selected. An empty comment is refused, and ticking the
		// check-out comment option is refused too, because note 270's check-out comment is empty.
		// Cancel then ends the dialog.
		onShell("CIAO! Check In", s -> {
			ok.accept(s);
			find(s, Button.class, "Use the check-out comment").setSelection(true);
			ok.accept(s);
			press(s, "Cancel");
		});
		run(1);
		enablement(order);
		// With order alone selected, its non-empty check-out comment is enough, so the check-in
		// goes through.
		onShell("CIAO! Check In", s -> {
			find(s, Button.class, "Use the check-out comment").setSelection(true);
			press(s, "OK");
		});
		run(1);
		// This expects exactly two refusals, both from the first dialog.
		assertEquals(Collections.nCopies(2, "A comment is required to check in."), refusals);
		assertFalse(Ciao.forResource(sales, false).getNoteStatus(order).isCheckedOut());
		assertTrue(Ciao.forResource(sales, false).getNoteStatus(customer).isCheckedOut());
		String records = ciaoTxt(sales);
		assertTrue(records, records.matches("(?s).*\nin\\|274\\|[^\n]*\\|Rework the totals\n.*"));
	}

	@Test
	public void cancelChangesNothing() throws IOException {
		DesignerProject sales = sales();
		NotesDesignElement order = note(sales, 274);
		String before = ciaoTxt(sales);
		enablement(order);
		// Pressing Cancel must leave both the note status and the ciao.txt contents exactly as
		// they were.
		onShell("CIAO! Check Out", s -> press(s, "Cancel"));
		run(0);
		assertFalse(Ciao.forResource(sales, false).getNoteStatus(order).isCheckedOut());
		assertEquals(before, ciaoTxt(sales));
	}
}
