package com.quavilor.designer.configurator.search;

import com.ibm.designer.domino.ide.resources.metamodel.MetaModelRegistry;
import com.ibm.designer.prj.resources.commons.IDesignTimeModelController;
import com.ibm.designer.prj.resources.commons.IMetaModelCategory;
import com.ibm.designer.prj.resources.commons.IMetaModelDescriptor;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Label and icon provider for the result tree. It owns every Image it creates and frees them all
 * in dispose.
 */
public class SearchResultLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	// Store references to images to dispose them
	private Map<String,Image> m_imageCache = new HashMap<String,Image>();
	
	/**
	 * Plain text is taken from the styled text so both views show the same string.
	 */
	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}

	public StyledString getStyledText(Object element) {
		// Special case: form model name
		if (element instanceof SearchResult.DesignType) {
			SearchResult.DesignType typ = (SearchResult.DesignType)element;
			// A type with no model gets a fixed label. If the category lookup fails, the code
			// falls through to toString, which gives the type name.
			if (null == typ.model) {
				return new StyledString("Other Design Element"); //$NON-NLS-1$
			}
			IMetaModelCategory category = MetaModelRegistry.getInstance().lookupCategory(typ.model);
			if (null != category) {
				return new StyledString(category.getName());
			}
		}
		
		// Special case: note name, match occurrences
		else if (element instanceof SearchResult.DesignNote) {
			SearchResult.DesignNote note = (SearchResult.DesignNote)element;
			StyledString text = new StyledString(note.title);
			if (1 < note.matchCount) {
				// MessageFormat formats the number for the locale, for example 1234 as "1,234" in
				// English, giving "Main ( 1,234 matches)" with the leading space.
				String count = MessageFormat.format(" ({0} matches)", note.matchCount); //$NON-NLS-1$
				text.append(count, StyledString.COUNTER_STYLER);
			}
			return text;
		}
		
		// Default: string value
		return new StyledString(element.toString());
	}
	
	public Image getImage(Object element) {
		// For the form type, use the embedded category image
		if (element instanceof SearchResult.DesignType) {
			SearchResult.DesignType typ = (SearchResult.DesignType)element;
			if (null == typ.model) {
				return super.getImage(element);
			}
			// Get the cached image
			Image img = m_imageCache.get(typ.model);
			// Cache keys are the model for type icons, the model plus "_child" for note icons, and
			// "__dbIcon" for databases, so they never collide.
			if (null != img) {
				return img;
			}
			
			IMetaModelCategory category = MetaModelRegistry.getInstance().lookupCategory(typ.model);
			if (null != category) {
				ImageDescriptor d = category.getImageDescriptor();
				if (null != d) {
					Image displayImg = d.createImage();
					m_imageCache.put(typ.model, displayImg);
					return displayImg;
				}
			}	
		}
		
		// For the note, get the icon from the design controller
		else if (element instanceof SearchResult.DesignNote) {
			SearchResult.DesignNote note = (SearchResult.DesignNote)element;
			if (null == note.type || null == note.type.model) {
				return super.getImage(element);
			}
			Image img = m_imageCache.get(note.type.model + "_child"); //$NON-NLS-1$
			if (null != img) {
				return img;
			}
			IMetaModelDescriptor metaModelDescriptor = MetaModelRegistry.getInstance().lookupModel(note.type.model);
			if (null != metaModelDescriptor) {
				IDesignTimeModelController dtmController = metaModelDescriptor.getDesignTimeModelController();
				try {
					// A NullPointerException here is caught and the default image is used instead.
					ImageDescriptor d = dtmController.getImageDescriptor(null);
					if (null != d) {
						Image displayImg = d.createImage();
						m_imageCache.put(note.type.model + "_child", displayImg); //$NON-NLS-1$
						return displayImg;
					}
				}
				// Some elements don't return an object, blowing the underlying code
				catch (NullPointerException ex) {
					// Fall through to the default image
				}
			}
		}
		
		// For databases, load the embedded image to use an "actual" icon 
		else if (element instanceof SearchResult.Project) {
			Image img = m_imageCache.get("__dbIcon"); //$NON-NLS-1$
			if (null == img) {
				// Load the image file resource
				ImageDescriptor d = ImageDescriptor.createFromFile(this.getClass(), "/icons/dbIcon.png"); //$NON-NLS-1$
				if (null != d) {
					img = d.createImage();
					m_imageCache.put("__dbIcon", img); //$NON-NLS-1$
				}
			}
			if (null != img) {
				return img;
			}
		}

		// Fall through to the default image for unknown types
		return super.getImage(element);
	}
	
	@Override
	public void dispose() {
		// Frees every image made by createImage; super.getImage images are not in the cache.
		for (Image img: m_imageCache.values()) {
			img.dispose();
		}
		m_imageCache.clear();
		
		super.dispose();
	}
}
