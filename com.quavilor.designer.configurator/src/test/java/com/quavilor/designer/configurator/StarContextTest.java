/*
 * Tests StarContext.updateHistory, which puts the current search and replace texts at the front of
 * their history arrays. The helper gives both histories the same array and the same text, so
 * either result can be checked.
 */
package com.quavilor.designer.configurator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StarContextTest {
	private static StarContext history(String text, boolean matchCase, String... history) {
		StarContext context = new StarContext();
		context.searchText = text;
		context.replaceText = text;
		context.matchCase = matchCase;
		context.findHistory = history;
		context.replaceHistory = history;
		context.updateHistory();
		return context;
	}

	@Test
	public void newTextComesFirstAndTheListKeepsSix() {
		// New text is prepended, and at six entries the oldest one, f, drops off.
		assertArrayEquals(new String[] { "c", "a", "b" }, history("c", false, "a", "b").findHistory);
		assertArrayEquals(new String[] { "a" }, history("a", false).replaceHistory);
		assertArrayEquals(new String[] { "g", "a", "b", "c", "d", "e" }, history("g", false, "a", "b", "c", "d", "e", "f").findHistory);
	}

	@Test
	public void anEqualEntryMovesFirstByTheCaseRule() {
		// An existing equal entry moves to the front, the array keeps its length, and null fills
		// the freed tail slot.
		assertArrayEquals(new String[] { "b", "a", "c", null }, history("b", false, "a", "b", "c").findHistory);
		// Without matchCase, "ABC" counts as equal to "abc" and is removed; with matchCase both
		// entries stay.
		assertArrayEquals(new String[] { "abc", "x", null }, history("abc", false, "x", "ABC").findHistory);
		assertArrayEquals(new String[] { "abc", "x", "ABC" }, history("abc", true, "x", "ABC").findHistory);
	}

	@Test
	public void emptyTextLeavesTheHistory() {
		String[] before = { "a" };
		// Empty or null text returns the very same array instance, unchanged.
		assertSame(before, history("", false, before).findHistory);
		assertSame(before, history(null, false, before).replaceHistory);
	}
}
