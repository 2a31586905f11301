package com.quavilor.designer.validator;

import com.quavilor.designer.common.EclipseNotesExtensionDescriptor;
import com.quavilor.designer.common.InvokeExtension;
import com.quavilor.designer.common.SelectedDatabase;
import com.quavilor.designer.common.QuavilorUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * InvokeExtension that runs the native validator on the selected database
 * and opens the Notes URL it returns.
 */
public class InvokeValidator extends InvokeExtension {

	public InvokeValidator() {
		super(new EclipseNotesExtensionDescriptor(Activator.getDefault().getBundle()),true);
	}

	@Override
	protected IStatus invokeExtension(SelectedDatabase database, IProgressMonitor monitor) {
		// Blocks until the native validator finishes, then opens the Notes URL it returns.
		QuavilorUtil.openNotesUrl(Validator.invoke(database, monitor));
		// Reports OK whenever invoke returns; results reach the user through the opened URL, not
		// this status.
		return Status.OK_STATUS;
	}
}
