package lotus.domino;

import com.ibm.notes.client.NotesInstall;
import com.ibm.notes.java.api.util.NotesThreadUtil;

import java.io.File;

/**
 * Stand-in for the Notes back-end API (lotus.domino): opens a session on the Notes install whose
 * notes.ini lies on java.library.path. As in Notes, the thread must be initialised first.
 */
public class NotesFactory {
	public static Session createSession() throws NotesException {
		if (!NotesThreadUtil.isInitialized()) {
			throw new NotesException("Notes is not initialised on this thread"); //$NON-NLS-1$
		}
		File ini = NotesInstall.findNotesIni();
		if (null == ini) {
			throw new NotesException("No notes.ini on java.library.path"); //$NON-NLS-1$
		}
		return new Session(ini);
	}

	private NotesFactory() {
	}
}
