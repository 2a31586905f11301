/*
 * Connects the native design call to the extension framework by forwarding the selected database's
 * server, name and replica ID.
 */
package com.quavilor.designer.designmgr;

import com.quavilor.designer.common.EclipseNotesExtensionDescriptor;
import com.quavilor.designer.common.InvokeExtension;
import com.quavilor.designer.common.SelectedDatabase;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InvokeDesignmgr extends InvokeExtension {
	public InvokeDesignmgr() {
		super(new EclipseNotesExtensionDescriptor(Activator.getDefault()
				.getBundle()));
	}

	@Override
	protected IStatus invokeExtension(SelectedDatabase db) {
		// Passes the database name as the argument that the native declaration calls filePath.
		Designmgr.invoke(db.getServer(), db.getDbName(), db.getReplicaId());
		return Status.OK_STATUS;
	}
}
