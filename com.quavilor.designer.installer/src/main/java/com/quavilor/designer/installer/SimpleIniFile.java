/*
 * Loads a notes.ini-style stream into an ordered list of line entries, plus a map from normalized
 * key to the first entry with that key. Callers read and change values through that map, and
 * writeTo emits every entry back in the original order, with new keys at the end. Untouched lines
 * are written verbatim and changed ones as key=value, while keys set to null or empty are dropped.
 * Keys are matched after trimming and lowercasing, and text is read and written in the platform
 * default charset.
 */
package com.quavilor.designer.installer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Smallish class for modifying notes.ini files on-disk without making a
 * mess.
 */
public class SimpleIniFile {
	private static final Logger LOGGER = Logger.getLogger(InstallHandler.class.getPackage().getName());

	static class Entry {
		private static final String UNCHANGED = "<unchanged>";

		private final String originalLine;
		private final String key;
		private final String value;
		/**
		 * Starts as the UNCHANGED sentinel, which getValue and writeTo test by reference to tell
		 * an untouched entry from one given a new value.
		 */
		private String newValue = UNCHANGED;

		Entry(final String originalLine) {
			this.originalLine = originalLine;

			// Look for the separator
			final int i = originalLine.indexOf('=');
			// Splits at the first '=' only, so "A=b=c" gives key "A" and value "b=c"; a line with
			// no '=' becomes a key with an empty value.
			if(-1 != i) {
				this.key = originalLine.substring(0, i);
				if(i == originalLine.length()-1) {
					this.value = "";
				} else {
					this.value = originalLine.substring(i + 1);
				}
			} else {
				this.key = originalLine;
				this.value = "";
			}
		}

		/**
		 * Having no original line, this entry is always written as key=value unless its value is
		 * null or empty.
		 */
		Entry(final String key, final String value) {
			this.originalLine = null;
			this.key = key;
			this.value = "";
			this.newValue = value;
		}

		String getKey() { return this.key; }
		String getValue() { return UNCHANGED == this.newValue ? this.value : this.newValue; }

		void setValue(final String newValue) { this.newValue = newValue; }

		void writeTo(final PrintWriter w) throws IOException {
			if(null != this.originalLine && UNCHANGED == this.newValue) {
				w.println(this.originalLine);
			} else if(null == this.newValue || 0 == this.newValue.length()) {
				// Then skip it and it'll be gone
			} else {
				w.print(this.key);
				w.print("=");
				w.println(this.newValue);
			}
		}
	}

	private final List<Entry> entries = new ArrayList<SimpleIniFile.Entry>();
	private final Map<String, Entry> lookup = new HashMap<String, SimpleIniFile.Entry>();

	public SimpleIniFile(final InputStream in) throws IOException {
		final BufferedReader r = new BufferedReader(new InputStreamReader(in));

		String line = null;
		while(null != (line = r.readLine())) {
			final Entry entry = new Entry(line);
			this.entries.add(entry);

			// Duplicate keys are all kept in entries and written back, but get and set only reach
			// the first one.
			final String key = makeKey(entry.getKey());
			// Only the first occurrence of a key is used for lookups
			if(!this.lookup.containsKey(key)) {
				this.lookup.put(key, entry);
			}
		}

		// The constructor closes the caller's stream once the last line is read.
		in.close();

		LOGGER.info("Loaded " + this.entries.size() + " entries from notes.ini");
	}

	public String get(final String key) {
		final Entry entry = this.lookup.get(makeKey(key));
		if(null == entry) {
			LOGGER.info("No value for key: " + key);
			return null;
		} else {
			return entry.getValue();
		}
	}

	public void set(final String key, final String value) {
		final Entry entry = this.lookup.get(makeKey(key));
		if(null == entry) {
			final Entry newEntry = new Entry(key, value);
			this.entries.add(newEntry);
			// Entries added here are stored under the normalized key, so later gets with other
			// spacing or case find them.
			this.lookup.put(makeKey(key), newEntry);
		} else {
			entry.setValue(value);
		}
	}

	public void writeTo(final File f) throws IOException {
		final OutputStream out = new FileOutputStream(f);
		try {
			this.writeTo(out);
		} finally {
			if(null != out) {
				out.close();
			}
		}
	}

	public void writeTo(final OutputStream out) throws IOException {
		final PrintWriter w = new PrintWriter(new BufferedWriter(
			new OutputStreamWriter(out)
		));

		for(final Entry entry : this.entries) {
			entry.writeTo(w);
		}

		// Flushing pushes the buffered text into out without closing it; the File overload closes
		// its own stream.
		w.flush();
	}

	////////////////////////////////////////
	// Utility functions

	private static String makeKey(final String key) {
		// Make keys pretty robust to discrepancies
		return key.trim().toLowerCase();
	}
}
