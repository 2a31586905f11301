package com.quavilor.designer.common;

import com.ibm.notes.java.api.data.NotesDatabaseData;
import com.ibm.notes.java.api.util.NotesThreadUtil;
import com.ibm.notes.java.ui.prompt.Prompt;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Workbench action that finds a database with the strategy chosen in init and asks the user when
 * none is found. It then runs the extension under a progress dialog. Subclasses override one of
 * the invokeExtension methods.
 */
@SuppressWarnings("restriction")
public abstract class InvokeExtension implements IWorkbenchWindowActionDelegate, IExtensionInvoker {
	private final String name;
	private final boolean isCancelable;
	private ISelection selection = null;
	/**
	 * Set in init, which must be called before run.
	 */
	private ISelectionStrategy strategy = null;
	
	protected InvokeExtension(INotesExtensionDescriptor desc) {
		this(desc, false);
	}
	
	protected InvokeExtension(INotesExtensionDescriptor desc, boolean isCancelable) {
		// The display name is read once and used as the prompt title and task name.
		this.name = desc.getName();
		this.isCancelable = isCancelable;
	}
	
	public void dispose() {
		this.selection = null;
	}
	
	public void init(IWorkbenchWindow w) {
		// In the Domino Designer perspective the database comes from the selected designer
		// resource; anywhere else it is identified by running the IdentifyDB agent
		
		if (w.getActivePage().getPerspective().getId().equals("com.ibm.designer.domino.perspective")) { //$NON-NLS-1$
			this.strategy = new DesignerSelectionStrategy();
		} else {
			this.strategy = new AgentSelectionStrategy();
		}
	}
	
	public void run(IAction action) {
		strategy.identifySelectionAndInvoke(this.selection, this);
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
	
	/**
	 * Result when a subclass overrides neither invokeExtension variant.
	 */
	protected IStatus invokeExtension(SelectedDatabase db) {
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * Override this method to implement a cancellable extension. Unlike the one-arg method, this method
	 * receives the progress monitor; it runs in a forked thread with the Notes thread set up for you.
	 */
	protected IStatus invokeExtension(SelectedDatabase db, IProgressMonitor monitor) {
		return invokeExtension(db);
	}
	
	public final void invokeExtensionOn(final SelectedDatabase db) {
		// could not be identified using either means, so let's ask the user
		SelectedDatabase tmpDb = db;
		if(null == tmpDb) {
			final SelectedDatabase[] chosen = { null };
			// syncExec blocks until the user answers, because the database is needed before going
			// on. The one-element array carries the choice out of the Runnable.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					String[] names;
					try {
						names = Prompt.ChooseDatabase(name, NLS.bind(Messages.InvokeExtension_0, name));
						if(null == names || 3 != names.length) {
							return;
						}
				    	NotesDatabaseData data = new NotesDatabaseData(names[0], names[1], names[2]);
				    	chosen[0] = new SelectedDatabase(data.getServer(), data.getFilePath(), data.getReplicaId());
					} catch (NotesException e) {
						QuavilorUtil.openGenericMessageBox(NLS.bind(Messages.InvokeExtension_1, name, e), MsgBoxType.OK.ordinal(), 0);
						return;
					}
				}
			});
			tmpDb = chosen[0];
		}
		if(null == tmpDb) {
			return;
		}
		InvokeExtensionRunnable r = new InvokeExtensionRunnable(tmpDb);
		
		// the progress dialog has to be created on the UI thread
		Display.getDefault().asyncExec(new DelayedProgressRunnable(r));
	}
	
	/**
	 * Runs the extension with a progress dialog that only opens once the extension begins a task
	 */
	private final class DelayedProgressRunnable implements Runnable {
		private final IRunnableWithProgress r;
		
		private DelayedProgressRunnable(final IRunnableWithProgress r) {
			this.r = r;
		}

		public void run() {
			// Display.getCurrent is available here because this runs through asyncExec on the UI
			// thread.
			final ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			// Without this, run would show the dialog at once, even for extensions that never
			// begin a task.
			dlg.setOpenOnRun(false);
			try {
				// fork=true runs the extension off the UI thread. The cancel button is enabled
				// only for cancelable extensions.
				dlg.run(true, isCancelable, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor = new ProgressMonitorWithDialog(monitor, dlg);
						r.run(monitor);
					}
				});
			} catch (InvocationTargetException e) {
				// The extension failed: the log and the user learn why
				Logger.getLogger(InvokeExtension.class.getName()).log(Level.SEVERE, name, e.getCause());
				QuavilorUtil.openGenericMessageBox(NLS.bind(Messages.InvokeExtension_1, name, e.getCause()), MsgBoxType.OK.ordinal(), 0);
			} catch (InterruptedException e) {
			}
		}
		
		/**
		 * Opens the progress dialog when the task begins, so that
		 * extensions that never begin a task don't just cause UI flashing
		 */
		private final class ProgressMonitorWithDialog implements IProgressMonitor {
			private final IProgressMonitor monitor;
			private final ProgressMonitorDialog dlg;
			
			private ProgressMonitorWithDialog(IProgressMonitor monitor, ProgressMonitorDialog dlg) {
				super();
				this.monitor = monitor;
				this.dlg = dlg;
			}

			public void beginTask(String name, int totalWork) {
				// beginTask is called on the forked thread, so opening the dialog is queued on the
				// UI thread rather than done here.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						dlg.open();
					}
				});
				monitor.beginTask(name, totalWork);
			}

			public void done() {
				monitor.done();
			}

			public void internalWorked(double work) {
				monitor.internalWorked(work);
			}

			public boolean isCanceled() {
				return monitor.isCanceled();
			}

			public void setCanceled(boolean value) {
				monitor.setCanceled(value);
			}

			public void setTaskName(String name) {
				monitor.setTaskName(name);
			}

			public void subTask(String name) {
				monitor.subTask(name);
			}

			public void worked(int work) {
				monitor.worked(work);
			}
		}
	}
	
	private final class InvokeExtensionRunnable implements IRunnableWithProgress {
		private final SelectedDatabase db;
		
		private InvokeExtensionRunnable(SelectedDatabase db) {
			this.db = db;
		}
		
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.setTaskName(name);
			// Each forked thread needs its own Notes initialisation, paired with termThread in
			// finally.
			NotesThreadUtil.initThread();
			Session s = null;
			try { 
				// get a session for the util layer
				s = NotesFactory.createSession();
				// and invoke, passing on the monitor
				invokeExtension(db, monitor);
			} catch(NotesException e) {
				throw new InvocationTargetException(e);
			} finally {
				// The session is recycled before termThread, while the thread is still initialised
				// for Notes.
				try { if(null != s) { s.recycle(); } } catch(NotesException e) {}
				NotesThreadUtil.termThread();
			}
		}
	}
}
