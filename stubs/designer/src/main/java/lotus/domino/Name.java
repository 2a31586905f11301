package lotus.domino;

/**
 * Stand-in for the Notes back-end API (lotus.domino): a hierarchical name such as
 * "CN=Ann Lee/OU=Sales/O=Acme".
 */
public class Name {
	private final String canonical;

	Name(String canonical) {
		this.canonical = canonical;
	}

	/**
	 * Drops the component labels: "CN=Ann Lee/OU=Sales/O=Acme" gives "Ann Lee/Sales/Acme".
	 */
	public String getAbbreviated() throws NotesException {
		StringBuilder abbreviated = new StringBuilder();
		for (String part : canonical.split("/")) { //$NON-NLS-1$
			if (0 != abbreviated.length()) {
				abbreviated.append('/');
			}
			int eq = part.indexOf('=');
			abbreviated.append(-1 == eq ? part : part.substring(eq + 1));
		}
		return abbreviated.toString();
	}
}
