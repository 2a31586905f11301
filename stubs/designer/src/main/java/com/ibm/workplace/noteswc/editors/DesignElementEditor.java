package com.ibm.workplace.noteswc.editors;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PartInitException;

/**
 * Stand-in for the Notes client's design element editor: shows the text of a design element and
 * saves it back. Its input names the element by its Notes URL with path only and gives no
 * workspace resource; the file is found through that URL.
 */
public class DesignElementEditor extends NotesEditorPart {
	public static final String ID = "com.ibm.workplace.noteswc.editors.designElement"; //$NON-NLS-1$

	private Text text = null;
	private boolean dirty = false;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof Input)) {
			throw new PartInitException("Not a design element: " + input.getName()); //$NON-NLS-1$
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());
	}

	@Override
	public NotesEditorContext getContext() {
		return ((Input) getEditorInput()).context;
	}

	private IFile file() throws PartInitException {
		Object file = DominoResourcesPlugin.getResource(getContext().getUrlWithPath());
		if (!(file instanceof IFile)) {
			throw new PartInitException(getContext().getUrlWithPath() + " cannot be opened"); //$NON-NLS-1$
		}
		return (IFile) file;
	}

	@Override
	public void createPartControl(Composite parent) {
		text = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		try {
			IFile file = file();
			try (InputStream in = file.getContents(true)) {
				text.setText(new String(in.readAllBytes(), file.getCharset()));
			}
		} catch (CoreException | IOException e) {
			text.setText(e.getMessage());
			text.setEditable(false);
		}
		text.addModifyListener(e -> setDirty(true));
	}

	private void setDirty(boolean dirty) {
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			IFile file = file();
			file.setContents(new ByteArrayInputStream(text.getText().getBytes(file.getCharset())), true, true, monitor);
			setDirty(false);
		} catch (CoreException | IOException e) {
			getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(e.getMessage());
			monitor.setCanceled(true);
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}

	/**
	 * The input of a design element: its name and its Notes URL with path
	 * ("notes:///apps/sales.nsf/Forms/Customer.form"); equal when the URLs are.
	 */
	public static class Input implements IEditorInput {
		private final String name;
		private final NotesEditorContext context;

		public Input(String name, String urlWithPath) {
			this.name = name;
			this.context = new NotesEditorContext(urlWithPath);
		}

		public boolean exists() {
			return false;
		}

		public ImageDescriptor getImageDescriptor() {
			return ImageDescriptor.createFromFile(DesignElementEditor.class, "/icons/element.png"); //$NON-NLS-1$
		}

		public String getName() {
			return name;
		}

		public IPersistableElement getPersistable() {
			return null;
		}

		public String getToolTipText() {
			return context.getUrlWithPath();
		}

		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Input && ((Input) obj).context.getUrlWithPath().equals(context.getUrlWithPath());
		}

		@Override
		public int hashCode() {
			return context.getUrlWithPath().hashCode();
		}
	}
}
