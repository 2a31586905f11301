package com.quavilor.designer.configurator;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Mocked Eclipse projects located at the sample databases of a TestNotes copy; a project or folder
 * visits the design element files under it.
 */
public final class TestProjects {
	public static IProject project(File data, String db) throws CoreException {
		IProject project = mock(IProject.class);
		when(project.getLocation()).thenReturn(new Path(new File(data, db).getAbsolutePath()));
		when(project.getFullPath()).thenReturn(new Path("/" + new File(db).getName()));
		when(project.isOpen()).thenReturn(true);
		when(project.getFile(anyString())).thenAnswer(a -> file(project, a.getArgument(0)));
		visits(project, project, "");
		return project;
	}

	public static DesignerProject designer(File data, String db) throws CoreException {
		return DesignerResource.getDesignerProject(project(data, db));
	}

	/**
	 * A find-all search of both sample databases for the text.
	 */
	public static StarContext context(File data, String text) throws CoreException {
		StarContext context = new StarContext();
		context.projects = new DesignerProject[] { designer(data, "apps/hr.nsf"), designer(data, "apps/sales.nsf") };
		context.servers = new String[] { "", "" };
		context.dbNames = new String[] { "apps/hr.nsf", "apps/sales.nsf" };
		context.replicaIDs = new String[] { "85257A1B:00A1B2C3", "85257A1B:0053C4F2" };
		context.searchText = text;
		context.findAll = true;
		context.mode = 2;
		return context;
	}

	public static IFolder folder(IProject project, String path) throws CoreException {
		IFolder folder = mock(IFolder.class);
		when(folder.getProject()).thenReturn(project);
		visits(folder, project, path + "/");
		return folder;
	}

	private static IFile file(IProject project, String path) {
		IPath fullPath = project.getFullPath().append(path);
		IFile file = mock(IFile.class);
		when(file.getProject()).thenReturn(project);
		when(file.getFullPath()).thenReturn(fullPath);
		return file;
	}

	private static void visits(IContainer container, IProject project, String prefix) throws CoreException {
		doAnswer(a -> {
			for (NotesDesignElement note : DesignerResource.getDesignerProject(project).getNotes()) {
				if (note.getPath().startsWith(prefix)) {
					a.getArgument(0, IResourceVisitor.class).visit(file(project, note.getPath()));
				}
			}
			return null;
		}).when(container).accept(any(IResourceVisitor.class));
	}

	/**
	 * What the native tools print (through System.out) while the task runs.
	 */
	public static String printed(Runnable task) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			task.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString().trim();
	}

	private TestProjects() {
	}
}
