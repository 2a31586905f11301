/*
 * Tests the IDE side of check-out against the sample install: icon overlays drawn through
 * ProxyUtilities and the decorator, the project listener's bookkeeping, the navigator's
 * label-provider proxies, view refreshes after operations, the Properties section, the prompts
 * when a watched element is edited, the copying of common files, deletion of design notes, and the
 * shortcut bar contribution. sales() stubs the mocked activator's getStateImage to record which
 * state was asked for and to return one of three distinct images. Tests can therefore tell by
 * identity which overlay was drawn. MessageDialog is mocked statically wherever a test only checks
 * that a prompt would open.
 */
package com.quavilor.designer.ciao.integration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.navigator.ComponentBookmark;
import com.ibm.designer.domino.navigator.DDNavigator;
import com.ibm.designer.domino.navigator.DDViewer;
import com.ibm.rcp.ui.shortcutset.ShortcutBar;
import com.ibm.workplace.noteswc.editors.NotesEditorContext;
import com.ibm.workplace.noteswc.editors.NotesEditorPart;
import com.quavilor.designer.ciao.Activator;
import com.quavilor.designer.ciao.Ciao;
import com.quavilor.designer.ciao.CiaoFixture;
import com.quavilor.designer.ciao.NoteStatus;
import com.quavilor.designer.ciao.panels.CiaoSection;
import com.quavilor.designer.ciao.ui.decorators.CIAODecorator;
import com.quavilor.designer.common.QuavilorUtil;
import com.quavilor.designer.common.TestDesigner;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Timer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;

/**
 * CIAO! in the IDE: overlays, project life, the Properties section, the edit prompt, the common
 * files and deletion.
 */
public class CiaoIntegrationTest extends CiaoFixture {
	/**
	 * The overlay state (0 version controlled, 1 mine, 2 another's) of each getStateImage call.
	 */
	private final List<Integer> overlays = new ArrayList<Integer>();
	/**
	 * There is one 7x8 image per state, indexed by the value recorded in overlays, so
	 * verifications can tell the three overlays apart by identity.
	 */
	private final ImageDescriptor[] images = new ImageDescriptor[3];

	private DesignerProject sales() throws IOException {
		DesignerProject sales = TestDesigner.project(data, "apps/sales.nsf");
		// This sets up sales.nsf, and the record appended next makes the Order form, note 274,
		// checked out by the current user.
		Ciao.forResource(sales, true);
		checkedOutByAnn(sales, 274, "Rework the totals");
		for (int i = 0; i < images.length; i++) {
			images[i] = ImageDescriptor.createFromImage(new Image(shell.getDisplay(), 7, 8));
		}
		// A status that is mine maps to 1, another user's to 2, and anything else to 0. The image
		// at that index is returned.
		when(plugin.getStateImage(any())).thenAnswer(i -> {
			NoteStatus status = i.getArgument(0);
			overlays.add(status.isMine() ? 1 : status.isAnothers() ? 2 : 0);
			return images[overlays.get(overlays.size() - 1)];
		});
		return sales;
	}

	@Test
	public void overlaysShowTheStateOfWatchedElementsOnly() throws IOException {
		DesignerProject sales = sales(), hr = TestDesigner.project(data, "apps/hr.nsf");
		Ciao.forResource(hr, true);
		Image icon = new Image(shell.getDisplay(), 16, 16);
		Logger log = Logger.getLogger(getClass().getName());
		// Every element of sales.nsf, and even the plain string, gets a new icon. Those that are
		// neither mine nor another's get overlay 0, which gives the order 1, 2, 0, 0.
		for (Object element : new Object[] { note(sales, 274), note(sales, 278), note(sales, 270), "metamodel.icon" }) {
			assertNotSame(icon, ProxyUtilities.imageDecoration(element, icon, log));
		}
		// hr.nsf is not managed, so its icon comes back unchanged and no state is recorded for it.
		assertSame(icon, ProxyUtilities.imageDecoration(note(hr, 310), icon, log));
		assertArrayEquals(new Object[] { 1, 2, 0, 0 }, overlays.toArray());

		CIAODecorator decorator = new CIAODecorator();
		IDecoration decoration = mock(IDecoration.class), none = mock(IDecoration.class);
		decorator.decorate(note(sales, 274).getResource(), decoration);
		decorator.decorate(note(sales, 278).getResource(), decoration);
		decorator.decorate(note(hr, 310).getResource(), none);
		decorator.decorate(sales.getProject(), none);
		verify(decoration).addOverlay(images[1], IDecoration.BOTTOM_RIGHT);
		verify(decoration).addOverlay(images[2], IDecoration.BOTTOM_RIGHT);
		// Neither an unmanaged note nor the project resource itself touches the decoration.
		verifyNoInteractions(none);
	}

	private void replace(String file, String text, String by) throws IOException {
		File f = new File(data, file);
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath())).replace(text, by).getBytes());
	}

	@Test
	public void overlaysOfTheSameNoteIdInTwoDatabasesStayDrawn() throws IOException {
		DesignerProject sales = sales();
		// hr.nsf managed too, its Employee form under the note ID of the Order form of sales.nsf
		replace("apps/hr.nsf/database.properties", "ciao.managed=false", "ciao.managed=true");
		// Note 310 of hr.nsf is renumbered 274, which gives both databases the same note ID.
		replace("apps/hr.nsf/notes.txt", "310 ", "274 ");
		DesignerProject hr = TestDesigner.project(data, "apps/hr.nsf");
		Ciao.forResource(hr, true);
		Image icon = new Image(shell.getDisplay(), 16, 16);
		Logger log = Logger.getLogger(getClass().getName());
		Image order = ProxyUtilities.imageDecoration(note(sales, 274), icon, log);
		assertNotSame(icon, ProxyUtilities.imageDecoration(note(hr, 274), icon, log));
		// Drawing hr's note 274 must leave the image already returned for sales' note 274
		// undisposed.
		assertFalse(order.isDisposed());
	}

	@Test
	public void projectListenerKeepsManagedProjectsOnlyAndReleasesOnCloseAndRefresh() throws IOException {
		DesignerProjectListener listener = new DesignerProjectListener();
		DesignerProject sales = TestDesigner.project(data, "apps/sales.nsf"), hr = TestDesigner.project(data, "apps/hr.nsf");
		// Adding a project keeps it only if it is managed, so hr.nsf gets no instance.
		listener.designerProjectAdded(sales);
		listener.designerProjectAdded(hr);
		assertTrue(Ciao.forResource(sales, false).isManaged());
		assertNull(Ciao.forResource(hr, false));
		listener.designerProjectClosed(sales);
		assertNull(Ciao.forResource(sales, false));
		listener.designerProjectAdded(sales);
		File properties = new File(data, "apps/sales.nsf/database.properties");
		Files.write(properties.toPath(), new String(Files.readAllBytes(properties.toPath())).replace("ciao.managed=true", "ciao.managed=false").getBytes());
		// A refresh rereads the properties, and sales.nsf, now unmanaged, is released.
		listener.designerProjectRefreshed(sales);
		assertNull(Ciao.forResource(sales, false));
	}

	@Test
	public void navigatorTreesKeepOneProxyDecoratorThatDrawsTheOverlays() throws IOException {
		DesignerProject sales = sales();
		// The bookmark's design tree comes with a DecoratingLabelProvider, and the hook swaps its
		// decorator for a proxy.
		TreeViewer tree = new ComponentBookmark(shell, 0, sales).getDesignTreeViewer();
		DecoratingLabelProvider provider = (DecoratingLabelProvider) tree.getLabelProvider();
		NavigatorSyncJob.hookLabelProvider(tree);
		ILabelDecorator proxy = provider.getLabelDecorator();
		// A second hook through the tree-initialized event must not wrap again: both the decorator
		// and the provider stay the same objects.
		new NavigatorSyncJob.DesignTreeListener().designTreeInitialized(tree);
		assertTrue(proxy instanceof ProxyDecorator);
		assertSame(proxy, provider.getLabelDecorator());
		assertSame(provider, tree.getLabelProvider());
		// Clearing the list means only the getImage call below is recorded.
		overlays.clear();
		provider.getImage(note(sales, 274));
		assertArrayEquals(new Object[] { 1 }, overlays.toArray());

		// A tree with a plain label provider gets one proxy however often it is hooked
		TreeViewer plain = new TreeViewer(shell);
		plain.setLabelProvider(new LabelProvider());
		NavigatorSyncJob.hookLabelProvider(plain);
		IBaseLabelProvider proxied = plain.getLabelProvider();
		new NavigatorSyncJob.DesignTreeListener().designTreeInitialized(plain);
		// A tree without a decorating provider has its whole label provider wrapped instead.
		assertTrue(proxied instanceof ProxyLabelProvider);
		assertSame(proxied, plain.getLabelProvider());
	}

	@Test
	public void operationsRefreshTheNavigatorAndTheDecorations() throws IOException {
		DesignerProject sales = sales();
		IWorkbenchPage page = mock(IWorkbenchPage.class);
		DDNavigator navigator = mock(DDNavigator.class);
		DDViewer viewer = mock(DDViewer.class);
		IDecoratorManager decorators = mock(IDecoratorManager.class);
		// The refresh finds the navigator view by its ID on every page of the window, and updates
		// the decorator through the workbench's decorator manager.
		when(window.getPages()).thenReturn(new IWorkbenchPage[] { page });
		when(page.findView("com.ibm.designer.domino.navigator")).thenReturn(navigator);
		when(navigator.getDesignerProjectViewer()).thenReturn(viewer);
		when(workbench.getDecoratorManager()).thenReturn(decorators);
		CiaoListener listener = new CiaoListener();
		Ciao.addCiaoListener(listener);
		Ciao ciao = Ciao.forResource(sales, false);
		try {
			ciao.undoCheckOut(new NotesDesignElement[] { note(sales, 274) });
		} finally {
			// The listener is removed in finally because it is registered through a static method
			// of Ciao and would otherwise outlive the test.
			Ciao.removeCiaoListener(listener);
		}
		verify(viewer).doDesignerProjectRefreshed(sales);
		verify(decorators).update("com.quavilor.designer.ciao.ui.decorator");
		// A session of many operations: each state change still refreshes.
		for (int i = 0; i < 120; i++) {
			listener.itemStateChanged(ciao, null);
		}
		// The undo gave one refresh and the 120 direct calls gave 120 more, which makes 121.
		verify(viewer, times(121)).doDesignerProjectRefreshed(sales);
		// A temporary folder that takes no log file: the views are still refreshed
		String tmp = System.getProperty("java.io.tmpdir");
		// The temporary folder is pointed at a path that does not exist.
		System.setProperty("java.io.tmpdir", new File(data, "missing").getPath());
		try {
			new CiaoListener().itemStateChanged(ciao, null);
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
		verify(viewer, times(122)).doDesignerProjectRefreshed(sales);
	}

	private String[] section(DesignerProject project, int nid) {
		TabbedPropertySheetPage page = mock(TabbedPropertySheetPage.class);
		when(page.getWidgetFactory()).thenReturn(new TabbedPropertySheetWidgetFactory());
		Composite parent = new Composite(shell, 0);
		CiaoSection section = new CiaoSection();
		section.createControls(parent, page);
		section.setInput(mock(IWorkbenchPart.class), new StructuredSelection(note(project, nid)));
		section.refresh();
		List<String> values = new ArrayList<String>();
		Control[] labels = find(parent, Group.class, null).getChildren();
		// The group holds label pairs, and the odd indices are the values: owner, time, a Yes
		// flag, and comment.
		for (int i = 1; i < labels.length; i += 2) {
			values.add(((Label) labels[i]).getText());
		}
		return values.toArray(new String[0]);
	}

	@Test
	public void propertiesSectionShowsTheCheckOut() throws IOException {
		DesignerProject sales = sales();
		// The owner is shown in abbreviated form, without the CN=, OU= and O= labels.
		assertArrayEquals(new String[] { "Ann Lee/Sales/Acme", "2026-01-01 10:00:00", "Yes", "Rework the totals" }, section(sales, 274));
		// A note that is not checked out shows a dash in every field.
		assertArrayEquals(new String[] { "-", "-", "-", "-" }, section(sales, 270));
	}

	/**
	 * Makes the editor dirty; its input adapts to the file (none: null).
	 */
	private static void edit(IEditorPart editor, IResource file) {
		IEditorInput input = mock(IEditorInput.class);
		when(editor.isDirty()).thenReturn(true);
		when(editor.getEditorInput()).thenReturn(input);
		when(input.getAdapter(IResource.class)).thenReturn(file);
		// The listener is called directly with PROP_DIRTY, as if the workbench had fired it.
		new ResourceDirtyListener().propertyChanged(editor, IEditorPart.PROP_DIRTY);
	}

	private void edit(NotesDesignElement note) {
		edit(mock(IEditorPart.class), note.getResource());
	}

	@Test
	public void aNotesEditorNamesItsElementByItsUrl() throws IOException {
		sales();
		NotesEditorPart editor = mock(NotesEditorPart.class);
		when(editor.getContext()).thenReturn(new NotesEditorContext("notes:///apps/sales.nsf/Subforms/Address.subform"));
		try (MockedStatic<MessageDialog> dialogs = mockStatic(MessageDialog.class)) {
			// With no file to adapt to, the element is found from the editor's notes URL. Here
			// that is the Address subform checked out by another user, so the warning shows.
			edit(editor, null);
			dialogs.verify(() -> MessageDialog.openWarning(null, Messages.ResourceDirtyListener_0, Messages.ResourceDirtyListener_1));
		}
	}

	@Test
	public void editingAWatchedElementWarnsAsksOrLetsBe() throws IOException {
		DesignerProject sales = sales();
		try (MockedStatic<MessageDialog> dialogs = mockStatic(MessageDialog.class)) {
			// Every question is answered yes.
			dialogs.when(() -> MessageDialog.openQuestion(any(), anyString(), anyString())).thenReturn(true);
			// Note 278 is another user's, so editing it gives a warning.
			edit(note(sales, 278));
			dialogs.verify(() -> MessageDialog.openWarning(null, Messages.ResourceDirtyListener_0, Messages.ResourceDirtyListener_1));
			// Note 274 is the current user's own, so editing it asks nothing.
			edit(note(sales, 274));
			dialogs.verify(() -> MessageDialog.openQuestion(any(), anyString(), anyString()), never());
			// This handler is queued for the check-out dialog that follows a yes to the question
			// about note 270.
			onShell("CIAO! Check Out - Customer", s -> press(s, "OK"));
			// Note 270 is checked out by nobody, so editing it asks whether to check it out.
			// Answering yes leaves it as the current user's.
			edit(note(sales, 270));
			dialogs.verify(() -> MessageDialog.openQuestion(null, Messages.ResourceDirtyListener_2, Messages.ResourceDirtyListener_3));
			// The single warning over all three edits is the one for note 278.
			dialogs.verify(() -> MessageDialog.openWarning(any(), anyString(), anyString()), times(1));
		}
		assertTrue(Ciao.forResource(sales, false).getNoteStatus(note(sales, 270)).isMine());
	}

	@Test
	public void commonFilesAreCopiedOnceAndExistingOnesKept() throws IOException {
		File docs = new File(data, "Quavilor Docs");
		docs.mkdirs();
		// A file that already exists in the target folder must survive both calls unchanged.
		Files.write(new File(docs, "help.ini").toPath(), "mine".getBytes());
		Bundle bundle = mock(Bundle.class);
		// The mock bundle resolves each resource path against the working directory.
		when(bundle.getResource(anyString())).thenAnswer(i -> new File(i.<String> getArgument(0)).toURI().toURL());
		QuavilorUtil.verifyCommonFiles(bundle);
		QuavilorUtil.verifyCommonFiles(bundle);
		// Two calls make only three fetches, the same number as the files copied, so no file is
		// fetched twice.
		verify(bundle, times(3)).getResource(anyString());
		for (String copied : new String[] { "tmslogs.ntf", "Quavilor Docs/QuavilorHelp.chm", "Quavilor Docs/tsutil.nsf" }) {
			File name = new File(copied);
			assertArrayEquals(Files.readAllBytes(new File("common", name.getName()).toPath()),
					Files.readAllBytes(new File(data, copied).toPath()));
		}
		assertEquals("mine", new String(Files.readAllBytes(new File(docs, "help.ini").toPath())));
	}

	@Test
	public void deleteRemovesNotesFilesAndRecordsThenRefreshes() throws Exception {
		DesignerProject sales = sales();
		Ciao ciao = Ciao.forResource(sales, false);
		NotesDesignElement order = note(sales, 274);
		ciao.delete(new NotesDesignElement[] { order, note(sales, 278) });
		// The refresh is verified with a timeout of up to five seconds rather than checked once
		// right away.
		verify(sales.getProject(), timeout(5000)).refreshLocal(eq(IResource.DEPTH_INFINITE), any());
		String notes = new String(Files.readAllBytes(new File(data, "apps/sales.nsf/notes.txt").toPath()));
		assertFalse(notes, notes.contains("274 ") || notes.contains("278 "));
		assertTrue(notes, notes.startsWith("270 1 Forms/Customer.form\n282 3 Views/All Customers.view\n"));
		assertFalse(new File(data, "apps/sales.nsf/Forms/Order.form").exists());
		assertFalse(new File(data, "apps/sales.nsf/Subforms/Address.subform").exists());
		// Both notes' records are gone and only the header line remains.
		assertEquals("# CIAO! records (ndbciao stand-in): kind|note ID|owner|time|issues|comment\n", ciaoTxt(sales));
		assertFalse(ciao.getNoteIsWatched(order, new NoteStatus()));
	}

	/**
	 * The shortcut bar reads the shortcut sets from an extension registry of the two plugin.xml
	 * files, the Designer stand-in's (the extension point) and CIAO!'s.
	 */
	@Test
	public void theShortcutBarOpensTheAlertOfTheCiaoShortcutSet() throws Exception {
		Object key = new Object();
		// The registry is private to this test, and only holders of key can add to it.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, key, null);
		// Both plugin.xml files are read by paths relative to the working directory.
		registry.addContribution(new FileInputStream("../stubs/designer/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.notes.client"), false, null, null, key);
		registry.addContribution(new FileInputStream("plugin.xml"), ContributorFactorySimple.createContributor(Activator.PLUGIN_ID),
				false, null, null, key);
		List<String> alerts = new ArrayList<String>();
		// The alert is a modal AWT dialog that blocks the selection call, so this timer records
		// and disposes it every 50 ms from the Swing side.
		Timer closer = new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				// Swing's shared owner frame of the parentless dialog may show too: only the dialog
				// is the alert
				if (w instanceof Dialog && w.isShowing()) {
					alerts.add(((Dialog) w).getTitle());
					w.dispose();
				}
			}
		});
		try (MockedStatic<Platform> platform = mockStatic(Platform.class)) {
			platform.when(Platform::getExtensionRegistry).thenReturn(registry);
			// fill builds the toolbar into the shell from the registry's shortcut sets, and item 0
			// is the one pressed below.
			new ShortcutBar().fill(shell);
			closer.start();
			((ToolBar) shell.getChildren()[0]).getItem(0).notifyListeners(SWT.Selection, new Event());
		} finally {
			closer.stop();
		}
		// Exactly one alert must have appeared, and only from that shortcut's handler.
		assertEquals(Arrays.asList("Inside shortcutButton3 handler"), alerts);
	}
}
