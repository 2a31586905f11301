package com.ibm.workplace.noteswc.editors;

/**
 * Stand-in for the Notes client's editor context: the Notes URL, with the design element's path,
 * of what an editor shows.
 */
public class NotesEditorContext {
	private final String urlWithPath;

	public NotesEditorContext(String urlWithPath) {
		this.urlWithPath = urlWithPath;
	}

	public String getUrlWithPath() {
		return urlWithPath;
	}
}
