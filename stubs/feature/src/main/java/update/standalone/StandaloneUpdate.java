package update.standalone;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.operations.OperationsManager;
import org.eclipse.update.standalone.CmdLineArgs;
import org.eclipse.update.standalone.ScriptedCommand;

/**
 * Stands in for update.core's standaloneUpdate application, whose class implements
 * IPlatformRunnable, gone from this Eclipse runtime, as is the configurator's UpdateURLDecoder that
 * its install command needs. It takes the same arguments and runs the Update Manager's own
 * commands (enable, disable, uninstall...); for install it runs, as that command does, the Update
 * Manager's install operation for the feature of the site named by -from, into the runtime's site.
 */
public class StandaloneUpdate implements IApplication {
	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		List<String> list = Arrays.asList(args);
		boolean done;
		if ("install".equals(arg(list, "-command"))) { //$NON-NLS-1$ //$NON-NLS-2$
			done = install(new VersionedIdentifier(arg(list, "-featureId"), arg(list, "-version")), new URL(arg(list, "-from"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			try {
				ScriptedCommand command = new CmdLineArgs(args).getCommand();
				done = null != command && command.run();
			} catch (NoClassDefFoundError e) {
				// a refused command notes its failure in update.core's standalone application,
				// which cannot load here (see above): the command has failed
				done = false;
			}
		}
		System.out.println(done ? "Done." : "Failed."); //$NON-NLS-1$ //$NON-NLS-2$
		return done ? EXIT_OK : Integer.valueOf(1);
	}

	private static String arg(List<String> list, String name) {
		return list.get(list.indexOf(name) + 1);
	}

	private static boolean install(VersionedIdentifier id, URL from) throws Exception {
		IConfiguredSite target = SiteManager.getLocalSite().getCurrentConfiguration().getConfiguredSites()[0];
		for (IFeatureReference ref : SiteManager.getSite(from, null).getFeatureReferences()) {
			IFeature feature = ref.getFeature(null);
			if (id.equals(feature.getVersionedIdentifier())) {
				try {
					return OperationsManager.getOperationFactory().createInstallOperation(target, feature, null, null, null)
							.execute(new NullProgressMonitor(), null);
				} catch (CoreException | InvocationTargetException e) {
					// as the other commands: the install handler has shown why, the command fails
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public void stop() {
		// start runs one command to its end; there is nothing to stop early
	}
}
