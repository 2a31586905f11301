package com.ibm.notes.java.ui.views;

import com.ibm.notes.java.api.data.NotesViewData;

/**
 * Stand-in for the Notes client Java UI API: a view open in the client.
 */
public class NotesUIView {
	private final NotesViewData viewData;

	public NotesUIView(NotesViewData viewData) {
		this.viewData = viewData;
	}

	public NotesViewData getViewData() {
		return viewData;
	}
}
