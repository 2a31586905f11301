package com.quavilor.designer.ciao.dialogs;

/**
 * Utility class to deal with the issue in a collective manner.
 *
 */
class CiaoIssue {
	/**
	 * An immutable holder for one issue: the number and description shown in the table, plus nid,
	 * which is handed back to native code.
	 */
	private final String number;
	private final String description;
	private final int nid;

	CiaoIssue(String number, String description, int nid) {
		this.number = number;
		this.description = description;
		this.nid = nid;
	}
	String getNumber() {
		return number;
	}
	String getDescription() {
		return description;
	}
	int getNid() {
		return nid;
	}
}
