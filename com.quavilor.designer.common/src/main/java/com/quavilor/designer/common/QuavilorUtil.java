package com.quavilor.designer.common;

import com.ibm.notes.java.api.data.NotesDatabaseData;
import com.ibm.notes.java.api.util.NotesThreadUtil;
import com.ibm.notes.java.ui.NotesUIWorkspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class QuavilorUtil {

	private static File dataDir = null;

	private static final Logger LOG = Logger.getLogger(QuavilorUtil.class.getPackage().getName());

	/** Flag for readObject/writeObject: use GZIP compression. */
	public static final int COMPRESS = 1;

	public static int openGenericMessageBox(String message, int type, int flags) {
		// The type is an ordinal into MsgBoxType. A value outside that range throws
		// ArrayIndexOutOfBoundsException before the switch runs.
		MsgBoxType msgType = MsgBoxType.values()[type];
		List<MsgBoxButton> buttonList = new ArrayList<MsgBoxButton>(5);
		switch (msgType) {
		case OK:
			buttonList.add(MsgBoxButton.OK);
			break;
		case OKCANCEL:
			buttonList.add(MsgBoxButton.OK);
			buttonList.add(MsgBoxButton.CANCEL);
			break;
		case YESNO:
		case YESNOCANCEL:
			buttonList.add(MsgBoxButton.YES);
			// The flag bits only matter for YESNO and YESNOCANCEL. 0x1000 adds "Yes to all" after
			// Yes, and 0x2000 adds "No to all" after No.
			if (0 != (flags & 0x1000))
				buttonList.add(MsgBoxButton.YESTOALL);
			buttonList.add(MsgBoxButton.NO);
			if (0 != (flags & 0x2000))
				buttonList.add(MsgBoxButton.NOTOALL);
			if (MsgBoxType.YESNOCANCEL == msgType)
				buttonList.add(MsgBoxButton.CANCEL);
			break;
		case RETRYCANCEL:
			buttonList.add(MsgBoxButton.RETRY);
			buttonList.add(MsgBoxButton.CANCEL);
			break;
		default:
			throw new IllegalArgumentException("Unexpected message box type: " + msgType);
		}
		String[] buttonLabels = new String[buttonList.size()];
		for (int ic = 0; ic < buttonLabels.length; ic++)
			buttonLabels[ic] = buttonList.get(ic).getLabel();

		// The last argument makes the first button in the list the default.
		int result = new MessageDialog(null, "Quavilor", null, message, MessageDialog.NONE,
				buttonLabels, 0).open();
		// JFace returns -1 when the dialog is closed without a button. That is reported as CANCEL
		// even for box types that show no Cancel button.
		return (-1 == result ? MsgBoxButton.CANCEL : buttonList.get(result)).getCode();
	}

	public static void verifyCommonFiles(final Bundle bundle) {
		LOG.setLevel(Level.ALL);
		LOG.entering("verifyCommonFiles", "verifyCommonFiles");
		// The data directory is looked up once and cached. Later calls skip the Notes session
		// entirely. If the lookup throws, dataDir stays null and the next call tries again.
		if (null == dataDir) {
			NotesThreadUtil.initThread();
			Session s = null;
			try {
				s = NotesFactory.createSession();
				LOG.info("Created Session in verifyCommonFiles");
				// The true argument reads DIRECTORY as a system variable, not a user one prefixed
				// with '$'.
				dataDir = new File(s.getEnvironmentString("DIRECTORY", true));
				LOG.info(dataDir.getAbsolutePath());
			} catch (NotesException e) {
				LOG.info("Exception thrown in verifyCommonFiles");
				throw new QuavilorException(NLS.bind(Messages.QuavilorUtil_1, e.toString()));
			} finally {
				if (null != s)
					try {
						s.recycle();
					} catch (NotesException e) {
						// Can't really do anything here
					}
				// Pairs with initThread above. It runs even when session creation fails.
				NotesThreadUtil.termThread();
			}
		}

		// Make sure we've got the tmslogs.ntf file
		QuavilorUtil.verifyCommonFile(bundle, new File(dataDir, "tmslogs.ntf"));

		LOG.info("tmslogs.ntf verified");

		// Make sure we've got the help file, help.ini, and tsutil.nsf
		File helpDir = new File(dataDir, "Quavilor Docs");
		QuavilorUtil.verifyCommonFile(bundle, new File(helpDir, "QuavilorHelp.chm"));
		LOG.info("QuavilorHelp.chm verified");
		QuavilorUtil.verifyCommonFile(bundle, new File(helpDir, "help.ini"));
		LOG.info("Help.ini verified");
		QuavilorUtil.verifyCommonFile(bundle, new File(helpDir, "tsutil.nsf"));
		LOG.info("tsutil.nsf verified");

		LOG.exiting("verifyCommonFiles", "verifyCommonFiles");
	}

	public static void openNotesUrl(String notesUrl) {
		if (null == notesUrl || 0 == notesUrl.length())
			return;

		NotesUIWorkspace work = new NotesUIWorkspace();
		try {
			NotesDatabaseData db = null;
			if (notesUrl.startsWith("notes://"))
				db = new NotesDatabaseData(notesUrl);
			else {
				// "!!" separates the server from the file path, e.g. "srv!!dir/a.nsf" gives server
				// "srv" and path "dir/a.nsf". Without it, the empty server name means the local
				// machine.
				int ic = notesUrl.indexOf("!!"); //$NON-NLS-1$
				if (-1 != ic) {
					String serverName = notesUrl.substring(0, ic);
					String filePath = notesUrl.substring(ic + 2);
					db = new NotesDatabaseData(serverName, filePath);
				} else
					db = new NotesDatabaseData("", notesUrl);
			}
			work.openDatabase(db);
		} catch (NotesException e) {
			// The tools call this from a progress dialog's worker thread: the box opens on the UI
			// thread.
			Display.getDefault().syncExec(() -> MessageDialog.openError(null, "Quavilor", e.toString()));
		}
	}

	/**
	 * Normalizes a module name. This method will automatically handle names with or without an
	 * extension.
	 * 
	 * @param moduleName the module name, which may or may not have an extension
	 * @return the normalized module name. The normalization process just makes sure the moduleName
	 *         has an extension, and if none was supplied we default to the Windows style of an "n"
	 *         prefix and ".dll" file extension
	 */
	public static String makeOsModuleName(String moduleName) {
		// Only dot-free names are changed, e.g. "foo" becomes "nfoo.dll". A null name or any name
		// containing a dot is returned as is.
		if (null != moduleName && -1 == moduleName.indexOf('.'))
			return "n" + moduleName + ".dll"; //$NON-NLS-1$ //$NON-NLS-2$

		return moduleName;
	}

	public static void close(InputStream stream) {
		if (null != stream) {
			try {
				stream.close();
			} catch (IOException e) {
				// Nothing we can really do here
			}
		}
	}

	public static void close(OutputStream stream) {
		if (null != stream) {
			try {
				stream.close();
			} catch (IOException e) {
				// Nothing we can really do here
			}
		}
	}

	public static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		// Neither stream is flushed or closed here; the caller owns both.
		for (int bytesRead = 0; -1 != (bytesRead = input.read(buffer));)
			output.write(buffer, 0, bytesRead);
	}

	/**
	 * A very simple join() implementation.
	 * 
	 * @param iterable the items to join
	 * @param separator the separator to place between each pair of items
	 * @param result the Appendable object to put the result in
	 * @return returns the "result" param so that this method can be chained
	 * @throws IOException this exception could be thrown if the Appendable parameter ends up throwing
	 *           it
	 */
	public static <T extends Appendable> T join(Iterable<? extends CharSequence> iterable,
			CharSequence separator, T result) throws IOException {
		// An empty iterable leaves the result untouched. The separator only goes between items,
		// e.g. ["a","b","c"] with "," gives "a,b,c".
		Iterator<? extends CharSequence> it = iterable.iterator();
		if (it.hasNext())
			result.append(it.next());
		while (it.hasNext())
			result.append(separator).append(it.next());
		return result;
	}

	public static String join(Iterable<? extends CharSequence> iterable, CharSequence separator) {
		try {
			return join(iterable, separator, new StringBuilder()).toString();
		} catch (IOException e) {
			// Should never occur
			throw new Error("StringBuilder should not throw IOExceptions!");
		}
	}

	public static <T> T readObject(Class<T> clazz, String fname) {
		Object obj = readObject(fname);
		// Only an exact class match is accepted, so a subclass instance is rejected.
		if (obj.getClass().equals(clazz))
			return (T) obj;
		throw new QuavilorException(NLS.bind(Messages.QuavilorUtil_14, clazz, obj.getClass()));
	}

	public static Object readObject(String fname) {
		return readObject(fname, 0);
	}

	public static Object readObject(String fname, int flags) {
		Object obj = null;
		ObjectInputStream input = null;
		InputStream in = null;
		try {
			in = new FileInputStream(fname);
			// The COMPRESS flag must match the one used when the file was written.
			if (0 != (flags & QuavilorUtil.COMPRESS))
				in = new GZIPInputStream(in);
			input = new ObjectInputStream(in);
			obj = input.readObject();
		} catch (IOException e) {
			throw new QuavilorException(NLS.bind(Messages.QuavilorUtil_16, fname), e);
		} catch (ClassNotFoundException e) {
			throw new QuavilorException(NLS.bind(Messages.QuavilorUtil_17, fname), e);
		} finally {
			// in is closed as well, for a wrapper that could not be made
			QuavilorUtil.close(input);
			QuavilorUtil.close(in);
		}
		return obj;
	}

	public static void writeObject(Serializable object, String fname) {
		writeObject(object, fname, 0);
	}

	public static void writeObject(Serializable object, String fname, int flags) {
		ObjectOutputStream output = null;
		try {
			OutputStream out = new FileOutputStream(fname);
			if (0 != (flags & QuavilorUtil.COMPRESS))
				out = new GZIPOutputStream(out);
			output = new ObjectOutputStream(out);
			output.writeObject(object);
		} catch (IOException e) {
			throw new QuavilorException(NLS.bind(Messages.QuavilorUtil_18, fname), e);
		} finally {
			// Closing the object stream also closes the GZIP and file streams under it. For
			// compressed output, close writes the GZIP trailer, so the file is complete only after
			// this.
			QuavilorUtil.close(output);
		}
	}

	/**
	 * Static helpers only; no instances.
	 */
	private QuavilorUtil() {
	}
	
	/**
	 * An existing file is never replaced, even if it differs from the bundled copy. Only the file
	 * name is used to find the resource, so every target maps onto the flat "common/" folder of
	 * the bundle.
	 */
	private static void verifyCommonFile(final Bundle bundle, final File file) {
		// If the file exists, we've got nothing to do
		if (file.exists())
			return;

		URL resourceUrl = bundle.getResource("common/" + file.getName());
		if (null == resourceUrl)
			throw new QuavilorException(NLS.bind(Messages.QuavilorUtil_20, file.getName()));

		InputStream urlStream = null;
		FileOutputStream out = null;
		
		// The parent directory must exist before FileOutputStream can create the file, for example
		// "Quavilor Docs" under the data directory.
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			throw new QuavilorException(NLS.bind(Messages.QuavilorUtil_21, file.getName()));
		}
		
		try {
			urlStream = resourceUrl.openStream();
			out = new FileOutputStream(file);
			QuavilorUtil.copy(urlStream, out);
		} catch (IOException e) {
			throw new QuavilorException(NLS.bind(Messages.QuavilorUtil_23, new Object[] {
				file.getName(), e.toString() }));
		} finally {
			QuavilorUtil.close(urlStream);
			QuavilorUtil.close(out);
		}
	}
}
