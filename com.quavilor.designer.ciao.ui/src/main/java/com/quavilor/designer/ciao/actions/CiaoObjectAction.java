package com.quavilor.designer.ciao.actions;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ui.commons.extensions.DesignerDesignElementSelection;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;
import com.quavilor.designer.ciao.Ciao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An abstract {@code IActionDelegate} to handle the CIAO! actions. Derived
 * classes implement the abstract run() and selectionChanged() methods, which
 * receive the current {@code Ciao} object and the selected design elements.
 */
public abstract class CiaoObjectAction implements IObjectActionDelegate {
	/**
	 * A utility object, describing the current selection.
	 */
	private ISelection selection;
	/**
	 * The {@code Ciao} object used to handle the current selection. Note that
	 * this can be {@code null}!
	 */
	private Ciao selectedCiao;
	/**
	 * The collection of all selected design elements. This can be empty!
	 */
	private Collection<NotesDesignElement> selectedItems = new ArrayList<NotesDesignElement>();

	/**
	 * Does nothing.
	 * 
	 * @param action a {@code IAction} object
	 * @param targetPart the active workbench part
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Nothing to do
	}

	/**
	 * Manage a {@code Run} event by delegating the work to an easier to read
	 * run(IAction, Ciao, Collection) method. The newly written method gets
	 * invoked with all the variables set properly.
	 * 
	 * @param action the {@code IAction} object that identifies this action
	 */
	public final void run(IAction action) {
		// Uses the state captured by the last selectionChanged event; before any such event ciao
		// is null and the collection is empty.
		run(action, selectedCiao, selectedItems);
	}
	
	/**
	 * Manage a {@code Selection Changed} event by delegating the work to an
	 * easier to read selectionChanged(IAction, Ciao, Collection) method. The
	 * newly written method gets invoked with all the variables set properly.
	 * 
	 * @param action the {@code IAction} object that identifies this action
	 * @param selection an {@code ISelection} object describing the current
	 *        selection
	 */
	public final void selectionChanged(IAction action, ISelection selection) {
		// The raw selection is kept so that subclasses can reach data beyond design elements, such
		// as the selected project, through getSelection().
		this.selection = selection;
		// This must run before the delegated call, so that subclasses see the selection just
		// received rather than the previous one.
		identifyCiaoElements(selection);
		
		// The same collection instance is handed over every time and is cleared on the next
		// selection change, so subclasses must not keep it.
		selectionChanged(action, selectedCiao, selectedItems);
	}
	
	/**
	 * Provide access to the ISelection object, to all derived classes
	 * 
	 * @return the ISelection object
	 */
	protected final ISelection getSelection() {
		return selection;
	}
	
	/**
	 * Execute the <em>action run</em> code 
	 * @param action the {@code IAction} object that identifies this action
	 * @param ciao the {@code Ciao} object to work with
	 * @param selectedItems all the selected Notes Design Elements
	 */
	protected abstract void run(IAction action, Ciao ciao, Collection<NotesDesignElement> selectedItems);
	
	
	/**
	 * Manage a selection change event
	 * @param action the {@code IAction} object that identifies this action
	 * @param ciao the {@code Ciao} object to work with
	 * @param selectedItems all the selected Notes Design Elements
	 */
	protected abstract void selectionChanged(IAction action, Ciao ciao, Collection<NotesDesignElement> selectedItems);

	/**
	 * This method determines the currently selected element(s). It sets: <br>
	 * <ul>
	 * <li>The various target elements as a {@code Collection&lt;NotesDesignElement&gt;}</li>
	 * <li>The selected Ciao object (if any) as a {@code Ciao}</li>
	 * </ul>
	 * If any selected element cannot be translated into a
	 * {@code NotesDesignElement}, the collection is left empty.
	 * 
	 * @param selection a utility object, describing the current selection
	 */
	private void identifyCiaoElements(ISelection selection) {
		// The collection is cleared first so that items from the previous selection never survive
		// an early return below.
		selectedItems.clear();
		// This is set even when no design element is found, so subclasses may get a non-null ciao
		// with an empty collection.
		selectedCiao = Ciao.forSelection(selection);
		
		DesignerDesignElementSelection ddes = DesignerResource.getDesignerSelection(selection);
		if (null == ddes)
			return;
		
		List<DesignerDesignElement> notesElements = ddes.getSelectedDesignElements();
		if (null == notesElements || notesElements.isEmpty()) {
			return;
		}
		
		for (DesignerDesignElement object : notesElements) {
			NotesDesignElement nde = DominoResourcesPlugin.getNotesDesignElement(object.getResource());
			// This is all or nothing: one element without a NotesDesignElement empties the
			// collection, so subclasses never act on a partial selection.
			if (null == nde) {
				selectedItems.clear();
				break;
			}
			else {
				selectedItems.add(nde);
			}
		}
	}
}
