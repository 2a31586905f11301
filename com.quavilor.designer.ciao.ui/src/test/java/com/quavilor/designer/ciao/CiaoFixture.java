/*
 * Builds, for each test, a freshly copied sample Notes install, a real SWT shell behind mocked
 * workbench and window objects, and static mocks of PlatformUI and the plugin activator, so that
 * code under test reaches them through their usual getters. Teardown releases shared check-out
 * state, cancels jobs, forgets opened projects and closes the static mocks, and only then rethrows
 * any failure recorded by a dialog step. onShell queues a timed handler that acts once a matching
 * shell appears, so it has to be called before the code that opens the modal dialog. find and
 * press then locate and click controls inside that dialog.
 */
package com.quavilor.designer.ciao;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.quavilor.designer.common.TestNotes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.Consumer;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.mockito.MockedStatic;

/**
 * A fresh sample Notes install with Designer projects over mocked Eclipse projects, a workbench
 * window around a real shell, and helpers that drive the modal dialogs.
 */
public abstract class CiaoFixture {
	protected static final String ANN = "CN=Ann Lee/OU=Sales/O=Acme";
	protected File data;
	protected Shell shell;
	protected MockedStatic<PlatformUI> ui;
	protected MockedStatic<Activator> activator;
	protected IWorkbenchWindow window;
	protected IWorkbench workbench;
	protected Activator plugin;
	/**
	 * What went wrong in a dialog step; the step's dialog is closed so that the test goes on.
	 */
	private static Throwable failure;

	@Before
	public void install() throws IOException {
		data = TestNotes.install();
		shell = new Shell(Display.getDefault());
		window = mock(IWorkbenchWindow.class);
		when(window.getShell()).thenReturn(shell);
		workbench = mock(IWorkbench.class);
		when(workbench.getActiveWorkbenchWindow()).thenReturn(window);
		when(workbench.getWorkbenchWindows()).thenReturn(new IWorkbenchWindow[] { window });
		// Static mocks are bound to the thread and must be closed in uninstall; otherwise the next
		// test's mockStatic on the same class fails.
		ui = mockStatic(PlatformUI.class);
		ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
		plugin = mock(Activator.class);
		// A real DialogSettings object lets dialogs read and store their settings without a plugin
		// state folder.
		when(plugin.getDialogSettings()).thenReturn(new DialogSettings("ciao"));
		activator = mockStatic(Activator.class);
		activator.when(Activator::getDefault).thenReturn(plugin);
	}

	@After
	public void uninstall() throws Throwable {
		// Shared instances and running jobs are cleared first, so that none of them carries over
		// into the next test.
		Ciao.releaseAll();
		for (Job job : Job.getJobManager().find(null)) {
			job.cancel();
		}
		for (IDominoDesignerProject project : DominoResourcesPlugin.getOpenedDDProjects()) {
			DominoResourcesPlugin.forget(project.getProject());
		}
		ui.close();
		activator.close();
		shell.dispose();
		TestNotes.uninstall();
		// The failure is rethrown only after all cleanup, so a failed dialog step never leaves
		// mocks open. It is cleared before the throw because the field is static and would
		// otherwise fail every later test.
		if (null != failure) {
			Throwable f = failure;
			failure = null;
			throw f;
		}
	}

	protected static NotesDesignElement note(DesignerProject project, int nid) {
		for (NotesDesignElement note : project.getNotes()) {
			if (nid == note.getNoteId()) {
				return note;
			}
		}
		throw new IllegalArgumentException("no note " + nid);
	}

	/**
	 * Adds a check-out record of the current user (Ann Lee), dated before the sample files were
	 * copied.
	 */
	protected void checkedOutByAnn(DesignerProject project, int nid, String comment) throws IOException {
		// The record follows the layout kind|note ID|owner|time|issues|comment, with the issues
		// field left empty.
		Files.write(new File(data, project.getDatabaseName() + "/ciao.txt").toPath(),
				("out|" + nid + "|" + ANN + "|2026-01-01 10:00:00||" + comment + "\n").getBytes(), StandardOpenOption.APPEND);
	}

	protected String ciaoTxt(DesignerProject project) throws IOException {
		return new String(Files.readAllBytes(new File(data, project.getDatabaseName() + "/ciao.txt").toPath()));
	}

	/**
	 * Runs action on the first visible shell whose title starts with title, once it shows; when
	 * none shows within ten seconds, closes the dialogs and fails.
	 */
	protected void onShell(final String title, final Consumer<Shell> action) {
		final Display display = Display.getDefault();
		// The handler polls every 50 ms and re-arms itself until a shell matches. After 200
		// misses, about ten seconds, it gives up.
		display.timerExec(50, new Runnable() {
			int tries = 200;

			public void run() {
				if (0 == tries--) {
					failure = new AssertionError("no shell " + title);
					for (Shell s : display.getShells()) {
						// The fixture's own shell is spared because uninstall disposes it. Closing
						// the other shells ends the modal loop that the test is blocked in.
						if (s != shell) {
							s.close();
						}
					}
					return;
				}
				for (Shell s : display.getShells()) {
					if (s.isVisible() && s.getText().startsWith(title)) {
						try {
							action.accept(s);
						} catch (RuntimeException | AssertionError e) {
							failure = e;
							s.close();
						}
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			// The search is depth first. With a null text, the first control of the given type
			// matches. With a text, only a Button whose label equals it matches.
			if (type.isInstance(c) && (null == text || (c instanceof Button && text.equals(((Button) c).getText())))) {
				return (T) c;
			}
			T found = c instanceof Composite ? find((Composite) c, type, text) : null;
			if (null != found) {
				return found;
			}
		}
		return null;
	}

	protected static void press(Shell shell, String label) {
		// The event is sent straight to the button's listeners. An unknown label makes find return
		// null, which then raises a NullPointerException here.
		find(shell, Button.class, label).notifyListeners(SWT.Selection, new Event());
	}
}
