package com.ibm.designer.domino.ide.resources.metamodel;

import com.ibm.designer.prj.resources.commons.IMetaModelCategory;
import com.ibm.designer.prj.resources.commons.IMetaModelDescriptor;

/**
 * Stand-in for the Designer metamodel registry: the design categories in navigator order, each
 * with its ID, name, type index (as in notes.txt) and folder in the database.
 */
public class MetaModelRegistry {
	private static final MetaModelRegistry INSTANCE = new MetaModelRegistry();

	private final MetaModel[] models = {
		new MetaModel("metamodel.forms", "Forms", 1, "Forms"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.views", "Views", 3, "Views"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.folders", "Folders", 13, "Folders"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.xpages", "XPages", 36, "XPages"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.customcontrols", "Custom Controls", 41, "CustomControls"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.framesets", "Framesets", 17, "Framesets"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.pages", "Pages", 18, "Pages"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.subforms", "Subforms", 2, "Subforms"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.outlines", "Outlines", 16, "Outlines"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.navigators", "Navigators", 4, "Navigators"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.sharedactions", "Shared Actions", 21, "SharedActions"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.agents", "Agents", 7, "Agents"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.scriptlibraries", "Script Libraries", 11, "ScriptLibraries"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.images", "Images", 19, "Images"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.files", "Files", 30, "Files"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.stylesheets", "Style Sheets", 31, "StyleSheets"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.themes", "Themes", 42, "Themes"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.databasescript", "Database Script", 12, "Code"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.aboutdocument", "About Document", 9, "Resources"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.usingdocument", "Using Document", 10, "Resources"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.icon", "Icon", 6, "Resources"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new MetaModel("metamodel.applicationproperties", "Application Properties", 0, "AppProperties"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	public static MetaModelRegistry getInstance() {
		return INSTANCE;
	}

	public IMetaModelCategory[] getChildren() {
		return models.clone();
	}

	public IMetaModelCategory lookupCategory(String id) {
		return find(id);
	}

	public IMetaModelDescriptor lookupModel(String id) {
		return find(id);
	}

	/**
	 * Stand-in: the category of a note's type index, or null.
	 */
	public MetaModel lookupTypeIndex(int typeIndex) {
		for (MetaModel model : models) {
			if (model.getTypeIndex() == typeIndex) {
				return model;
			}
		}
		return null;
	}

	private MetaModel find(String id) {
		for (MetaModel model : models) {
			if (model.getID().equals(id)) {
				return model;
			}
		}
		return null;
	}

	private MetaModelRegistry() {
	}
}
