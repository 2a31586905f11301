/*
 * Extension entry point that hands the selected database's server, name and replica ID to the
 * native configurator.
 */
package com.quavilor.designer.configurator;

import com.quavilor.designer.common.EclipseNotesExtensionDescriptor;
import com.quavilor.designer.common.InvokeExtension;
import com.quavilor.designer.common.SelectedDatabase;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Entry point that invokes the configurator for the selected database
 * 
 */
public class InvokeConfigurator extends InvokeExtension {

	public InvokeConfigurator() {
		// The descriptor is built from this plug-in's own bundle, obtained through its activator.
		super(new EclipseNotesExtensionDescriptor(Activator.getDefault().getBundle()));
	}

	@Override
	protected IStatus invokeExtension(SelectedDatabase db) {
		// The string returned by the native call is discarded, so OK is reported whatever the call
		// produced.
		Configurator.invoke(db.getServer(), db.getDbName(), db.getReplicaId());
		return Status.OK_STATUS;
	}
}
