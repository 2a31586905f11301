package com.quavilor.designer.ciao.panels;

import com.ibm.designer.prj.resources.commons.IDesignElement;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for design elements and resources. When the properties info section is
 * being shown for a Notes design element or resource, the CIAO section gets
 * shown to the user.
 */
public class ElementFilter implements IFilter {

	/**
	 * Accepts any IDesignElement or IResource. Null and every other type keep the section hidden.
	 */
	@Override
	public boolean select(final Object toTest) {
		if (null == toTest) {
			return false;
		}
		if (toTest instanceof IDesignElement) {
			return true;
		}
		if (toTest instanceof IResource) {
			return true;
		}

		return false;
	}

}
