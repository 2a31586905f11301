package com.quavilor.designer.common;

import com.ibm.notes.java.api.data.NotesAgentData;
import com.ibm.notes.java.api.data.NotesDatabaseData;
import com.ibm.notes.java.api.util.NotesSessionJob;
import com.ibm.notes.java.ui.NotesUIWorkspace;
import com.ibm.notes.java.ui.callbacks.NotesDocumentDataCallback;
import com.ibm.notes.java.ui.events.NotesDocumentDataEvent;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;

/**
 * Tries the agent first and falls back to NotesSelectionStrategy only when creating or starting
 * the agent throws NotesException.
 */
class AgentSelectionStrategy implements ISelectionStrategy {
	// USE 2 MEANS TO IDENTIFY WHICH DATABASE TO USE. FIRST, TRY TO INVOKE
	// THE IDENTIFYDB AGENT IN THE LOCAL TSUTIL DATABASE. IF IT CAN'T BE RUN,
	// USE THE NOTESDATABASEDATA RELATIVE TO THE VIEW OR DOC CURRENTLY
	// OPEN
	private static final String AGENT_DB = "Quavilor Docs/tsutil.nsf"; //$NON-NLS-1$
	private static final String AGENT_NAME = "IdentifyDB"; //$NON-NLS-1$
	private final ISelectionStrategy backup = new NotesSelectionStrategy();
	
	public void identifySelectionAndInvoke(ISelection selection, final IExtensionInvoker invoker) {
		NotesUIWorkspace ws = new NotesUIWorkspace();
		
		// try to run the agent
		try {
			// An empty server name opens the agent database locally.
			NotesDatabaseData agentDb = new NotesDatabaseData("", AGENT_DB); //$NON-NLS-1$
		
			NotesAgentData agent = new NotesAgentData(agentDb, AGENT_NAME);
			ws.runAgent(agent, new NotesDocumentDataCallback() {
				public void done(NotesDocumentDataEvent ev) {
					handleResult(ev, invoker);
				}
			}, false);
		} catch (NotesException e) {
			backup.identifySelectionAndInvoke(selection, invoker);
		}
	}
	
	private void handleResult(final NotesDocumentDataEvent ev, final IExtensionInvoker invoker) {
		// The returned document is opened with a Session, so the work runs in a Notes session job.
		NotesSessionJob job = new NotesSessionJob("Quavilor") { //$NON-NLS-1$
			
			protected IStatus runInNotesThread(Session s, IProgressMonitor monitor) throws NotesException {
				SelectedDatabase db = null;
				try {
					Document doc = ev.getDocumentData().open(s);
					String server = doc.getItemValueString("DBSERVER"); //$NON-NLS-1$
					String fileName = doc.getItemValueString("DBPATH"); //$NON-NLS-1$
					// With no DBPATH, db stays null and the invoker is left to ask the user.
					if(null != fileName && 0 != fileName.length()) {
						db = new SelectedDatabase(server, fileName, ""); //$NON-NLS-1$
					}
					// The result document is deleted once read. If any Notes call here fails, the
					// invoker still runs with whatever db was set, possibly null.
					doc.removePermanently(true);
					doc.recycle();
				} catch (NotesException ex) {
				}
				invoker.invokeExtensionOn(db);
				return Status.OK_STATUS;
			}
			
		};
		job.schedule();
	}
}
