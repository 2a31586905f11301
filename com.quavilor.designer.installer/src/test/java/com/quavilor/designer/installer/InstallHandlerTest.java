/*
 * Drives the feature's install handler through the call sequences for install, configure,
 * unconfigure and uninstall, against a temporary Notes install and a mocked Platform. Stub files
 * become the feature's content references, and the tests then check which files land in the
 * program and data directories and how notes.ini is rewritten and backed up. A repeating display
 * timer closes any dialog the handler opens and records its text, so failure paths are asserted
 * through their messages.
 */
package com.quavilor.designer.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.core.ContentReference;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentProvider;
import org.eclipse.update.core.IInstallHandler;
import org.eclipse.update.core.IInstallHandlerEntry;
import org.eclipse.update.core.INonPluginEntry;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.InstallMonitor;
import org.eclipse.update.core.VersionedIdentifier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;

import com.quavilor.designer.common.TestNotes;

/**
 * Drives the handler as the Update Manager does, on the feature's own files (stubs/feature/files
 * and the native stand-ins) and a temporary Notes install.
 */
public class InstallHandlerTest {
	/**
	 * Parent directory of the file named by the notes.sample property; if that property is unset,
	 * the File constructor gets null and class initialisation fails.
	 */
	private static final File STUBS = new File(System.getProperty("notes.sample")).getParentFile();
	/**
	 * Modules expected in the program directory after install; assertPlaced checks each one by
	 * name.
	 */
	private static final String[] PROGRAM_FILES = { "libndbundo.so", "libndbdiff.so", "libndbdean.so",
			"libndblibr.so", "libndbprofile.so", "libndblinkchk.so", "libndbstar.so" };

	@Rule
	public TemporaryFolder config = new TemporaryFolder();

	private final IInstallHandlerEntry entry = mock(IInstallHandlerEntry.class);
	private final IFeature feature = mock(IFeature.class);
	/**
	 * Opened in setUp and closed in tearDown; Mockito allows one active static mock of a class per
	 * thread, so an unclosed one breaks the next test.
	 */
	private MockedStatic<Platform> platform;
	private File data;
	private File program;
	private File ini;

	private interface Call {
		void run() throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		this.data = TestNotes.install();
		// The program directory is a sibling of the data directory that TestNotes.install returns,
		// and notes.ini lives there.
		this.program = new File(this.data.getParentFile(), "program");
		this.ini = new File(this.program, "notes.ini");
		List<ContentReference> refs = new ArrayList<ContentReference>();
		for (File dir : new File[] { new File(STUBS, "feature/files"), new File(STUBS, "native/target/lib") }) {
			for (File f : dir.listFiles()) {
				// Every stub file becomes an entry under os/linuxx86_64/, the OS and architecture
				// that Platform is stubbed to report below.
				refs.add(new ContentReference("os/linuxx86_64/" + f.getName(), f));
			}
		}
		IFeatureContentProvider provider = mock(IFeatureContentProvider.class);
		when(provider.getFeatureEntryContentReferences(any())).thenReturn(refs.toArray(new ContentReference[0]));
		when(this.feature.getFeatureContentProvider()).thenReturn(provider);
		when(this.feature.getLabel()).thenReturn("Quavilor Designer Tools");
		when(this.feature.getVersionedIdentifier()).thenReturn(new VersionedIdentifier("com.quavilor.designer.feature", "1.0.0"));
		Location location = mock(Location.class);
		when(location.getURL()).thenReturn(this.config.getRoot().toURI().toURL());
		Bundle client = mock(Bundle.class);
		when(client.getHeaders()).thenReturn(new Hashtable<String, String>(Map.of("Bundle-Version", "9.0.1")));
		this.platform = mockStatic(Platform.class);
		this.platform.when(Platform::getOS).thenReturn("linux");
		this.platform.when(Platform::getOSArch).thenReturn("x86_64");
		this.platform.when(Platform::getConfigurationLocation).thenReturn(location);
		this.platform.when(() -> Platform.getBundle("com.ibm.notes.client")).thenReturn(client);
	}

	@After
	public void tearDown() {
		this.platform.close();
		TestNotes.uninstall();
	}

	/** The install handler's calls, then the configure handler's (which gets no monitor). */
	private void install() throws Exception {
		InstallHandler handler = new InstallHandler();
		handler.initialize(IInstallHandler.HANDLER_ACTION_INSTALL, this.feature, this.entry, new InstallMonitor(new NullProgressMonitor()));
		handler.installInitiated();
		handler.pluginsDownloaded(new IPluginEntry[0]);
		handler.nonPluginDataDownloaded(new INonPluginEntry[0], null);
		handler.completeInstall(null);
		handler.installCompleted(true);
		// A fresh handler is used for configure, so only what the install instance wrote to disk
		// carries over.
		handler = new InstallHandler();
		handler.initialize(IInstallHandler.HANDLER_ACTION_CONFIGURE, this.feature, this.entry, null);
		handler.configureInitiated();
		handler.completeConfigure();
		handler.configureCompleted(true);
	}

	/** Disable (unconfigure, no monitor), then uninstall. */
	private void uninstall() throws Exception {
		InstallHandler handler = new InstallHandler();
		handler.initialize(IInstallHandler.HANDLER_ACTION_UNCONFIGURE, this.feature, this.entry, null);
		handler.unconfigureInitiated();
		handler.completeUnconfigure();
		handler.unconfigureCompleted(true);
		handler = new InstallHandler();
		handler.initialize(IInstallHandler.HANDLER_ACTION_UNINSTALL, this.feature, this.entry, new InstallMonitor(new NullProgressMonitor()));
		handler.uninstallInitiated();
		handler.completeUninstall();
		handler.uninstallCompleted(true);
	}

	private static String read(File f) throws IOException {
		// Line separators are normalised to \n so expected texts compare equal on every platform.
		return new String(Files.readAllBytes(f.toPath())).replace(System.lineSeparator(), "\n");
	}

	private static void write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes());
	}

	private void assertPlaced(boolean placed) {
		for (String name : PROGRAM_FILES) {
			assertEquals(name, placed, new File(this.program, name).isFile());
		}
		assertEquals(placed, new File(this.data, "quavilor.txt").isFile());
		assertEquals(placed, new File(this.data, "Quavilor Docs/readme.txt").isFile());
	}

	@Test
	public void installPlacesFilesAndModulesOnceAndUninstallRemovesThem() throws Exception {
		// Seeds NSF_HOOKS with an existing entry to show that the handler appends to the list
		// instead of replacing it.
		String original = read(this.ini).replace("NSF_HOOKS=\n", "NSF_HOOKS=nkept.dll\n");
		write(this.ini, original);
		install();
		assertPlaced(true);
		// After install: libndbundo.so follows the existing hook after a comma, EXTMGR_ADDINS is
		// filled from empty, and AddinMenus, absent before, becomes a new last line.
		String installed = original.replace("NSF_HOOKS=nkept.dll\n", "NSF_HOOKS=nkept.dll,libndbundo.so\n")
				.replace("EXTMGR_ADDINS=\n", "EXTMGR_ADDINS=libndbdiff.so\n") + "AddinMenus=libndbdean.so\n";
		assertEquals(installed, read(this.ini));
		File backup = new File(this.program, "notes_ini.tsback");
		assertEquals(original, read(backup));
		// An install writes exactly one entry into the configuration location.
		assertEquals(1, this.config.getRoot().list().length);

		// A second install finds every module listed: notes.ini is neither written nor backed up again
		backup.delete();
		install();
		assertEquals(installed, read(this.ini));
		assertFalse(backup.exists());

		uninstall();
		assertPlaced(false);
		// Every module is removed again; NSF_HOOKS goes back to nkept.dll, while the emptied
		// EXTMGR_ADDINS loses its line instead of returning as EXTMGR_ADDINS=.
		assertEquals(original.replace("EXTMGR_ADDINS=\n", ""), read(this.ini));
		// Uninstall also backs notes.ini up first, so the backup now holds the installed text it
		// replaced.
		assertEquals(installed, read(backup));
	}

	/** The feature's entries without the named file. */
	private void without(String name) throws Exception {
		IFeatureContentProvider provider = this.feature.getFeatureContentProvider();
		List<ContentReference> refs = new ArrayList<ContentReference>(Arrays.asList(provider.getFeatureEntryContentReferences(null)));
		// Matching on the trailing /name drops only the entry with exactly that file name; calls
		// accumulate because each one reads the list as currently stubbed.
		refs.removeIf(ref -> ref.getIdentifier().endsWith("/" + name));
		when(provider.getFeatureEntryContentReferences(any())).thenReturn(refs.toArray(new ContentReference[0]));
	}

	@Test
	public void withoutCommonFilesTheModulesInstallAndAMissingModuleStopsTheCopy() throws Exception {
		// Without common.properties the data files are not placed, yet the modules still copy and
		// notes.ini still gets its entries.
		without("common.properties");
		answerDialogs(() -> install());
		assertTrue(new File(this.program, PROGRAM_FILES[3]).isFile());
		assertFalse(new File(this.data, "quavilor.txt").exists());
		assertTrue(read(this.ini).contains("AddinMenus=libndbdean.so\n"));
		answerDialogs(() -> uninstall());
		// Baseline notes.ini after a clean uninstall, which the failing install below must leave
		// unchanged.
		String uninstalled = read(this.ini);

		without("libndbdiff.so");
		String shown = answerDialogs(() -> install());
		// The missing module is named in a dialog, notes.ini is not written, and even
		// libndblibr.so, which is present, is not copied.
		assertTrue(shown, shown.contains(NLS.bind(Messages.InstallHandler_94, "libndbdiff.so")));
		assertEquals(uninstalled, read(this.ini));
		assertFalse(new File(this.program, PROGRAM_FILES[3]).exists());
	}

	/** Runs the call, closing the dialogs it opens, and returns their texts. */
	private static String answerDialogs(Call call) throws Exception {
		// Timer runnables run on this thread from the display's event loop, so they fire while a
		// modal dialog opened by the call waits for input.
		Display display = Display.getDefault();
		StringBuilder shown = new StringBuilder();
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					collect(shell, shown);
					shell.close();
				}
				// Rescheduling keeps the timer alive, so dialogs opened one after another are each
				// closed within about 100 ms.
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, answer);
		try {
			call.run();
		} finally {
			// A negative delay cancels the pending runnable, so no timer outlives the call even
			// when it throws.
			display.timerExec(-1, answer);
		}
		return shown.toString();
	}

	private static void collect(Control control, StringBuilder shown) {
		if (control instanceof Shell) {
			// Shell titles and non-empty label texts are recorded one per line. A shell's title
			// comes before the labels inside it, because a Shell is also a Composite and its
			// children are walked afterwards.
			shown.append(((Shell) control).getText()).append('\n');
		} else if (control instanceof Label && !((Label) control).getText().isEmpty()) {
			shown.append(((Label) control).getText()).append('\n');
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, shown);
			}
		}
	}

	private void assertInstallCancelled(String message) throws Exception {
		InstallMonitor monitor = new InstallMonitor(new NullProgressMonitor());
		// Only initialize is called, since its checks alone must cancel the install.
		String shown = answerDialogs(() -> new InstallHandler().initialize(IInstallHandler.HANDLER_ACTION_INSTALL, this.feature, this.entry, monitor));
		// The feature label with its version, then the reason, must appear as two consecutive
		// lines.
		assertTrue(shown, shown.contains("Quavilor Designer Tools v1.0.0\n" + message + "\n"));
		assertTrue(monitor.isCanceled());
	}

	@Test
	public void initializeShowsWhyAndCancelsWithoutProgramDirectoryOrNotesIni() throws Exception {
		install();
		String installed = read(this.ini);
		File missing = new File(this.program, "missing");
		// Points NotesProgram at a directory that does not exist, and expects the message to name
		// that path.
		write(this.ini, installed.replaceFirst("NotesProgram=.*", "NotesProgram=" + missing));
		assertInstallCancelled(NLS.bind(Messages.InstallHandler_11, missing));

		// With (?m), ^ matches at each line start, so the whole Directory line is removed, and the
		// message then names notes.ini itself.
		write(this.ini, installed.replaceFirst("(?m)^Directory=.*\n", ""));
		assertInstallCancelled(NLS.bind(Messages.InstallHandler_6, this.ini));
		// Unconfigure cancelled the same way touches neither notes.ini nor the files
		answerDialogs(() -> uninstall());
		assertEquals(installed.replaceFirst("(?m)^Directory=.*\n", ""), read(this.ini));
		assertTrue(new File(this.program, PROGRAM_FILES[0]).isFile());

		TestNotes.uninstall();
		// With no Notes install at all, initialize cancels with a message that takes no argument.
		assertInstallCancelled(Messages.InstallHandler_0);
	}
}
