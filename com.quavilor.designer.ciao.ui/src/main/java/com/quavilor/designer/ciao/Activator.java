/*
 * Eclipse plugin activator: it keeps the shared instance, hooks a designer integration on start,
 * and tears it down on stop along with the native resources. It also registers the status overlay
 * images. start sets the static instance before it verifies the common files and hooks, so
 * getDefault() already returns this instance while hook() runs. getStateImage looks up descriptors
 * keyed by a note status's raw state, and initializeImageRegistry registers states 0 to 2.
 */
package com.quavilor.designer.ciao;

import com.quavilor.designer.ciao.integration.ProxyUtilities;
import com.quavilor.designer.common.QuavilorUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.quavilor.designer.ciao.ui";
    public static final String DDNAVIGATOR_ID = "com.ibm.designer.domino.navigator";
    public static final String PKGEXPLORER_ID = "org.eclipse.jdt.ui.PackageExplorer";
    private static Activator plugin;
    /**
     * Starts as the no-op integration, so stop() can still call unhook() if start() threw before
     * an integration was chosen.
     */
    private IDesignerIntegration designerIntegration = IDesignerIntegration.NONE;

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        QuavilorUtil.verifyCommonFiles(context.getBundle());
        designerIntegration = DesignerIntegrationFactory.getIntegration();
        designerIntegration.hook();
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        // Unhook first, then free the overlay images and every native proxy, and only then clear
        // the shared instance and stop the bundle.
        designerIntegration.unhook();
        ProxyUtilities.dispose();
        Ciao.releaseAll();
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    /**
     * The key is the prefix plus the raw state, e.g. raw state 1 gives "NoteStatus_1", the locked
     * overlay. A state with no registered key gets null from the registry.
     */
    public ImageDescriptor getStateImage(final NoteStatus status) {
        return getImageRegistry().getDescriptor(IMAGE + status.getRawState());
    }

    private static final String IMAGE = "NoteStatus_";

    @Override
    protected void initializeImageRegistry(final ImageRegistry reg) {
        super.initializeImageRegistry(reg);

        // Keys 0, 1 and 2 line up with NoteStatus raw states: 0 is the state of a default status,
        // 1 is what isMine tests and 2 is what isAnothers tests.
        reg.put(IMAGE + 0,
                AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, "icons/full/ovr/version_controlled.gif")); //$NON-NLS-1$

        reg.put(IMAGE + 1,
                AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, "icons/full/ovr/locked_ov.gif")); //$NON-NLS-1$

        reg.put(IMAGE + 2,
                AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, "icons/full/ovr/protected_ov.gif")); //$NON-NLS-1$
    }

}
