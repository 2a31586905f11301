package com.quavilor.designer.common;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The workbench around a tool action in tests: the Designer project of a sample database, a
 * started bundle, the menu run of an action with its printed lines and the dialogs it showed,
 * and a user answering the next dialog.
 */
public final class TestDesigner {
	public static final String DESIGNER = "com.ibm.designer.domino.perspective";

	/**
	 * Starts the activator as the framework does, in a bundle named name.
	 */
	public static void start(BundleActivator activator, String name) throws Exception {
		Bundle bundle = mock(Bundle.class);
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Bundle-Name", name);
		when(bundle.getHeaders()).thenReturn(headers);
		BundleContext context = mock(BundleContext.class);
		when(context.getBundle()).thenReturn(bundle);
		activator.start(context);
	}

	/**
	 * The Designer project of the database at path under the data directory: an open Eclipse
	 * project there with session properties, whose files are the design notes' and whose project
	 * and folders visit the design note files under them.
	 */
	public static DesignerProject project(File data, String path) {
		IProject project = mock(IProject.class);
		Map<QualifiedName, Object> properties = new HashMap<QualifiedName, Object>();
		when(project.getLocation()).thenReturn(new Path(new File(data, path).getAbsolutePath()));
		when(project.isOpen()).thenReturn(true);
		when(project.getFullPath()).thenReturn(new Path("/" + new File(path).getName()));
		when(project.getFile(anyString())).thenAnswer(a -> file(project, a.getArgument(0)));
		when(project.getFolder(anyString())).thenAnswer(a -> visits(mock(IFolder.class), project, a.getArgument(0) + "/"));
		try {
			when(project.getSessionProperty(any())).thenAnswer(a -> properties.get(a.getArgument(0)));
			doAnswer(a -> properties.put(a.getArgument(0), a.getArgument(1))).when(project).setSessionProperty(any(), any());
			visits(project, project, "");
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
		return DominoResourcesPlugin.getDesignerProject(project);
	}

	private static IFile file(IProject project, String path) {
		IPath fullPath = project.getFullPath().append(path);
		IFile file = mock(IFile.class);
		when(file.getProject()).thenReturn(project);
		when(file.getFullPath()).thenReturn(fullPath);
		return file;
	}

	private static IContainer visits(IContainer container, IProject project, String prefix) throws CoreException {
		when(container.getProject()).thenReturn(project);
		doAnswer(a -> {
			for (NotesDesignElement note : DominoResourcesPlugin.getDesignerProject(project).getNotes()) {
				if (note.getPath().startsWith(prefix)) {
					a.getArgument(0, IResourceVisitor.class).visit(file(project, note.getPath()));
				}
			}
			return null;
		}).when(container).accept(any(IResourceVisitor.class));
		return container;
	}

	public static SelectedDatabase database(String server, String path, String replicaId) {
		return new SelectedDatabase(server, path, replicaId);
	}

	/**
	 * Runs the action from the menu of a window showing the perspective, with the selection, until
	 * until holds; returns the lines printed meanwhile and "dialog: title" for each dialog shown.
	 */
	public static String run(IWorkbenchWindowActionDelegate action, String perspective, ISelection selection,
			BooleanSupplier until) {
		IWorkbenchWindow window = mock(IWorkbenchWindow.class, RETURNS_DEEP_STUBS);
		when(window.getActivePage().getPerspective().getId()).thenReturn(perspective);
		Display display = Display.getDefault();
		Listener shown = e -> System.out.println("dialog: " + ((Shell) e.widget).getText());
		display.addFilter(SWT.Show, shown);
		try {
			return capture(() -> {
				action.init(window);
				action.selectionChanged(null, selection);
				action.run(null);
				long end = System.currentTimeMillis() + 10000;
				while (display.readAndDispatch() || !until.getAsBoolean() && System.currentTimeMillis() < end) {
					LockSupport.parkNanos(5000000);
				}
			});
		} finally {
			display.removeFilter(SWT.Show, shown);
		}
	}

	public static String run(IWorkbenchWindowActionDelegate action, String perspective, ISelection selection) {
		return run(action, perspective, selection, () -> true);
	}

	/**
	 * The lines the runnable prints to System.out.
	 */
	public static String capture(Runnable runnable) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			runnable.run();
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}

	/**
	 * Answers the next dialog with that button: presses it (closes the dialog when null). The list gets
	 * the dialog's title, label texts and button labels as shown.
	 */
	public static List<String> answer(String button) {
		List<String> texts = new ArrayList<String>();
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				Shell shell = 0 == shells.length ? null : shells[shells.length - 1];
				if (null == shell || !shell.isVisible()) {
					display.timerExec(50, this);
					return;
				}
				List<String> found = new ArrayList<String>();
				List<Button> buttons = new ArrayList<Button>();
				collect(shell, found, buttons);
				Button pressed = buttons.stream().filter(b -> b.getText().equals(button)).findFirst().orElse(null);
				if (null != button && (null == pressed || !pressed.isEnabled())) {
					display.timerExec(50, this);
					return;
				}
				texts.add(shell.getText());
				texts.addAll(found);
				if (null == button) {
					shell.close();
				} else {
					pressed.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		return texts;
	}

	private static void collect(Composite parent, List<String> texts, List<Button> buttons) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Label && !((Label) c).getText().isEmpty()) {
				texts.add(((Label) c).getText());
			} else if (c instanceof Button) {
				texts.add(((Button) c).getText());
				buttons.add((Button) c);
			} else if (c instanceof Composite) {
				collect((Composite) c, texts, buttons);
			}
		}
	}

	private TestDesigner() {
	}
}
