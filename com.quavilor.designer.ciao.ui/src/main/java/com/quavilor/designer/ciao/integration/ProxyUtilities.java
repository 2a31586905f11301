package com.quavilor.designer.ciao.integration;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.quavilor.designer.ciao.Activator;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.NoteStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

/**
 * A few tricks that can be shared across various types of label provider (to
 * include proxies of already existing providers).
 */
public final class ProxyUtilities {

	/**
	 * Overlays are cached by the note's resource, one live image per note of each database. A new
	 * overlay for the same note disposes the earlier one, so an image handed out before becomes
	 * invalid once that note is drawn again. Access is locked on the map.
	 */
	private static Map<IResource, Image> imageMap = new HashMap<IResource, Image>();
	
	private ProxyUtilities() {
	}
	
	/**
	 * Matching uses toString(), so element_p must not be null. These six names are resolved
	 * through the opened projects, not through IDesignElement.
	 */
	private static boolean isSpecialDesignNote(Object element_p) {
		if	(
				!((element_p.toString()).equals("metamodel.aboutdocument")) &&
				!((element_p.toString()).equals("metamodel.usingdocument")) &&
				!((element_p.toString()).equals("metamodel.databasescript")) &&
				!((element_p.toString()).equals("metamodel.icon")) && 
				!((element_p.toString()).equals("metamodel.applicationproperties")) && 
				!((element_p.toString()).equals("metamodel.xspproperties"))						
			)
		{
			return false;
		}
		else 
		{
			return true;
		}
	}

	/**
	 * Overlays the Ciao state image on the icon if the passed in object's note
	 * is watched by a managed Ciao. The created images are cached by the note's
	 * resource; an earlier image for the same note is disposed.
	 * 
	 * @param element_p
	 *            something (maybe) in NotesDesignElement land
	 * @param icon_p
	 *            underlying decoration...
	 * @param log
	 *            logger for diagnostics
	 * @return the composite image
	 */
	public static Image imageDecoration(final Object element_p,
			final Image icon_p, final Logger log) {
		
		NotesDesignElement nde = null;
		IResource r = null;
		if (isSpecialDesignNote(element_p)) 
		{
		log.log(Level.INFO, "isSpecialDesignNote");
			final List<IDominoDesignerProject> ddprojects = DominoResourcesPlugin
					.getOpenedDDProjects();
			if ((null == ddprojects) || ddprojects.isEmpty()) {
				return icon_p;
			}

			// For the two properties files, the last initialized project's lookup is what remains.
			// For the other names, the first project that yields an element is kept, since that
			// lookup runs only while nde is null.
			for (final IDominoDesignerProject project : ddprojects) {
				if (project.isProjectInitialized()) {
				log.log(Level.INFO, "isProjectInitialized");
					if ((element_p.toString()).equals("metamodel.applicationproperties"))
					{
						r = project.getWebContentFolder().getFile("application.properties");
						if (r == null)
						{
							log.log(Level.INFO, "r is null");
							return icon_p;
						}
						nde = project.getNotesDesignElement(r.getFullPath());
					}else if ((element_p.toString()).equals("metamodel.xspproperties"))
					{
						r = project.getWebContentFolder().getFile("xspdesign.properties");
						if (r == null)
						{
							log.log(Level.INFO, "r is null");
							return icon_p;
						}
						nde = project.getNotesDesignElement(r.getFullPath());
					}

					if (nde == null) {
						nde = DominoResourcesPlugin
						.getSpecialNotesDesignElement(project
								, element_p.toString());	
					}
				}
			}
			
			
		} else if (null != icon_p
				&& element_p instanceof IDesignElement) 
		{
			nde = DominoResourcesPlugin
					.getNotesDesignElement((IDesignElement) element_p);
		}

		if (nde == null) {
				log.log(Level.INFO, "nde is null");
			return icon_p;
		}

		// A resource found through the properties file lookup takes precedence over the element's
		// own resource.
		if (r == null)
		{
			r = nde.getResource();
		}
		
		if (r == null)
		{
				log.log(Level.INFO, "r is null");
			return icon_p;
		}
		
		final Ciao ciao = Ciao.forResource(r, false);
		// getNoteIsWatched fills this NoteStatus, and getStateImage reads it to choose the
		// overlay.
		final NoteStatus ns = new NoteStatus();
		if ((null != ciao) && ciao.isManaged() && ciao.getNoteIsWatched(nde, ns)) {
			// createImage allocates a new SWT image. It is disposed only when the same note gets a
			// newer overlay.
			final Image image = new DecorationOverlayIcon(icon_p, Activator.getDefault()
					.getStateImage(ns), IDecoration.BOTTOM_RIGHT).createImage();

			synchronized (imageMap) {
				final Image prior = imageMap.get(r);
				if (null != prior) {
					prior.dispose();
				}

				imageMap.put(r, image);
			}

			return image;
		}

		// The checks below only log which condition failed. The icon is returned unchanged in
		// every case.
		if (null == ciao) {
			log.log(Level.INFO, "ciao is null");
			return icon_p;
		}
		if (!ciao.isManaged()) {
			log.log(Level.INFO, "ciao is not managed");
			return icon_p;
		}
		if (!ciao.getNoteIsWatched(nde, ns)) {
			log.log(Level.INFO, "note is not watched");
		}

		return icon_p;
	}

	/**
	 * Dispose of the images we allocated.
	 */
	public static void dispose() {
		synchronized (imageMap) {
			for (final Image each : imageMap.values()) {
				each.dispose();
			}
			imageMap.clear();
		}
	}
}
