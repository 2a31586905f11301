/*
 * Copies native modules and other files out of an Eclipse Update Manager feature into the client's
 * program and data directories, and registers the modules in notes.ini. initialize runs first: on
 * install it checks the client version, then finds notes.ini and reads the data and program
 * directories from it, and it cancels the shared monitor on any problem. completeConfigure and
 * completeUnconfigure read install.properties, merged with common.properties, whose numbered keys
 * such as hook.1 and hook.2 list the files in each category. They then copy or delete those files
 * and add or remove the matching notes.ini entries. notes.ini is re-read before every edit and
 * backed up once before the first write after initialize.
 */
package com.quavilor.designer.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.update.core.BaseInstallHandler;
import org.eclipse.update.core.ContentReference;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentConsumer;
import org.eclipse.update.core.IInstallHandlerEntry;
import org.eclipse.update.core.InstallMonitor;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class InstallHandler extends BaseInstallHandler {
	
	/**
	 * Named after the package; initialize raises its level to ALL so the info and entering/exiting
	 * records below pass the logger's own level check.
	 */
	private static final Logger LOGGER = Logger.getLogger(InstallHandler.class.getPackage().getName()); //$NON-NLS-1$
	
	/**
	 * Directory that should hold nnotes.dll and the native modules, taken from the NotesProgram
	 * entry or found by searching upward from the install location.
	 */
	private File notesProgramDir;
	/**
	 * Data directory from the Directory entry of notes.ini; data files and the docs folder are
	 * copied under it.
	 */
	private File notesDataDir;
	/**
	 * notes.ini as returned by QuavilorUtil.findNotesIni; every settings read, write and backup
	 * goes through this file.
	 */
	private File notesIniFile;

	/**
	 * Used to know whether we've made our one-time backup of notes.ini
	 */
	private boolean iniBackedUp;
	
	/**
	 * Checks run in a fixed order: version (install only), notes.ini location and existence, a
	 * readable notes.ini, the Directory entry, then the program directory; the first failure ends
	 * the method.
	 */
	@Override
	public void initialize(int type, IFeature feature, IInstallHandlerEntry handlerEntry,
			InstallMonitor monitor) throws CoreException {
		super.initialize(type, feature, handlerEntry, monitor);
		// The Update Manager gives configure and unconfigure no monitor
		if(null==monitor) {
			// Setting both the local and the inherited field lets later callbacks such as
			// completeConfigure call monitor methods without a null check.
			monitor = this.monitor = new InstallMonitor(new NullProgressMonitor());
		}

		LOGGER.setLevel(Level.ALL);
		LOGGER.entering("InstallHandler", "initialize"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Cleared on each initialize so checkAndPerformBackup makes one backup per initialize.
		this.iniBackedUp = false;
		
		// First, verify that the client version is compatible.
		// We only need to do this on installation
		if(HANDLER_ACTION_INSTALL==type && !verifyVersion()) {
			LOGGER.warning("Installation aborted; reason=verifyVersion"); //$NON-NLS-1$
			monitor.setCanceled(true);
			return;
		}
		
		// On any early return below, the Notes directory fields stay unset, and the cancelled
		// monitor keeps the later callbacks from reading them.
		this.notesIniFile = QuavilorUtil.findNotesIni();
		// A null result means no location could be found, while a non-existent file means a path
		// was found but is missing; each gets its own dialog.
		if(null==this.notesIniFile) {
			doDialog(Messages.InstallHandler_0);
			LOGGER.warning("Installation aborted; reason=findNotesIni"); //$NON-NLS-1$
			monitor.setCanceled(true);
			return;
		} else if(!this.notesIniFile.exists()) {
			doDialog(NLS.bind(Messages.InstallHandler_1, this.notesIniFile));
			LOGGER.warning("Installation aborted; reason=noNotesIniFile"); //$NON-NLS-1$
			monitor.setCanceled(true);
			return;
		}
		
		LOGGER.info("Using notes.ini: " + this.notesIniFile.getAbsolutePath()); //$NON-NLS-1$
		
		final SimpleIniFile currentIni;
		try {
			currentIni = loadNotesIni();
		} catch (IOException e) {
			doDialog(NLS.bind(Messages.InstallHandler_3, this.notesIniFile, e.toString()));
			LOGGER.log(Level.WARNING, "Installation aborted; reason=loadNotesIni exception", e); //$NON-NLS-1$
			monitor.setCanceled(true);
			return;
		}
		
		// The Directory entry is required, and an empty value is treated the same as a missing
		// one.
		String directory = currentIni.get("Directory"); //$NON-NLS-1$
		if(null==directory || directory.isEmpty()) {
			doDialog(NLS.bind(Messages.InstallHandler_6, this.notesIniFile));
			LOGGER.warning("Installation aborted; reason=directory"); //$NON-NLS-1$
			monitor.setCanceled(true);
			return;
		} else {
			this.notesDataDir = new File(directory);
			if(!this.notesDataDir.exists()) {
				doDialog(NLS.bind(Messages.InstallHandler_7, this.notesDataDir));
				LOGGER.warning("Installation aborted; reason=noNotesDataDir"); //$NON-NLS-1$
				monitor.setCanceled(true);
				return;
			}
		}
			
		LOGGER.info("Using data directory: " + this.notesDataDir.getAbsolutePath()); //$NON-NLS-1$
		
		// Identify the program directory
		String programPath = currentIni.get("NotesProgram"); //$NON-NLS-1$
		// A missing or empty NotesProgram entry falls back to findNotesProgram, which returns null
		// when no parent directory holds nnotes.dll.
		if(null==programPath || programPath.isEmpty()) {
			// Check relative to where we are
			this.notesProgramDir = findNotesProgram();
		} else {
			this.notesProgramDir = new File(programPath);
		}
		
		if(null==this.notesProgramDir || !this.notesProgramDir.exists()) {
			// The message depends on where the path came from: without NotesProgram the search
			// failed, so the dialog names notes.ini; otherwise it names the configured directory
			// that does not exist.
			if(null==programPath || programPath.isEmpty()) {
				doDialog(NLS.bind(Messages.InstallHandler_10, this.notesIniFile));
				LOGGER.warning("Installation aborted; reason=notesProgram"); //$NON-NLS-1$
			} else {
				doDialog(NLS.bind(Messages.InstallHandler_11, this.notesProgramDir));
				LOGGER.warning("Installation aborted; reason=noNotesPrograms"); //$NON-NLS-1$
			}
			
			monitor.setCanceled(true);
			return;
		}
		LOGGER.info("Using program directory: " + this.notesProgramDir.getAbsolutePath()); //$NON-NLS-1$
		
		LOGGER.exiting("InstallHandler", "initialize"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void completeInstall(IFeatureContentConsumer consumer) throws CoreException {
		super.completeInstall(consumer);
		LOGGER.entering("InstallHandler", "completeInstall"); //$NON-NLS-1$ //$NON-NLS-2$
		
		LOGGER.exiting("InstallHandler", "completeInstall"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Only logs; a failed install returns early without the exiting record.
	 */
	@Override
	public void installCompleted(boolean success) throws CoreException {
		super.installCompleted(success);
		
		LOGGER.entering("InstallHandler", "installCompleted"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(!success) {
			LOGGER.info("Success returned false"); //$NON-NLS-1$
			
			return;
		}
		
		LOGGER.info("Success returned true"); //$NON-NLS-1$
		
		LOGGER.exiting("InstallHandler", "installCompleted"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Does nothing once the monitor is cancelled or install.properties can't be read, because
	 * getInstallProperties then returns null.
	 */
	@Override
	public void completeConfigure() throws CoreException {
		super.completeConfigure();
		
		LOGGER.entering("InstallHandler", "completeConfigure"); //$NON-NLS-1$ //$NON-NLS-2$
		
		this.monitor.setTaskName(NLS.bind(Messages.InstallHandler_24, this.feature.getLabel()));
		
		Properties installProperties = getInstallProperties();
		if(null==installProperties) {
			return;
		}
		
		boolean success = true;
		
		// Native modules are copied first, and notes.ini is edited only after all three categories
		// copied. The && chain stops at the first failed copy. On failure the matching notes.ini
		// entries are removed instead, and no other file is copied.
		if(doCopy(installProperties, "hook", this.notesProgramDir) && doCopy(installProperties, "extmgr", this.notesProgramDir)
				&& doCopy(installProperties, "addinmenu", this.notesProgramDir)) { //$NON-NLS-1$
			// Modify notes.ini
			success = addIniFor(installProperties, "hook", "NSF_HOOKS") //$NON-NLS-1$ //$NON-NLS-2$
					&& addIniFor(installProperties, "extmgr", "EXTMGR_ADDINS") //$NON-NLS-1$ //$NON-NLS-2$
					&& addIniFor(installProperties, "addinmenu", "AddinMenus"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Remove the notes.ini items after a partial failure
			success = false;
			// All three categories are cleared, even when only a later copy failed, so notes.ini
			// lists none of this feature's modules after a failed copy.
			removeIniFor(installProperties, "hook", "NSF_HOOKS"); //$NON-NLS-1$ //$NON-NLS-2$
			removeIniFor(installProperties, "extmgr", "EXTMGR_ADDINS"); //$NON-NLS-1$ //$NON-NLS-2$
			removeIniFor(installProperties, "addinmenu", "AddinMenus"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if(success) {
			// Program, data and doc files are copied only after notes.ini was updated. Docs go
			// into a "Quavilor Docs" folder under the data directory, which doCopy creates when
			// needed.
			if(doCopy(installProperties, "program", this.notesProgramDir) && doCopy(installProperties, "data",  //$NON-NLS-1$ //$NON-NLS-2$
					this.notesDataDir) && doCopy(installProperties, "doc", new File(this.notesDataDir, "Quavilor Docs"))) { //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				success = false;
			}
		}
		
		LOGGER.exiting("InstallHandler", "completeConfigure"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Unlike completeConfigure, the notes.ini entries are removed first, and every file category
	 * is then processed whatever happened before, since the results of doRemove are not checked.
	 */
	@Override
	public void completeUnconfigure() throws CoreException {
		super.completeUnconfigure();
		
		LOGGER.entering("InstallHandler", "completeUnconfigure"); //$NON-NLS-1$ //$NON-NLS-2$
		
		this.monitor.setTaskName(NLS.bind(Messages.InstallHandler_44, this.feature.getLabel()));
		
		Properties installProperties = getInstallProperties();
		if(null==installProperties) {
			return;
		}
		
		// Regardless, remove the notes.ini bits
		for(int i = 1; installProperties.containsKey("hook." + i); i++) { //$NON-NLS-1$
			// Keys are read from index 1 up to the first missing one, so with hook.1, hook.2 and
			// hook.4 only the first two are handled.
			String hookName = installProperties.getProperty("hook." + i); //$NON-NLS-1$
			removeNotesSetting("NSF_HOOKS", QuavilorUtil.stripOsModuleName(hookName)); //$NON-NLS-1$
		}
		for(int i = 1; installProperties.containsKey("extmgr." + i); i++) { //$NON-NLS-1$
			String extName = installProperties.getProperty("extmgr." + i); //$NON-NLS-1$
			removeNotesSetting("EXTMGR_ADDINS", QuavilorUtil.stripOsModuleName(extName)); //$NON-NLS-1$
		}
		for(int i = 1; installProperties.containsKey("addinmenu." + i); i++) { //$NON-NLS-1$
			String extName = installProperties.getProperty("addinmenu." + i); //$NON-NLS-1$
			removeNotesSetting("AddinMenus", QuavilorUtil.stripOsModuleName(extName)); //$NON-NLS-1$
		}
		
		
		// Files are deleted only after notes.ini no longer lists the modules.
		doRemove(installProperties, "hook", this.notesProgramDir); //$NON-NLS-1$
		doRemove(installProperties, "extmgr", this.notesProgramDir); //$NON-NLS-1$
		doRemove(installProperties, "addinmenu", this.notesProgramDir); //$NON-NLS-1$
		doRemove(installProperties, "program", this.notesProgramDir); //$NON-NLS-1$
		doRemove(installProperties, "data", this.notesDataDir); //$NON-NLS-1$
		doRemove(installProperties, "doc",  //$NON-NLS-1$
				new File(this.notesDataDir, "Quavilor Docs")); //$NON-NLS-1$
		
		LOGGER.exiting("InstallHandler", "completeUnconfigure"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Only sets the task name for the uninstall.
	 */
	@Override
	public void uninstallInitiated() throws CoreException {
		super.uninstallInitiated();
		
		LOGGER.entering("InstallHandler", "uninstallInitiated"); //$NON-NLS-1$ //$NON-NLS-2$
		
		this.monitor.setTaskName(NLS.bind(Messages.InstallHandler_13, this.feature.getLabel()));
		
		LOGGER.exiting("InstallHandler", "uninstallInitiated"); //$NON-NLS-1$ //$NON-NLS-2$
	}	
	
	/**
	 * Reads Bundle-Version from the client bundle's manifest headers. A missing bundle or header,
	 * or a version starting with 8.5.0, asks the user a yes/no question and returns the answer;
	 * any other version returns true with no dialog.
	 */
	private boolean verifyVersion() {
		String clientVersion = null;
		Bundle b = Platform.getBundle("com.ibm.notes.client"); //$NON-NLS-1$
		if(null!=b) {
			Object vobj = b.getHeaders().get(Constants.BUNDLE_VERSION);
			if(null!=vobj) {
				clientVersion = vobj.toString();
				LOGGER.info("Located client version: " + clientVersion); //$NON-NLS-1$
			}
		}
		
		final String msg;
		if(null==clientVersion) {
			msg = Messages.InstallHandler_51;
		} else if(clientVersion.startsWith("8.5.0")) { //$NON-NLS-1$
			msg = NLS.bind(Messages.InstallHandler_53, clientVersion);
		} else {
			msg = null;
		}
		
		if(null!=msg) {
			// A one-element array carries the answer out of the anonymous Runnable, which can only
			// capture final locals; syncExec blocks until the dialog closes, so the value is set
			// before it is read.
			final boolean[] answer = new boolean[1];
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					answer[0] = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.InstallHandler_55, msg);
				}
			});
			return answer[0];
		} else {
			return true;
		}
	}
	
	/**
	 * Shows an information dialog on the UI thread and blocks until it is dismissed; the title is
	 * the label and version, such as "label v1.0.0".
	 */
	private void doDialog(final String msg) {
		VersionedIdentifier ident = this.feature.getVersionedIdentifier();
		final String title = MessageFormat.format("{0} v{1}", this.feature.getLabel(), ident.getVersion().toString()); //$NON-NLS-1$
		
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, msg);
			}
		});
	}
	
	/**
	 * Looks in the site's features folder for an unpacked directory named id_version, then for
	 * id_version.jar, and returns the feature's own URL if neither exists locally. Returns null
	 * only when the feature has no URL.
	 */
	private URL getFeatureLocation(IFeature feature) throws IOException {
		URL url = feature.getURL();
		if(null==url) {
			return null;
		}
		// Go ahead and check if the file is available on the site
		URL siteUrl = feature.getSite().getURL();
		URL featuresUrl = new URL(siteUrl, "features"); //$NON-NLS-1$
		
		String featureFileName = feature.getVersionedIdentifier().getIdentifier() + '_' + feature.getVersionedIdentifier().getVersion();
		
		File featuresDir = new File(featuresUrl.getFile(), featureFileName);
		if(featuresDir.exists()) {
			return featuresDir.toURI().toURL();
		}
		
		File featuresJar = new File(featuresUrl.getFile(), featureFileName + ".jar"); //$NON-NLS-1$
		if(featuresJar.exists()) {
			return featuresJar.toURI().toURL();
		}
		
		return url;
	}
	
	/**
	 * Linear search of the feature's entry content references by exact identifier; returns null
	 * when none match or the list is empty.
	 */
	private ContentReference findContent(String fileName) throws CoreException {
		ContentReference[] entries = this.feature.getFeatureContentProvider().getFeatureEntryContentReferences(this.monitor);
		if(null==entries || 0==entries.length) {
			return null;
		}

		for(ContentReference ref : entries) {
			if(ref.getIdentifier().equals(fileName)) {
				return ref;
			}
		}
		return null;
	}
	
	/**
	 * The caller owns and closes the returned stream. Null is returned, after a dialog, when the
	 * feature location or the jar entry can't be found.
	 */
	private InputStream getFeatureResource(IFeature feature, String fileName) throws IOException {
		// Resources are kept per platform, so for example on 32-bit Windows install.properties is
		// looked up as os/win32x86/install.properties.
		String osKey = "os/" + Platform.getOS() + Platform.getOSArch() + "/" + fileName; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// A CoreException from the content provider is ignored, and the lookup falls through
			// to the feature jar or directory.
			ContentReference ref = findContent(osKey);
			if(null!=ref) {
				LOGGER.info("Located feature resource: " + osKey); //$NON-NLS-1$
				return ref.getInputStream();
			}
		} catch(CoreException e) {
			// Carry on
		}

		URL featureLoc = getFeatureLocation(feature);
		if(null==featureLoc) {
			LOGGER.severe("Could not identify feature location"); //$NON-NLS-1$
			doDialog(Messages.InstallHandler_2);
			return null;
		}
		
		if(featureLoc.toExternalForm().endsWith(".jar")) { //$NON-NLS-1$
			// The JarInputStream itself is returned positioned at the matching entry, so reading
			// it yields only that entry's bytes.
			JarInputStream is = new JarInputStream(featureLoc.openStream());
			JarEntry entry = is.getNextJarEntry();
			while(null!=entry) {
				if(entry.getName().equals(osKey)) {
					break;
				}
				entry = is.getNextJarEntry();
			}
			
			if(null==entry) {
				LOGGER.severe("Could not locate item: " + featureLoc.toExternalForm() + '@' + osKey); //$NON-NLS-1$
				QuavilorUtil.close(is);
				doDialog(NLS.bind(Messages.InstallHandler_64, osKey));
				return null;
			}
			
			return is;
		} else {
			// For an unpacked feature the path is resolved against the feature URL; a missing file
			// shows up as an IOException from openStream.
			return new URL(featureLoc, osKey).openStream();
		}
	}
	
	/**
	 * Walks from the platform install location up through each parent until one contains
	 * nnotes.dll, and returns null once the filesystem root has been passed.
	 */
	private File findNotesProgram() {
		URL u = Platform.getInstallLocation().getURL();
		File fLoc = new File(u.getFile());
		LOGGER.info("Scanning for notes program from: " + fLoc.getAbsolutePath()); //$NON-NLS-1$
		
		File notes = new File(fLoc, "nnotes.dll"); //$NON-NLS-1$
		while(!notes.exists()) {
			fLoc = fLoc.getParentFile();
			if(null==fLoc) {
				return null;
			}
			notes = new File(fLoc, "nnotes.dll"); //$NON-NLS-1$
		}
		
		LOGGER.info("Found nnotes.dll in: " + fLoc.getAbsolutePath()); //$NON-NLS-1$
		return fLoc;
	}
	
	/**
	 * Module names go through stripOsModuleName before matching, as in addIniFor, so both add and
	 * remove compare the same form.
	 */
	private void removeIniFor(Properties featureProperties, String cat, String notesIniKey) {
		for(int i = 1; featureProperties.containsKey(cat + '.' + i); i++) {
			String item = QuavilorUtil.stripOsModuleName(featureProperties.getProperty(cat + '.' + i));
			removeNotesSetting(notesIniKey, item);
		}
	}
	
	/**
	 * Stops at the first failed write, shows a dialog and cancels the monitor; entries already
	 * added stay in notes.ini.
	 */
	private boolean addIniFor(Properties featureProperties, String cat, String notesIniKey) {
		boolean success = true;
		for(int i = 1; featureProperties.containsKey(cat + '.' + i); i++) {
			String extName = featureProperties.getProperty(cat + '.' + i);
			try {
				updateNotesSetting(notesIniKey, QuavilorUtil.stripOsModuleName(extName));
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, "Failed to set " + notesIniKey + " with " + extName, e); //$NON-NLS-1$
				doDialog(NLS.bind(Messages.InstallHandler_71, new Object[] { extName, this.notesIniFile, e.toString() }));
				success = false;
				this.monitor.setCanceled(true);
				break;
			}
		}
		return success;
	}
	
	/**
	 * Removes every comma-separated entry matching toRemove from the key's value. notes.ini is
	 * reloaded on each call so earlier edits are kept. Errors only show a dialog, so uninstall
	 * continues.
	 */
	private void removeNotesSetting(String key, String toRemove) {
		this.monitor.subTask(NLS.bind(Messages.InstallHandler_73, key));
		
		try {
			SimpleIniFile loaded = loadNotesIni();
			String currentValue = loaded.get(key);
			if(null==currentValue || 0==currentValue.length()) {
				// Then it doesn't need to be removed
				LOGGER.info("No need to remove " + toRemove + " from " + key + ", key not present"); //$NON-NLS-1$
				return;
			}
			
			// For example "a,b,x" with toRemove matching "x" under isSameModuleName becomes "a,b".
			List<String> parts = new ArrayList<String>(Arrays.asList(currentValue.split(","))); //$NON-NLS-1$
			boolean modified = false;
			for(Iterator<String> i = parts.iterator(); i.hasNext(); ) {
				if(QuavilorUtil.isSameModuleName(toRemove, i.next())) {
					i.remove();
					modified = true;
				}
			}
			
			// The file is written only when an entry was dropped, so a no-op removal also makes no
			// backup.
			if(modified) {
				checkAndPerformBackup();
				String newValue = QuavilorUtil.join(parts, ","); //$NON-NLS-1$
				LOGGER.info("Setting " + key + " to " + newValue); //$NON-NLS-1$
				loaded.set(key, newValue);
				loaded.writeTo(this.notesIniFile);
			} else {
				LOGGER.info("Item " + key + '=' + currentValue + " not modified; " + toRemove + " not found."); //$NON-NLS-1$
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Could not update " + key + " with " + toRemove, e); //$NON-NLS-1$ //$NON-NLS-2$
			doDialog(NLS.bind(Messages.InstallHandler_77, new Object[] { toRemove, key, e.toString() }));
		}
	}
	
	/**
	 * Appends toSet to the comma-separated value unless an entry already matches: EXTMGR_ADDINS=a
	 * with toSet b becomes "a,b", while toSet a writes nothing. A missing or empty key gets toSet
	 * alone, and IO errors propagate to addIniFor.
	 */
	private void updateNotesSetting(String key, String toSet) throws IOException {
		this.monitor.subTask(NLS.bind(Messages.InstallHandler_4, key));
		
		final SimpleIniFile notesIni = loadNotesIni();

		String currentValue = notesIni.get(key);
		String newValue;
		if(null==currentValue || 0==currentValue.length()) {
			newValue = toSet;
		} else {
			for(String module : currentValue.split(",")) { //$NON-NLS-1$
				if(QuavilorUtil.isSameModuleName(toSet, module)) {
					LOGGER.info("Item " + key + '=' + currentValue + " not modified; " + toSet + " already present."); //$NON-NLS-1$
					return;
				}
			}
			newValue = currentValue + ',' + toSet;
		}
		
		// Back up notes.ini before the first write
		checkAndPerformBackup();
		LOGGER.info("Setting " + key + " to " + newValue); //$NON-NLS-1$
		notesIni.set(key, newValue);
		notesIni.writeTo(this.notesIniFile);
	}
	
	/**
	 * Deletes rootDir/item for each numbered key and skips missing files; the first file that
	 * can't be deleted stops the loop with a dialog and false. Directories are not removed.
	 */
	private boolean doRemove(Properties installProperties, String key, File rootDir) {
		for(int i = 1; installProperties.containsKey(key + '.' + i); i++) {
			String item = installProperties.getProperty(key + '.' + i);
			File targetFile = new File(rootDir, item);

			this.monitor.subTask(NLS.bind(Messages.InstallHandler_86, targetFile));
			if(targetFile.exists()) {
				LOGGER.info("Removing: " + targetFile.getAbsolutePath()); //$NON-NLS-1$
				if(!targetFile.delete()) {
					LOGGER.severe("Could not remove: " + targetFile.getAbsolutePath()); //$NON-NLS-1$
					doDialog(NLS.bind(Messages.InstallHandler_87, targetFile));
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Creates rootDir only when the category has at least one entry, then writes each file from
	 * the platform-specific feature resource. A missing resource or an IO error shows a dialog and
	 * returns false, leaving the files already copied in that category in place.
	 */
	private boolean doCopy(Properties installProperties, String key, File rootDir) {
		if(!installProperties.containsKey(key + ".1")) { //$NON-NLS-1$
			// No need to create the directory if we have no files to write
			
		} else if(!rootDir.exists()) {
			if(!rootDir.mkdirs()) {
				LOGGER.severe("Could not create directory: " + rootDir.getAbsolutePath()); //$NON-NLS-1$
				doDialog(NLS.bind(Messages.InstallHandler_90, rootDir));
				return false;
			}
		}

		for(int i = 1; installProperties.containsKey(key + '.' + i); i++) {
			final String item = installProperties.getProperty(key + '.' + i);
			final File targetFile = new File(rootDir, item);
			LOGGER.info("Copying " + item + " to " + targetFile.getAbsolutePath()); //$NON-NLS-1$
			InputStream is = null;
			OutputStream os = null;
			try {
				is = getFeatureResource(this.feature, item);
				if(null==is) {
					doDialog(NLS.bind(Messages.InstallHandler_94, item));
					return false;
				}
				// FileOutputStream truncates an existing target, so a reinstall overwrites the
				// previous file.
				os = new FileOutputStream(targetFile);
				
				this.monitor.subTask(NLS.bind(Messages.InstallHandler_96, targetFile));
				copy(is, os);
			} catch(IOException e) {
				LOGGER.log(Level.SEVERE, "Could not copy to " + targetFile.getAbsolutePath(), e); //$NON-NLS-1$
				doDialog(NLS.bind(Messages.InstallHandler_97, targetFile, (null==e.getMessage() ? e.toString() : e.getMessage())));
				return false;
			} finally {
				QuavilorUtil.close(is);
				QuavilorUtil.close(os);
			}
		}
		return true;
	}
	
	/**
	 * The destination is deleted first so the copy starts from an empty file. Both files are closed
	 * afterwards.
	 */
	private static void copy(File source, File dest) throws IOException {
		dest.delete();
		InputStream is = new FileInputStream(source);
		OutputStream os = null;
		try {
			os = new FileOutputStream(dest);
			copy(is, os);
		} finally {
			QuavilorUtil.close(is);
			QuavilorUtil.close(os);
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream os) throws IOException {
		byte[] bytes = new byte[1024];
		int i = 0;
		while ((i = in.read(bytes)) != -1) {
			os.write(bytes, 0, i);
		}
	}
	
	/**
	 * Merges common.properties into install.properties; a clashing common key is renumbered to the
	 * next free index in its category, so with hook.1 and hook.2 already present, a common hook.1
	 * becomes hook.3. Returns null when the monitor is cancelled or install.properties is missing.
	 */
	private Properties getInstallProperties() {
		if(this.monitor.isCanceled()) {
			return null;
		}
		Properties featureProperties = getFeatureProperties();
		if(null==featureProperties) {
			return null;
		}
		
		// Load the shared properties, if available:
		Properties commonProperties = getCommonProperties();
		
		// Copy in the common properties
		for(Object o : commonProperties.keySet()) {
			String key = o.toString();
			String category = key.substring(0, key.indexOf('.'));
			int idx = Integer.valueOf(key.substring(key.indexOf('.')+1));
			while(featureProperties.containsKey(key)) {
				idx++;
				key = category + '.' + idx;
			}
			featureProperties.put(key, commonProperties.get(o));
		}
		
		return featureProperties;
	}
	
	private Properties getCommonProperties() {
		InputStream is = null;
		try {
			is = getFeatureResource(this.feature, "common.properties"); //$NON-NLS-1$
			// An IOException or no stream here yields an empty set, so common.properties is optional.
			Properties properties = new Properties();
			if(null!=is) {
				properties.load(is);
			}
			return properties;
		} catch(IOException e) {
			return new Properties();
		} finally {
			QuavilorUtil.close(is);
		}
	}
	
	/**
	 * A missing stream is turned into an IOException so both cases share one dialog and cancel the
	 * monitor, which makes later getInstallProperties calls return null.
	 */
	private Properties getFeatureProperties() {
		InputStream is = null;
		try {
			is = getFeatureResource(this.feature, "install.properties"); //$NON-NLS-1$
			if(null==is) {
				throw new IOException("No install.properties"); //$NON-NLS-1$
			}
			Properties properties = new Properties();
			properties.load(is);
			return properties;
		} catch(IOException e) {
			LOGGER.log(Level.SEVERE, "Could not locate feature properties", e); //$NON-NLS-1$
			doDialog(Messages.InstallHandler_103);
			this.monitor.setCanceled(true);
			return null;
		} finally {
			QuavilorUtil.close(is);
		}
	}
	
	/**
	 * The copy next to notes.ini has a fixed name and is overwritten each time, while the
	 * configuration-area copy's name holds the time in yyyyMMdd_HHmmss form plus the feature id
	 * and version, so each backup is kept.
	 */
	private void checkAndPerformBackup() {
		if(this.iniBackedUp) {
			// We've already done it this session
			return;
		}
		
		VersionedIdentifier ident = this.feature.getVersionedIdentifier();
		final Calendar cal = Calendar.getInstance();
		final String backupName = MessageFormat.format("notes_ini_{2,date,yyyyMMdd_HHmmss}_{0}_{1}.tsbak", ident.getIdentifier(), ident.getVersion(), cal.getTime()); //$NON-NLS-1$
		try {
			// Backup twice - once next to notes.ini, and once in the Equinox config area
			File backupFile = new File(this.notesIniFile.getParentFile(), "notes_ini.tsback"); //$NON-NLS-1$
			copy(this.notesIniFile, backupFile);
			File eclipseBackupFile = new File(new File(Platform.getConfigurationLocation().getURL().toURI()), backupName);
			
			copy(this.notesIniFile, eclipseBackupFile);
			
			LOGGER.info("Backed up notes.ini to:" + eclipseBackupFile.getAbsolutePath()); //$NON-NLS-1$
		} catch(IOException e) {
			LOGGER.log(Level.WARNING, "Exception during notes.ini backup", e); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			// The configuration location can't be resolved, so only the backup next to notes.ini
			// is made
			LOGGER.log(Level.WARNING, "No notes.ini backup in the configuration area", e); //$NON-NLS-1$
		}
		
		
		// Set even when a copy failed, so a failing backup is not retried on later writes.
		this.iniBackedUp = true;
	}
	
	/**
	 * Each call opens a fresh stream on notes.ini, so the result reflects edits written by earlier
	 * calls.
	 */
	private SimpleIniFile loadNotesIni() throws IOException {
		LOGGER.info("Loading settings from: " + this.notesIniFile);
		return new SimpleIniFile(new FileInputStream(this.notesIniFile));
	}
}
