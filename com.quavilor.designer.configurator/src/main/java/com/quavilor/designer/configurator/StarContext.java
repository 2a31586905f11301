/*
 * Holds find/replace options, target arrays and note IDs for the native calls, and receives match
 * callbacks during a run. projects, servers, dbNames and replicaIDs are filled together as
 * parallel arrays, and callback indexes refer to projects. setProgressMonitor must be called
 * before getProgressMonitor hands out child monitors. updateHistory moves the current search and
 * replace texts to the front of their histories.
 */
package com.quavilor.designer.configurator;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Collects settings to give to the JNI DLL, and allows callbacks during an invocation
 * 
 */
public class StarContext {
	public String searchText;
	public String replaceText;
	public boolean recompileDesign;
	public boolean matchWord;
	public boolean matchAccent;
	public boolean matchCase;
	public boolean wildcard;
	public boolean regex;
	public boolean findAll;
	public int mode;
	public MatchHandler matchHandler;
	public String[] findHistory;
	public String[] replaceHistory;
	public DesignerProject[] projects; // index into this when receiving callbacks
	public String[] servers;
	public String[] dbNames;
	public String[] replicaIDs;
	public int[] nids;
	private SubMonitor subMonitor;

	public interface MatchHandler {
		void onMatch(DesignerProject proj, int nt, int nid, String title, int count);
	}

	public StarContext() {
	}

	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		if (null == progressMonitor) {
			progressMonitor = new NullProgressMonitor();
		}
		// A null monitor is replaced by a no-op one, and the total is fixed at 10000 ticks shared
		// among the projects.
		this.subMonitor = SubMonitor.convert(progressMonitor, 10000);
	}

	public IProgressMonitor getProgressMonitor() {
		if (null == subMonitor) {
			return null;
		}
		// Each child takes an equal share: with 3 projects that is 10000/3 = 3333 ticks. projects
		// must be non-null and non-empty here, or the division fails.
		return subMonitor.newChild(10000/projects.length);
	}

	/**
	 * Only the search options and histories are carried over; mode, findAll, handler, targets and
	 * note IDs start empty. The history arrays are shared by reference.
	 */
	public StarContext cloneSettings() {
		StarContext clone = new StarContext();
		clone.searchText = searchText;
		clone.replaceText = replaceText;
		clone.recompileDesign = recompileDesign;
		clone.matchWord = matchWord;
		clone.matchAccent = matchAccent;
		clone.matchCase = matchCase;
		clone.wildcard = wildcard;
		clone.regex = regex;
		clone.findHistory = findHistory;
		clone.replaceHistory = replaceHistory;
		return clone;
	}

	/**
	 * index selects the project in projects; the callback is dropped when no handler is set.
	 */
	public void matchCallback(int index, int nt, int nid, String title, int count) {
		if (null != matchHandler) {
			matchHandler.onMatch(projects[index], nt, nid, title, count);
		}
	}

	public void updateHistory() {
		findHistory = rearrange(searchText, findHistory);
		replaceHistory = rearrange(replaceText, replaceHistory);
	}

	/**
	 * Puts the new text first and appends the old entries, capped at 6. For example, history
	 * [a,b,c] with d gives [d,a,b,c], and a full six-entry history loses its last entry. A match
	 * found by a scan that stops at the first null is skipped when copying, so the text is not
	 * listed twice. The scan is case-sensitive only when matchCase is set.
	 */
	private String[] rearrange(String newSearchText, String[] history) {
		if (null != newSearchText && 0 != newSearchText.length()) {
			if (null == history || 0 == history.length) {
				return new String[] { newSearchText };
			}

			int existingIndex = -1;
			for (int i = 0; i < history.length && null != history[i]; ++i) {
				if (matchCase && newSearchText.equals(history[i])) {
					existingIndex = i;
					break;
				} else if (!matchCase && newSearchText.equalsIgnoreCase(history[i])) {
					existingIndex = i;
					break;
				}
			}
			String[] rearranged = new String[Math.min(6, history.length + 1)];
			rearranged[0] = newSearchText;
			int write = 1;
			for (int i = 0; write < rearranged.length && i < history.length; ++i) {
				if (i != existingIndex) {
					rearranged[write++] = history[i];
				}
			}
			return rearranged;
		} else {
			// A null or empty text leaves the history unchanged.
			return history;
		}
	}
}
