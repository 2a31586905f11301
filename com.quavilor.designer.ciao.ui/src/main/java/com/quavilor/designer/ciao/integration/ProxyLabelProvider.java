package com.quavilor.designer.ciao.integration;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * This will capture the expected decoration - we're replacing the label
 * provider as it might have been undecorated or it might have been incapable of
 * knowing about our changes.
 */
public class ProxyLabelProvider implements ILabelProvider {

	/**
	 * This is the wrapped provider. Text and listener calls go straight to it; only images get the
	 * state overlay.
	 */
	private final ILabelProvider provider;
	
	static FileHandler loghand = null;
	/**
	 * This logger is named after ProxyDecorator and writes the same file, so both proxies log
	 * together.
	 */
	static Logger log = Logger.getLogger(ProxyDecorator.class.getName()); 
	public void init()
	{
		if (loghand == null)
		{
			try {
				loghand = new FileHandler("%t/ts3%g.log");
				log.addHandler(loghand);
			} catch (IOException e) {
				e.printStackTrace();
			}
			log.setLevel(Level.ALL);
		}		
	}
		
	public ProxyLabelProvider(final ILabelProvider provider_p) {
		init();
		provider = provider_p;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element_p) {
		// The wrapped provider's image is the base icon. It is returned unchanged when the element
		// has no watched note.
		return ProxyUtilities.imageDecoration(element_p, provider
				.getImage(element_p), log);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element_p) {
		return provider.getText(element_p);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener (org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener_p) {
		provider.addListener(listener_p);

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		provider.dispose();

	}

	/**
	 * No property is reported as affecting the label.
	 */
	public boolean isLabelProperty(Object element_p, String property_p) {
		// Returning false means a property change alone never relabels an element. Labels update
		// only on a viewer refresh, such as the one CiaoListener does.
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener (org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener_p) {
		provider.removeListener(listener_p);

	}
}
