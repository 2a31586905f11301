/*
 * Implements the workbench early-startup hook with an empty earlyStartup method.
 */
package com.quavilor.designer.configurator;

import org.eclipse.ui.IStartup;

public class ConfiguratorStartup implements IStartup 
{
	public void earlyStartup() 
	{
	}
}
