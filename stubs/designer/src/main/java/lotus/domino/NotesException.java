package lotus.domino;

/**
 * Stand-in for the Notes back-end API (lotus.domino): the checked exception every Notes call may
 * throw.
 */
public class NotesException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotesException(String message) {
		super(message);
	}
}
