/*
 * Reacts when an editor becomes dirty by resolving the edited design element and asking its Ciao
 * instance whether the note is watched. If it is, the user is either warned that the note is held
 * by someone else or offered a checkout. The inProgress collection is shared across events and
 * keeps one editor from being handled twice at once.
 */
package com.quavilor.designer.ciao.integration;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.workplace.noteswc.editors.NotesEditorPart;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.CiaoGui;
import com.quavilor.designer.ciao.NoteStatus;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

class ResourceDirtyListener implements IPropertyListener {
	/**
	 * Editors currently being handled. Every read and write is synchronized on the collection
	 * itself.
	 */
	private final Collection<IEditorPart> inProgress = new ArrayList<IEditorPart>();

	@Override
	public void propertyChanged(final Object source, final int propId) {
		if (IEditorPart.PROP_DIRTY != propId) {
			return;
		}

		if (null != source && source instanceof IEditorPart) {
			final IEditorPart part = (IEditorPart) source;
			// PROP_DIRTY also fires when the part turns clean again, for example after a save, so
			// only the change to dirty is handled.
			if (!part.isDirty()) {
				return;
			}

			// An event for the same part that arrives while its dialog is still open is dropped
			// instead of prompting a second time.
			synchronized (this.inProgress) {
				if (this.inProgress.contains(part)) {
					return;
				}
				this.inProgress.add(part);
			}

			try {
				handleEditor(part);
			} finally {
				synchronized (this.inProgress) {
					this.inProgress.remove(part);
				}
			}
		}
	}

	private void handleEditor(final IEditorPart part) {
		IResource adapter = part.getEditorInput()
				.getAdapter(IResource.class);

		// When the input has no IResource adapter, a Notes editor's context URL is mapped to a
		// resource instead. The adapter may still be null after this.
		if (null == adapter && part instanceof NotesEditorPart) {
			final NotesEditorPart notesPart = (NotesEditorPart) part;
			if (null != notesPart.getContext()) {
				adapter = DominoResourcesPlugin.getResource(notesPart.getContext()
						.getUrlWithPath());
			}
		}

		final Ciao ciao = Ciao.forResource(adapter, false);
		if (null == ciao) {
			return;
		}

		final NotesDesignElement notesDesignElement = DominoResourcesPlugin.getNotesDesignElement(adapter);
		if (null == notesDesignElement) {
			return;
		}

		final NoteStatus status = new NoteStatus();
		// getNoteIsWatched fills status, so isAnothers and isCheckedOut below are read only after
		// it returns true.
		if (!ciao.getNoteIsWatched(notesDesignElement, status)) {
			return;
		}

		// No dialog is shown unless CiaoGui.prepare() returns true.
		if (!CiaoGui.prepare()) {
			return;
		}

		if (status.isAnothers()) {
			MessageDialog.openWarning(null, Messages.ResourceDirtyListener_0, Messages.ResourceDirtyListener_1);
		} else if (!status.isCheckedOut() && MessageDialog.openQuestion(null, Messages.ResourceDirtyListener_2,
				Messages.ResourceDirtyListener_3)) {
			ciao.checkOut(new NotesDesignElement[] { notesDesignElement });
		}
	}
}
