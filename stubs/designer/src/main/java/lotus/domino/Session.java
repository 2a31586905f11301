package lotus.domino;

import com.ibm.notes.client.NotesInstall;

import java.io.File;

/**
 * Stand-in for the Notes back-end API (lotus.domino): a session reads the notes.ini environment
 * and builds names.
 */
public class Session {
	private final File notesIni;
	private boolean recycled = false;

	Session(File notesIni) {
		this.notesIni = notesIni;
	}

	/**
	 * Reads notes.ini afresh. A user variable (system false) is stored with a leading '$', as in
	 * Notes; an unset variable reads as an empty string.
	 */
	public String getEnvironmentString(String name, boolean system) throws NotesException {
		checkRecycled();
		String value = NotesInstall.readIni(notesIni).get((system ? name : "$" + name).toLowerCase()); //$NON-NLS-1$
		return null == value ? "" : value; //$NON-NLS-1$
	}

	public Name createName(String name) throws NotesException {
		checkRecycled();
		return new Name(name);
	}

	public void recycle() throws NotesException {
		recycled = true;
	}

	private void checkRecycled() throws NotesException {
		if (recycled) {
			throw new NotesException("Object has been removed or recycled"); //$NON-NLS-1$
		}
	}
}
