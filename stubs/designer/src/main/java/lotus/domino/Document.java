package lotus.domino;

import com.ibm.notes.java.api.data.NotesDocumentData;

/**
 * Stand-in for the Notes back-end API (lotus.domino): a document of the stand-in client's
 * in-memory store (see NotesDocumentData).
 */
public class Document {
	private final NotesDocumentData data;
	private boolean recycled = false;

	public Document(NotesDocumentData data) {
		this.data = data;
	}

	/**
	 * An item the document does not have reads as an empty string, as in Notes.
	 */
	public String getItemValueString(String name) throws NotesException {
		checkRecycled();
		String value = data.getItems().get(name.toUpperCase());
		return null == value ? "" : value; //$NON-NLS-1$
	}

	public boolean removePermanently(boolean force) throws NotesException {
		checkRecycled();
		return data.remove();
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
