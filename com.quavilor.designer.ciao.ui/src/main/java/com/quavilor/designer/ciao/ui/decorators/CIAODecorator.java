/*
 * Adds a checkout-state overlay to workspace resources that map to a Notes design element in a
 * managed Ciao project whose note is watched. decorate resolves the resource to its design
 * element, asks Ciao for the note status and takes the overlay image from Activator. Images held
 * in imageMap are disposed when the decorator is disposed.
 */
package com.quavilor.designer.ciao.ui.decorators;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.quavilor.designer.ciao.Activator;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.NoteStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Image;

public class CIAODecorator implements ILightweightLabelDecorator {
	
	private Map<Integer, Image> imageMap;
	
	public CIAODecorator(){
		this.imageMap = new HashMap<Integer, Image>();
	}
	
	
	@Override
	public void addListener(ILabelProviderListener listener) {
		
	}

	@Override
	public void dispose() {
		for(Image image : imageMap.values()) {
    		 image.dispose();
    	}
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means no property change triggers a fresh decoration of the label.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		
	}

	@Override
	public void decorate(Object element, IDecoration decoration) {
		NotesDesignElement ndElement = null;
		IResource resource=null;
        // Anything that is not an IResource gets no overlay.
        if (element instanceof IResource) { 
        	resource = (IResource) element;
        	// Resources are considered only while at least one Designer project is open. With none
        	// open, decoration stops here.
        	final List<IDominoDesignerProject> openedProjects=DominoResourcesPlugin.getOpenedDDProjects();
        	if ((null != openedProjects) && !openedProjects.isEmpty()) {

        		final Iterator<IDominoDesignerProject> i = openedProjects.iterator();
        		
        		while (i.hasNext()) {
					final IDominoDesignerProject prj = i.next();
					// The element is looked up only when an opened project is initialized. If none
					// is, ndElement stays null and the method returns.
					if (!prj.isProjectInitialized()) {
					} else {
						ndElement = DominoResourcesPlugin.getNotesDesignElement(resource);
					}
        		}
        		if (ndElement == null) return;
        	}else return;	
        } else return;		
			

		Ciao ciao = Ciao.forResource(resource, false);
		NoteStatus noteStatus = new NoteStatus();
		// noteStatus is filled by getNoteIsWatched, so it is valid only once that call returns
		// true for a managed project.
		if ((null == ciao) || !ciao.isManaged() || !ciao.getNoteIsWatched(ndElement, noteStatus)) return;
	
		// The overlay goes in the bottom-right corner and is chosen by Activator from the filled
		// status.
		decoration.addOverlay(Activator.getDefault()
				.getStateImage(noteStatus), IDecoration.BOTTOM_RIGHT);
		
		synchronized (this.imageMap) {
			final Integer ndElementId = ndElement.getNoteId();
			Image image = this.imageMap.get(ndElementId);
	
			if (null != image) {
				image.dispose();
			}
		}
	}

}
