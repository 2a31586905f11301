/*
 * Chooses the designer integration at runtime. The default strategy looks up two Domino Designer
 * classes by name and returns a new DesignerIntegration only when both load; otherwise it returns
 * the no-op IDesignerIntegration.NONE.
 */
package com.quavilor.designer.ciao;

import com.quavilor.designer.ciao.integration.DesignerIntegration;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DesignerIntegrationFactory {
	
	private static Strategy strategy = new DefaultStrategy();

	private static final Logger LOG = Logger.getLogger(DesignerIntegrationFactory.class.getPackage().getName());
	
	public static IDesignerIntegration getIntegration() {
		LOG.setLevel(Level.ALL);
		LOG.entering("IDesignerIntegration", "getIntegration");
		// Delegates on every call, and the default strategy builds a new integration each time, so
		// callers should keep the result.
		return strategy.getIntegration();
	}

	interface Strategy {

		IDesignerIntegration getIntegration();
		
	}

	@SuppressWarnings("restriction")
	static class DefaultStrategy implements Strategy {

		public IDesignerIntegration getIntegration() {
			LOG.setLevel(Level.ALL);
			LOG.entering("Strategy", "getIntegration");
			try {
				LOG.info("About to check for DominoResourcesPlugin");
				// A missing class raises ClassNotFoundException, which leads to NONE before the
				// DesignerIntegration constructor ever runs; other errors are not caught here.
				Class.forName("com.ibm.designer.domino.ide.resources.DominoResourcesPlugin");
				LOG.info("About to check for CommonProjectSynchronizer");
				Class.forName("com.ibm.designer.prj.resources.commons.CommonProjectSynchronizer");
				LOG.exiting("Strategy", "getIntegration");
				return new DesignerIntegration();
			} catch (ClassNotFoundException e) {
				LOG.info("exception in getintegration");
				return IDesignerIntegration.NONE;
			}
			
		}

	}

}
