/*
 * Wraps a viewer's existing label decorator so that Ciao state overlays get drawn. Images go
 * through the wrapped decorator first and then through ProxyUtilities.imageDecoration. Text,
 * listener, disposal and label-property calls go straight to the wrapped decorator.
 * NavigatorSyncJob installs this proxy around lightweight decorators and skips any decorator that
 * is already a ProxyDecorator, so it is never wrapped twice.
 */
package com.quavilor.designer.ciao.integration;

import com.ibm.designer.domino.ide.resources.project.DesignElement;
import com.quavilor.designer.ciao.Ciao;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * A proxy that captures decoration processing to be sure that the Ciao status
 * symbology (see ProxyUtilities for more) is painted.
 */
public class ProxyDecorator implements ILabelDecorator {
	/**
	 * The wrapped decorator; every ILabelDecorator call is forwarded to it.
	 */
	private final ILabelDecorator decorator;


	/**
	 * Shared by all instances. The handler is created on the first construction only, and a
	 * failure to open the log file is just printed, leaving log without a file handler.
	 */
	static FileHandler loghand = null;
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
	
	public ProxyDecorator(final ILabelDecorator original_p) {
		init();
		decorator = original_p;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage (org.eclipse.swt.graphics.Image,
	 *      java.lang.Object)
	 */
	public Image decorateImage(Image image_p, Object element_p) {
		log.entering("ProxyDecorator", "decorateImage");
		// The wrapped decorator runs first, so the overlay sits on top of its result. The returned
		// image may be cached by ProxyUtilities and disposed when the same note is drawn again.
		return ProxyUtilities.imageDecoration(element_p,
				decorator.decorateImage(image_p, element_p), log);
		
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText (java.lang.String, java.lang.Object)
	 */
	public String decorateText(final String text_p, final Object element_p) {
		// The wrapped decorator's text is returned as is, null included; the Ciao lookup below
		// does not change it.
		final String decorated = decorator.decorateText(text_p, element_p);
		if ((null != decorated) && (element_p instanceof DesignElement)) {
			final Ciao ciao = Ciao.forResource(((DesignElement) element_p)
					.getResource(), false);
			if (null != ciao && ciao.isManaged()) {
				// the text is returned unchanged either way.
			}
		}

		return decorated;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener (org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener_p) {
		log.log(Level.INFO, "addListener");
		decorator.addListener(listener_p);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		decorator.dispose();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty (java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return decorator.isLabelProperty(element, property);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener (org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener_p) {
		log.log(Level.INFO, "removeListener");
		decorator.removeListener(listener_p);
	}
}
