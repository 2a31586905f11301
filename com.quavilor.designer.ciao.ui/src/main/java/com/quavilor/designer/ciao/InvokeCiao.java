/*
 * Extension action that passes the selected database's server, name, replica ID and selected note
 * ID to CiaoGui.invoke and reports OK. Its constructor reads the bundle from
 * Activator.getDefault(), so the plugin must already be started.
 */
package com.quavilor.designer.ciao;

import com.quavilor.designer.common.EclipseNotesExtensionDescriptor;
import com.quavilor.designer.common.InvokeExtension;
import com.quavilor.designer.common.SelectedDatabase;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InvokeCiao extends InvokeExtension {

	public InvokeCiao() {
		super(new EclipseNotesExtensionDescriptor(Activator.getDefault().getBundle()));
	}

	@Override
	protected IStatus invokeExtension(SelectedDatabase selection) {
		CiaoGui.invoke(selection.getServer(), selection.getDbName(), selection.getReplicaId(), selection.getSelectedNote());
		return Status.OK_STATUS;
	}

}
