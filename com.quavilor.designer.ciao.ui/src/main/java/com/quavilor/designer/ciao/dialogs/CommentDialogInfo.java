package com.quavilor.designer.ciao.dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the means by which data is
 * exchanged between Java dialogs and native
 * code. The pointer is passed in by the
 * native code that creates and initializes
 * this object, and after the dialog(s) has
 * been processed, the native code can extract
 * data by querying the same object.
 *
 */
class CommentDialogInfo {
	/**
	 * This holds the address of the native data structure and is never changed after construction.
	 */
	private final long nativeInfo;
	private final List<CiaoIssue> allIssues = new ArrayList<CiaoIssue>();
	private final List<CiaoIssue> selectedIssues = new ArrayList<CiaoIssue>();
	
	CommentDialogInfo(long nativeInfo) {
		this.nativeInfo = nativeInfo;
	}

	/**
	 * Return all possible issues for this db.
	 * @return all issues
	 */
	CiaoIssue[] getAllIssues() {
		// The list is cleared before the native call, which reports each issue through
		// addIssueToAllIssues; a new array is returned every time.
		allIssues.clear();
		populateAllIssues();
		return allIssues.toArray(new CiaoIssue[allIssues.size()]);
	}

	/**
	 * Return all currently selected issues.
	 * @return the selected issues
	 */
	CiaoIssue[] getSelectedIssues() {
		// The list is cleared first so that only issues reported during this call through
		// addIssueToSelectedIssues are returned.
		selectedIssues.clear();
		populateSelectedIssues();
		return selectedIssues.toArray(new CiaoIssue[selectedIssues.size()]);
	}

	/**
	 * Set the currently selected issues.
	 */
	void setSelectedIssues(CiaoIssue[] selectedIssues) {
		// The native selection is cleared first so that the result equals the given array; an
		// empty array leaves no issue selected.
		clearSelectedIssues();
		for (CiaoIssue issue : selectedIssues)
			addSelectedIssue(issue.getNumber(), issue.getDescription(), issue.getNid());
	}

	//	This is how Java can access the native information.
	native String getComment();
	native void setComment(String comment);
	native boolean shouldShowKeepOut();
	native boolean getKeepOut();
	native void setKeepOut(boolean keepCheckedOut);
	native String getTitle();
	native String getSubTitle();
	native boolean shouldShowUseCheckoutComment();
	native boolean getUseCheckoutComment();
	native void setUseCheckoutComment(boolean useCheckoutComment);
	native boolean isCommentMandatory();
	native boolean isCommentReadOnly();
	native boolean shouldShowIssueList();
	native String getIssueDbTitle();
	native void populateAllIssues();
	native void populateSelectedIssues();
	native void clearSelectedIssues();
	native void addSelectedIssue(String number, String description, int nid);

	native boolean validate();

	//	And these are the means by which data is passed
	//	back to the native part
	void addIssueToAllIssues(String number, String description, int nid) {
		allIssues.add(new CiaoIssue(number, description, nid));
	}

	void addIssueToSelectedIssues(String number, String description, int nid) {
		selectedIssues.add(new CiaoIssue(number, description, nid));
	}

	static {
		// The library must be loaded before any native method is used; this runs once, on first
		// use of the class.
		System.loadLibrary("ndbciao");
	
		initIDs();
	}

	private static native void initIDs();
}
