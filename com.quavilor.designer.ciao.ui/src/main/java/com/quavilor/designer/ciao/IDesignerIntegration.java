/*
 * Lifecycle contract driven by Activator, hook on start and unhook on stop; NONE is a shared no-op
 * used when no designer integration applies.
 */
package com.quavilor.designer.ciao;

public interface IDesignerIntegration {
	
	void hook();
	void unhook();
	
	IDesignerIntegration NONE = new IDesignerIntegration.Adapter();

	public static class Adapter implements IDesignerIntegration {

		public void hook() {
			// non-functional by definition
		}

		public void unhook() {
			// non-functional by definition
		}
		
	}
}
