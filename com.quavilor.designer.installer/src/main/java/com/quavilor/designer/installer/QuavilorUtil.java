package com.quavilor.designer.installer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Class for holding static utility functions useful while installing
 * Quavilor plugins
 *
 */

public class QuavilorUtil {
	private static final Logger LOGGER = Logger.getLogger(InstallHandler.class.getPackage().getName());

	/**
	 * Look for the notes.ini in the environment
	 *
	 * @return a notes.ini file, or {@code null}
	 */
	public static File findNotesIni() {
		LOGGER.entering("QuavilorUtil", "findNotesIni");

		// First, look via the Eclipse commands
		final String cmds = System.getProperty("eclipse.commands");
		if(null != cmds) {
			LOGGER.info("Scanning commands");
			// Then look for the "-NPARAMS" directive
			final StringTokenizer tok = new StringTokenizer(cmds, System.getProperty("line.separator"));
			boolean started = false;
			while(tok.hasMoreTokens()) {
				final String command = tok.nextToken();

				if(command.equalsIgnoreCase("-NPARAMS")) {
					started = true;
					continue;
				} else if(!started) {
					continue;
				}

				if(command.startsWith("=")) {
					// An '=' token carries the explicit ini path
					final String path = command.substring(1);
					LOGGER.info("Returning explicit ini: " + path);
					return new File(path);
				} else if(command.startsWith("-")) {
					// Then we've exited the primary parameters section and
					//  don't need to keep processing
					break;
				}
			}
		}

		// Next, look for it on the library path
		final String path = System.getProperty("java.library.path");
		if(null != path) {
			LOGGER.info("Scanning path: " + path);
			final StringTokenizer tok = new StringTokenizer(path, File.pathSeparator);
			while(tok.hasMoreTokens()) {
				final String dir = tok.nextToken();
				final File f = new File(dir, "notes.ini");
				if(f.exists() && f.isFile()) {
					LOGGER.info("Returning ini on path: " + f.getAbsolutePath());
					return f;
				}
			}
		}

		// Then try to resolve rcp.home
		final String rcp = System.getProperty("rcp.home");
		if(null != rcp && !rcp.isEmpty() && rcp.endsWith("framework")) {
			// Try to resolve it to the parent
			final File rcpHome = new File(rcp);
			final File goodIni = new File(rcpHome.getParentFile(), "notes.ini");
			LOGGER.info("Returning via rcp.home: " + goodIni.getAbsolutePath());
			return goodIni;
		}

		LOGGER.warning("No rcp.home in System properties");

		return null;
	}

	/*
	 * Functions for handling notes.ini module name 'normalization'
	 */

	/**
	 * If the provided name doesn't have an extension, implicitly provide
	 * the "n" prefix and ".dll" suffix appropriate for Windows add-ins.
	 *
	 * @param name a desired module name
	 * @return the fully-qualified module name
	 */
	public static String makeOsModuleName(final String name) {
		if(null != name && -1 == name.indexOf('.')) {
			return "n" + name + ".dll";
		} else {
			return name;
		}
	}

	/**
	 * Strips the <code>n</code>-prefix and <code>.dll</code>-suffix
	 * from a provided module name
	 *
	 * @param name a fully-stipulated module name
	 * @return the bare module name
	 */
	public static String stripOsModuleName(final String name) {
		if(name.startsWith("n") && name.endsWith(".dll")) {
			return name.substring(1, name.length()-4);
		} else {
			return name;
		}
	}

	/**
	 * Check if two module names are the same, whether or not the second
	 * one is fully-qualified or makes use of the OS platform "n"-prefix/
	 * ".dll"-suffix convention.
	 *
	 * @param one a module name
	 * @param two a module name, in any format
	 * @return whether the two names represent the same module
	 */
	public static boolean isSameModuleName(final String one, final String two) {
		// First, check for a straight match
		final String oneLower = one.toLowerCase();
		final String twoLower = two.toLowerCase();
		if(oneLower.equals(twoLower)) {
			return true;
		}

		// If the second one matches after being stripped, then
		//  name them matching
		if(oneLower.equals(stripOsModuleName(twoLower))) {
			return true;
		}
		if(twoLower.equals("n" + oneLower)) {
			return true;
		}
		if(twoLower.equals(oneLower + ".dll")) {
			return true;
		}

		return false;
	}

	/**
	 * Tries to close the given stream, ignoring any {@link IOException}.
	 * Note that if the stream is {@code null}, this implementation will
	 * not throw any exceptions.
	 *
	 * @param stream The stream to close
	 */
	public static void close(final InputStream stream) {
		if (null != stream) {
			try {
				stream.close();
			} catch (final IOException e) {
				// ignore this exception
			}
		}
	}

	/**
	 * Tries to close the given stream, ignoring any {@link IOException}.
	 * Note that if the stream is {@code null}, this implementation will
	 * not throw any exceptions.
	 *
	 * @param stream The stream to close
	 */
	public static void close(final OutputStream stream) {
		if (null != stream) {
			try {
				stream.close();
			} catch (final IOException e) {
				// ignore this exception
			}
		}
	}

	/**
	 *  Generic String join utility method.
	 *
	 *  @param collection iterable list of items to join
	 *  @param joinString string with which to join the items
	 *  @param appendable target to append the joined items to
	 *  @return the given appendable
	 */
	public static <T extends Appendable> T join(final Iterable<? extends CharSequence> collection,
			final CharSequence joinString, final T appendable) throws IOException {
		final Iterator<? extends CharSequence> iter = collection.iterator();
		if (iter.hasNext()) {
			appendable.append(iter.next());
		}

		while (iter.hasNext()) {
			appendable.append(joinString).append(iter.next());
		}
		return appendable;
	}

	public static String join(final Iterable<? extends CharSequence> collection, final CharSequence joinString) {
		try {
			return join(collection, joinString, new StringBuilder()).toString();
		} catch (IOException e) {
			throw new Error("StringBuilder should not throw IOExceptions!");
		}
	}
}
