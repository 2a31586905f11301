package com.quavilor.designer.configurator;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.quavilor.designer.common.TestDesigner;

import java.io.File;

/**
 * The sample databases of a TestNotes copy as a configurator search sees them.
 */
public final class TestProjects {
	/**
	 * A find-all search of both sample databases for the text.
	 */
	public static StarContext context(File data, String text) {
		StarContext context = new StarContext();
		context.projects = new DesignerProject[] { TestDesigner.project(data, "apps/hr.nsf"), TestDesigner.project(data, "apps/sales.nsf") };
		context.servers = new String[] { "", "" };
		context.dbNames = new String[] { "apps/hr.nsf", "apps/sales.nsf" };
		context.replicaIDs = new String[] { "85257A1B:00A1B2C3", "85257A1B:0053C4F2" };
		context.searchText = text;
		context.findAll = true;
		context.mode = 2;
		return context;
	}

	private TestProjects() {
	}
}
