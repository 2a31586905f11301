package com.ibm.notes.java.api.util;

/**
 * Stand-in for the Notes client Java API: counts the Notes initialisations of each thread, as
 * NotesThread does; a session can only be created on an initialised thread.
 */
public class NotesThreadUtil {
	private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

	public static void initThread() {
		DEPTH.get()[0]++;
	}

	public static void termThread() {
		int[] depth = DEPTH.get();
		if (0 < depth[0]) {
			depth[0]--;
		}
	}

	public static boolean isInitialized() {
		return 0 < DEPTH.get()[0];
	}

	private NotesThreadUtil() {
	}
}
