/*
 * Connects the shared extension-invocation framework to the native undo routine, passing it the
 * selected database's server, name and replica id.
 */
package com.quavilor.designer.undo;

import com.quavilor.designer.common.EclipseNotesExtensionDescriptor;
import com.quavilor.designer.common.InvokeExtension;
import com.quavilor.designer.common.SelectedDatabase;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InvokeUndo extends InvokeExtension {

	public InvokeUndo() {
		super(new EclipseNotesExtensionDescriptor(Activator.getDefault()
				.getBundle()));
	}

	@Override
	protected IStatus invokeExtension(SelectedDatabase activeDb) {
		Undo.invoke(activeDb.getServer(), activeDb.getDbName(), activeDb.getReplicaId());
		// Success is reported once the native call returns, and its string result is not examined.
		return Status.OK_STATUS;
	}
}
