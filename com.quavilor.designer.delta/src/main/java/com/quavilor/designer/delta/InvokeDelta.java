/*
 * Runs the native diff library on a selected database by passing its server, file name and replica
 * id to Delta.invoke, then reports an OK status.
 */
package com.quavilor.designer.delta;

import com.quavilor.designer.common.EclipseNotesExtensionDescriptor;
import com.quavilor.designer.common.InvokeExtension;
import com.quavilor.designer.common.SelectedDatabase;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InvokeDelta extends InvokeExtension {
	
	public InvokeDelta()
	{
		super( new EclipseNotesExtensionDescriptor( Activator.getDefault().getBundle() ) );
	}

	@Override
	protected IStatus invokeExtension( SelectedDatabase db ) 
	{
		// The string returned by the native call is discarded, so the returned status is OK
		// whatever that string holds.
		Delta.invoke(db.getServer(), db.getDbName(), db.getReplicaId());

	    // Returns an OK status.
	    return Status.OK_STATUS;
	} // invokeExtension() 

}
