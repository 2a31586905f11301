/*
 * Launches the native profiler on the database the extension base class supplies, passing its
 * server, name and replica ID, and reports OK while discarding the native call's string result.
 */
package com.quavilor.designer.profiler;

import com.quavilor.designer.common.EclipseNotesExtensionDescriptor;
import com.quavilor.designer.common.InvokeExtension;
import com.quavilor.designer.common.SelectedDatabase;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InvokeProfiler extends InvokeExtension {
	
	public InvokeProfiler() {
		// Describes the extension by this plug-in's own bundle, taken from the activator.
		super(new EclipseNotesExtensionDescriptor(Activator.getDefault().getBundle()));
	}
	
	@Override
	protected IStatus invokeExtension(final SelectedDatabase database) {
		Profiler.invoke(database.getServer(), database.getDbName(), database.getReplicaId());
		return Status.OK_STATUS;
	}
	
}
