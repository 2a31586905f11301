package com.ibm.notes.java.ui.prompt;

import com.ibm.notes.client.NotesInstall;
import com.ibm.notes.java.api.data.NotesDatabaseData;

import java.io.File;

import lotus.domino.NotesException;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Stand-in for the Notes client prompts: the choose-database prompt lists the local databases of
 * the data directory. Must be called on the UI thread.
 */
public class Prompt {
	/**
	 * Returns server, file path and replica ID of the chosen database, or null when cancelled.
	 */
	public static String[] ChooseDatabase(String title, String prompt) throws NotesException {
		if (null == NotesInstall.getDataDirectory()) {
			throw new NotesException("No Notes data directory"); //$NON-NLS-1$
		}
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getCurrent().getActiveShell(),
				new LabelProvider() {
					@Override
					public String getText(Object element) {
						NotesDatabaseData db = (NotesDatabaseData) element;
						String dbTitle = NotesInstall.readProperties(new File(db.getLocalDirectory(), "database.properties")).get("title"); //$NON-NLS-1$ //$NON-NLS-2$
						return (null == dbTitle ? "" : dbTitle) + " (" + db.getFilePath() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				});
		dialog.setTitle(title);
		dialog.setMessage(prompt);
		dialog.setMultipleSelection(false);
		dialog.setElements(NotesInstall.listDatabases().stream().map(path -> new NotesDatabaseData("", path)).toArray()); //$NON-NLS-1$
		if (Window.OK != dialog.open()) {
			return null;
		}
		NotesDatabaseData db = (NotesDatabaseData) dialog.getFirstResult();
		return new String[] { db.getServer(), db.getFilePath(), db.getReplicaId() };
	}

	private Prompt() {
	}
}
