/*
 * Plugs the native analyzer into the InvokeExtension base, passing it a descriptor built from this
 * plug-in's bundle, and opens the Notes URL the analysis returns.
 */
package com.quavilor.designer.analyzer;

import com.quavilor.designer.common.EclipseNotesExtensionDescriptor;
import com.quavilor.designer.common.InvokeExtension;
import com.quavilor.designer.common.SelectedDatabase;
import com.quavilor.designer.common.QuavilorUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InvokeAnalyzer extends InvokeExtension
{

	public InvokeAnalyzer()
	{
		super(new EclipseNotesExtensionDescriptor(Activator.getDefault().getBundle()));
	}

	@Override
	protected IStatus invokeExtension(SelectedDatabase database, IProgressMonitor monitor)
	{
		// Runs synchronously; the status below is OK whenever this line completes, so failures
		// reach callers only as exceptions.
		QuavilorUtil.openNotesUrl(Analyzer.invoke(database, monitor));
		return Status.OK_STATUS;
	}

}
