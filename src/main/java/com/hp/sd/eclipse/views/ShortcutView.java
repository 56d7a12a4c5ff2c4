/*
 * Shows a bar of named shortcut groups whose items open entity data views, launch files, open a
 * browser view for URLs, or warn about targets that could not be resolved. Each group's shortcuts
 * are kept twice: as OutlookBar items for display, and as AppShortcut lists in groupItems keyed by
 * the group's AppOID, which is what save writes. init reads the last active entity id from the
 * memento, createPartControl builds the bar and restores the user file, and dispose writes the bar
 * back to that file. Clicks go through fireSelectionChangeEvent, which acts on the item's data
 * type and publishes the selection to workbench listeners.
 */
package com.hp.sd.eclipse.views;

import com.hp.ifc.io.AppFile;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAddShortcutDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppNameDialog;
import com.hp.ifc.ui.AppShortcut;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.outlookbar.IPopupMenuProvider;
import com.hp.ifc.ui.widgets.outlookbar.OutlookBar;
import com.hp.ifc.ui.widgets.outlookbar.OutlookBarGroup;
import com.hp.ifc.ui.widgets.outlookbar.OutlookBarItem;
import com.hp.ifc.util.AppDebug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * Provides a shortcut view to data views.
 * 
 */

public class ShortcutView extends SelectionProviderViewPartSupport implements IPartListener {
	public static final String ID = "com.hp.sd.eclipse.views.shortcut";
	/**
	 * Memento key under which saveState stores entityInfoId and init reads it back.
	 */
	private static final String ENTITYINFO_ID_KEY = "entity";
	/**
	 * Named-data key under which each item keeps its own AppShortcut, separate from the item's
	 * plain data, which setItemProperties may replace with a File or URL; rename, replace and
	 * remove find the stored shortcut through this key.
	 */
	private static final String SHORTCUT_KEY = "shortcut";

	/**
	 * Shipped bar in the repository folder; reset copies it over the user file.
	 */
	private static final String DEFAULT_FILE = AppSystem.getRepositoryFolder() + "ShortcutBar.DAT";
	/**
	 * Per-user bar, read by createPartControl and written by dispose.
	 */
	private static final String USER_FILE = AppSystem.getUserFolder() + "ShortcutBar.DAT";

	private OutlookBar outlookBar;

	// Entityinfo ID of active shortcut
	private long entityInfoId = -1;

	// Dummy image for non-entity shortcuts
	private Image dummyImage;

	/**
	 * Shortcuts per group, keyed by the AppOID held as group data, and the only source save reads
	 * items from. restore adds entity shortcuts here even when the role may not view them, so
	 * hidden entries survive a save. Every edit must change both this map and the widget items.
	 */
	private Map<AppOID, List<AppShortcut>> groupItems = new HashMap<AppOID, List<AppShortcut>>();

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// The listener is removed and the bar is written to the user file each time the view
		// closes.
		getSite().getWorkbenchWindow().getPartService().removePartListener(this);
		saveToDisk(USER_FILE);
		super.dispose();
	}

	/**
	 * @see com.hp.sd.eclipse.views.SelectionProviderViewPartSupport#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		outlookBar = new OutlookBar(parent, SWT.NONE);

		// System error icon used for shortcuts whose target resolves to neither a file nor a URL.
		dummyImage = outlookBar.getDisplay().getSystemImage(SWT.ICON_ERROR);

		// Popup menus and file dropping are installed only when the role may define shortcuts;
		// otherwise the bar only reacts to clicks.
		if (AppUIManager.getSession().getRoleInfo().defineShortcutsAllowed()) {
			outlookBar.setPopupMenuProvider(new IPopupMenuProvider() {

				/**
				 * Returns the popup menu on the background of the bar.
				 * 
				 * @see com.hp.ifc.ui.widgets.outlookbar.IPopupMenuProvider#getMenu()
				 */
				public Menu getMenu() {
					// Menus are rebuilt on every request, so role checks and item types are read
					// fresh each time.
					MenuManager mgr = new MenuManager();
					fillBarMenu(mgr);
					return mgr.createContextMenu(outlookBar);
				}

				/**
				 * Returns the popup menu on a group of a bar.
				 * 
				 * @see com.hp.ifc.ui.widgets.outlookbar.IPopupMenuProvider#getMenu(com.hp.ifc.ui.widgets.outlookbar.OutlookBarGroup)
				 */
				public Menu getMenu(OutlookBarGroup group) {
					MenuManager mgr = new MenuManager();
					fillGroupMenu(group, mgr);
					return mgr.createContextMenu(group.getControl());
				}

				/**
				 * Returns the popup menu on a grop element.
				 * 
				 * @see com.hp.ifc.ui.widgets.outlookbar.IPopupMenuProvider#getMenu(com.hp.ifc.ui.widgets.outlookbar.OutlookBarItem)
				 */
				public Menu getMenu(OutlookBarItem item) {
					MenuManager mgr = new MenuManager();
					fillItemMenu(item, mgr);
					return mgr.createContextMenu(item.getControl());
				}
			});

			addDragDropTarget(outlookBar);
		}

		outlookBar.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// The clicked item's data, an entity, File, URL or AppShortcut, is passed on with
				// showView true, so the matching view is also opened.
				fireSelectionChangeEvent(e.data, true);
			}
		});

		// Registers this part as the selection provider so the setSelection calls in
		// fireSelectionChangeEvent reach other views.
		getSite().setSelectionProvider(this);
		setPartName(AppUIManager.getLabelProvider().getLabelText(4787208205L));
		setTitleImage(AppUIManager.getImageProvider().getImage("Workflow", 16));

		// Restoring must come before the emulated selection below, since only restore or
		// loadDefaultShortcuts set an active item.
		restoreFromDisk(USER_FILE);

		// Emulate a selection to set up the properties view
		if (outlookBar.getActiveItem() != null) {
			// showView false publishes the selection without opening a view or changing
			// entityInfoId.
			fireSelectionChangeEvent(outlookBar.getActiveItem().getData(), false);
		}
		getSite().getWorkbenchWindow().getPartService().addPartListener(this);
	}

	/**
	 * A dropped regular file becomes a shortcut in the active group. A dropped directory becomes a
	 * new group named after it, with one shortcut per regular file directly inside it;
	 * subdirectories are skipped. The group is created only on the first such file, so a directory
	 * with no files adds no group. Example: dropping folder docs holding a.txt and sub/ adds group
	 * docs with the single shortcut a.txt.
	 */
	public void addDragDropTarget(Control control) {
		DropTarget target = new DropTarget(control, DND.DROP_MOVE);
		target.setTransfer(new Transfer[] { FileTransfer.getInstance() });

		target.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				String[] sourcePaths = (String[]) event.data;
				File file;
				for (String path : sourcePaths) {
					file = new File(path);
					if (file.isFile()) {
						addShortcut(outlookBar.getActiveGroup(), file.getName(), file, null);
					} else if (file.isDirectory()) {
						OutlookBarGroup obg = null;
						File[] directoryFiles = file.listFiles();
						for (File directoryFile : directoryFiles) {
							if (directoryFile.isFile()) {
								if (obg == null) {
									obg = addGroup(file.getName());
								}
								addShortcut(obg, directoryFile.getName(), directoryFile, null);
							}
						}
					}
				}
				// Reporting a copy rather than a move tells the drag source not to delete the
				// dropped originals.
				event.detail = DND.DROP_COPY;
			}

		});

		target.setDropTargetEffect(new DropTargetEffect(control) {

			// A drop is refused while no group is active.
			public void dragEnter(DropTargetEvent event) {
				if (outlookBar.getActiveGroup() != null) {
					event.detail = DND.DROP_MOVE;
				} else {
					event.detail = DND.DROP_NONE;
				}
			}

			public void dragLeave(DropTargetEvent event) {
			}
		});
	}

	public void load(IAppDataStream f) {
		restore(f);
	}

	/**
	 * Reads the layout save writes: a version int, two ints and a boolean that are skipped, the
	 * active group id, the group count, and for each group its name, OID, item count and items
	 * (label, image name, path, type). A version below 1 leaves the bar empty.
	 */
	private void restore(IAppDataStream f) {
		// Only the widgets are cleared; lists in groupItems are replaced per OID by the put below.
		outlookBar.clearGroups();

		int version = f.readInt();

		if (version >= 1) {

			f.readInt(); // shortcut list version
			f.readInt(); // entity list version
			f.readBoolean(); // viewer button flag
			long activeGroupId = f.readLong();

			OutlookBarGroup activeGroup = null;
			OutlookBarItem activeItem = null;

			int groupCount = f.readInt();

			for (int g = 0; g < groupCount; g++) {
				String groupName = f.readString();
				AppOID oid = AppStreamer.readOID(f);

				OutlookBarGroup outlookBarGroup = outlookBar.addGroup(groupName);
				outlookBarGroup.setData(oid);
				// The active group is matched by OID value against the saved id.
				if (oid.longValue() == activeGroupId) {
					activeGroup = outlookBarGroup;
				}
				int itemCount = f.readInt();

				List<AppShortcut> shortcutList = new ArrayList<AppShortcut>();

				for (int i = 0; i < itemCount; i++) {
					String label = f.readString();
					f.readString(); // image name
					String pathId = f.readString();
					int type = f.readInt();

					AppShortcut shortcut;

					// Type 0 is an entity whose path holds its id as text. Every other code is
					// kept as a path string, and setItemProperties later resolves it to a URL or
					// file.
					if (type == 0) { // Entity
						AppOID entityInfoId = new AppOID(pathId);
						AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entityInfoId);
						IAppViewInfo[] dataViews = AppUIManager.getDataViewManager().getViews(entityInfo);

						// Only show entity if it is accessible
						boolean viewable = ((dataViews != null) && (dataViews.length > 0) && (AppUIManager.getSession()
								.getRoleInfo().viewAllowed(entityInfo)));

						// The shortcut is created and listed even when the entity is not viewable,
						// so it is written back on save.
						shortcut = new AppShortcut(entityInfo.getText(), entityInfo);

						if (viewable) {
							Image image = AppUIManager.getImageProvider().getImage(entityInfo, 32);

							OutlookBarItem item = outlookBarGroup.addItem(entityInfo.getText(), image, entityInfo);
							setItemProperties(item, shortcut);
							// Only an entity item can become active on restore, chosen by the id
							// read from the memento in init.
							if (entityInfoId.longValue() == this.entityInfoId) {
								activeItem = item;
							}
						}
					} else {
						// Non-entity items keep their saved label; entity items take their text
						// from the entity info and ignore the label.
						OutlookBarItem item = outlookBarGroup.addItem(label, dummyImage, pathId);
						shortcut = new AppShortcut(label, pathId);
						setItemProperties(item, shortcut);
					}
					// store appShotcut in list
					shortcutList.add(shortcut);
				}

				groupItems.put(oid, shortcutList);
			}

			if (activeGroup != null) {
				outlookBar.setActiveGroup(activeGroup);
			}
			if (activeItem != null) {
				outlookBar.setActiveItem(activeItem);
			}
		}

		// Re-lays out the bar and all its children after the groups were rebuilt.
		outlookBar.layout(true, true);
	}

	/**
	 * Writes the layout restore reads: major version 1, two list versions, a flag, the active
	 * group's OID value or -1, the group count, then per group the label, OID as a long, item
	 * count and items. The label is written twice, once in the icon slot.
	 */
	public void save(IAppDataStream f) {
		int major = 1;

		f.writeInt(major);
		f.writeInt(100); // shortcut version
		f.writeInt(1); // entity list version
		f.writeBoolean(true); // show viewing form
		OutlookBarGroup activeGroup = outlookBar.getActiveGroup();
		if (activeGroup == null) {
			f.writeLong(-1L);
		} else {
			// Group data is the AppOID set by restore or addGroup.
			f.writeLong(((AppOID) activeGroup.getData()).longValue()); // active Group
		}

		OutlookBarGroup[] outlookGroups = outlookBar.getGroups();
		if (outlookGroups == null) {
			f.writeInt(-1); // there are no groups
		} else {
			f.writeInt(outlookGroups.length); // number of groups

			for (int g = 0; g < outlookGroups.length; g++) {
				f.writeString(outlookGroups[g].getText()); // label
				AppOID oid = (AppOID) outlookGroups[g].getData();
				f.writeLong(oid.longValue());

				// Items come from groupItems, not from the widget, so entity shortcuts hidden by
				// role are saved too.
				List appShortcutList = (List) groupItems.get(oid);
				if (appShortcutList == null) {
					// there was no list
					f.writeInt(-1); // number of items
				} else {
					f.writeInt(appShortcutList.size()); // number of items

					for (int i = 0; i < appShortcutList.size(); i++) {
						f.writeString(((AppShortcut) appShortcutList.get(i)).text); // label
						f.writeString(((AppShortcut) appShortcutList.get(i)).text); // icon

						Object data = ((AppShortcut) appShortcutList.get(i)).data;

						if (data instanceof AppEntityInfo) {
							// Entities are stored by id text, which restore turns back into an
							// AppOID.
							f.writeString((((AppEntityInfo) data).getID()).toString()); // path
						} else {
							f.writeString(data.toString()); // path
						}

						// Type codes: 0 entity, 1 File, 2 URL, 5 anything else. Shortcuts read
						// from disk hold their path as a String, so they are written back with 5
						// even when setItemProperties showed them as a URL or file.
						if (data instanceof AppEntityInfo) {
							f.writeInt(0);
						} else if (data instanceof File) {
							f.writeInt(1);
						} else if (data instanceof URL) {
							f.writeInt(2);
						} else {
							f.writeInt(5);
						}
					}
				}
			}
		}
	}

	public String getExtension() {
		return ".DAT";
	}

	/**
	 * Any Throwable while writing is shown in an error box titled with the file name; the stream
	 * is closed in every case once opened.
	 */
	public void saveToDisk(String filename) {
		IAppDataStream f = null;
		AppFile file;

		try {
			file = AppFile.create(filename);
			f = file.getWriter();
			save(f);
		} catch (Throwable e) {
			AppMessageBox.showError(filename, e);
		} finally {
			if (f != null) {
				f.close();
			}
		}
	}

	/**
	 * If the named file is missing and is not the default file, reset first copies the default
	 * into the user folder, then the named file is read. A read error is logged; for a non-default
	 * file the user is asked, and on confirmation the bar is reset and this method runs again.
	 * Other exceptions are swallowed.
	 */
	public void restoreFromDisk(String filename) {
		AppFile f = null;

		try {
			// Try to open the selected shortbar, if it exists
			if (!AppFile.exists(filename) && !DEFAULT_FILE.equalsIgnoreCase(filename)) {
				// Reset the shortcut bar. This will not overwrite a user version, as it is the case at installation
				reset();
			}

			try {
				f = AppFile.openRead(filename);

				// If the file cannot be read, the bar is left as it was.
				if (f.canRead()) {
					restore(f.getReader());
				}
			} catch (Exception e) { // Some error has occured, user's shortcut bar has been corrupted
				AppDebug.printStackTrace(e);

				// Close the corrupted user shortcut bar
				if (f != null) {
					f.close();
				}

				// Failures on the default file are only logged, never retried.
				if (!DEFAULT_FILE.equalsIgnoreCase(filename)
						&& (AppMessageBox.showConfirm(4787208205L, 4787208202L, new Object[0]) == 3)) {
					reset();
					// Try to restore user bar again, hoping the reset worked or the exception
					// will break the loop…
					restoreFromDisk(filename);
				}
			} finally {
				if (f != null) {
					f.close();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the default file to the user bar path built as in USER_FILE. It does not reload the
	 * bar; callers restore afterwards. mkdir creates only the last folder level.
	 */
	private void reset() {
		try {
			File defaultFile = new File(DEFAULT_FILE);
			// Check if resources exist
			if (defaultFile.exists()) {
				// Check if user folder exists, create if necessary
				new File(AppSystem.getUserFolder()).mkdir();
				copyFile(defaultFile, new File(AppSystem.getUserFolder() + "ShortcutBar.DAT"));
			} else {
				// The default file is missing, so nothing is copied.
				AppMessageBox.showError(DEFAULT_FILE, AppMsg.create(4787208208L));
			}
		} catch (Exception e) {
			AppMessageBox.showError(DEFAULT_FILE, e);
		}
	}

	/**
	 * Copies a file, opening it as necessary
	 * 
	 * @param in
	 *            Input file to read data from
	 * @param out
	 *            Output file to write data to
	 * 
	 */
	private static void copyFile(File in, File out) {
		// Copies in 512-byte chunks until read returns -1. IOExceptions are discarded, so a
		// partial or failed copy is not reported. The two streams are closed in separate try
		// blocks, so a failing close on one still lets the other close.
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;

		try {
			FileInputStream fis = new FileInputStream(in);
			FileOutputStream fos = new FileOutputStream(out);

			final int BUFFER_SIZE = 512;
			int count;
			byte[] buffer = new byte[BUFFER_SIZE];

			inStream = new BufferedInputStream(fis);
			outStream = new BufferedOutputStream(fos);

			while ((count = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, count);
			}
			outStream.flush();
		} catch (IOException e) {
			// Copy errors are ignored
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * After confirmation the default file is copied over the user file, and the bar is rebuilt
	 * from the default file itself. Passing DEFAULT_FILE skips the retry branch in
	 * restoreFromDisk.
	 */
	private void resetShortcutBar() {
		if (AppMessageBox.showConfirm(4787208205L, 4787208211L, new Object[0]) == 3) {
			reset();
			restoreFromDisk(DEFAULT_FILE);
		}
	}

	/**
	 * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);

		// On a first open there is no memento and entityInfoId stays -1.
		if (memento == null) {
			return;
		}

		String s = memento.getString(ENTITYINFO_ID_KEY);

		try {
			// A missing key gives null, and Long.parseLong throws NumberFormatException on null as
			// on bad text, so either case keeps -1.
			entityInfoId = Long.parseLong(s);
		} catch (NumberFormatException exc) {
		}
	}

	/**
	 * @see org.eclipse.ui.IViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento) {
		super.saveState(memento);

		memento.putString(ENTITYINFO_ID_KEY, Long.toString(entityInfoId));
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
		outlookBar.setFocus();
	}

	/**
	 * Acts by data type. An AppShortcut means an unresolved target: it shows a warning and
	 * publishes no selection. A File is opened with the program the system associates with it,
	 * also without selection. A URL opens the browser view when showView is set. An entity opens
	 * the data view when showView is set; if it is already the current entity, the method returns
	 * before republishing the selection, otherwise it records the id. Example: clicking entity 42
	 * twice sets the id to 42 and publishes on the first click, and only shows the view on the
	 * second.
	 */
	void fireSelectionChangeEvent(Object data, boolean showView) {
		if (data instanceof AppShortcut) {
			AppMessageBox.showWarning(((AppShortcut) data).text, "This shortcut is of an unknown type");
		} else if (data instanceof File) {
			Program.launch(((File) data).getPath());
		} else {
			if (data instanceof URL) {
				if (showView) {
					// Show compatible webviewer
					showView("com.hp.sd.eclipse.views.browser");
				}
			} else if (data instanceof AppEntityInfo) {
				// Make sure this is shown
				AppEntityInfo info = (AppEntityInfo) data;

				if (showView) {
					showView("com.hp.sd.eclipse.views.data");

					if (entityInfoId == info.getID().longValue()) {
						return;
					}

					entityInfoId = info.getID().longValue();
				}
			}

			// With showView false, entityInfoId is left alone and the selection is always
			// published.
			super.setSelection(new StructuredSelection(new Object[] { data }));
		}
	}

	/**
	 * The group's data must be an AppOID with a list already in groupItems, as addGroup and
	 * restore provide. The shortcut is appended before the item is built. The image argument is
	 * used only for entities; when null, the entity's 32-pixel image is used.
	 */
	private OutlookBarItem addShortcut(OutlookBarGroup group, String label, Object object, Image image) {
		// Add shortcut to list of shortcuts
		AppOID oid = (AppOID) group.getData();
		List<AppShortcut> shortcutList = groupItems.get(oid);
		AppShortcut appShortcut = new AppShortcut(label, object);
		shortcutList.add(appShortcut);

		OutlookBarItem item;

		if (object instanceof AppEntityInfo) {
			AppEntityInfo entityInfo = (AppEntityInfo) object;

			if (image == null) {
				image = AppUIManager.getImageProvider().getImage(entityInfo, 32);
			}

			item = group.addItem(label, image, entityInfo);
		} else {
			item = group.addItem(label, dummyImage, object);
		}

		// May replace the item's data with a File or URL and set its image.
		setItemProperties(item, appShortcut);

		return item;
	}

	/**
	 * Fills a menu with the bar commands
	 */
	private void fillBarMenu(IMenuManager mgr) {
		// Creating groups needs the group-definition right; the reset action is always offered.
		if (AppUIManager.getSession().getRoleInfo().defineShortcutGroupAllowed()) {
			mgr.add(new MyAction(1000113L, true) {
				public void run() {
					addGroup(null);
				}
			});
			mgr.add(new Separator());
		}

		mgr.add(new MyAction(1000046L) {
			public void run() {
				resetShortcutBar();
			}
		});
	}

	/**
	 * Fills a menu with group commands
	 */
	private void fillGroupMenu(final OutlookBarGroup group, IMenuManager manager) {
		// Group add, remove and rename need the group-definition right; adding a shortcut and
		// resetting are always offered.
		if (AppUIManager.getSession().getRoleInfo().defineShortcutGroupAllowed()) {
			manager.add(new MyAction(1000113L, true) {
				public void run() {
					addGroup(null);
				}
			});
			manager.add(new MyAction(1000112L) {
				public void run() {
					removeGroup(group);
				}
			});
			manager.add(new MyAction(1000114L, true) {
				public void run() {
					renameGroup(group);
				}
			});
			manager.add(new Separator());
		}

		manager.add(new MyAction(1000003L, true) {
			public void run() {
				addShortcut(group);
			}
		});
		manager.add(new Separator());
		manager.add(new MyAction(1000046L) {
			public void run() {
				resetShortcutBar();
			}
		});

	}

	/**
	 * Fills a menu with the item commands.
	 */
	private void fillItemMenu(final OutlookBarItem item, IMenuManager manager) {
		// Rename and properties are offered only for non-entity items; entity items can only be
		// removed.
		boolean addRemand = !(item.getData() instanceof AppEntityInfo);

		if (addRemand) {
			manager.add(new MyAction(1000025L, true) {
				public void run() {
					renameShortcut(item);
				}
			});
		}

		manager.add(new MyAction(1000028L) {
			public void run() {
				removeShortcut(item);
			}
		});

		if (addRemand) {
			manager.add(new Separator());
			manager.add(new MyAction(1000085L, true) {
				public void run() {
					itemProperties(item);
				}
			});
		}
	}

	private void setItemProperties(OutlookBarItem item, AppShortcut appShortcut) {

		item.setText(appShortcut.text);

		item.setData(SHORTCUT_KEY, appShortcut);

		// Resolve string targets to a URL or, failing that, an existing file
		if (appShortcut.data instanceof String) {
			String s = (String) appShortcut.data;
			try {
				String surl;
				if (s.startsWith("www.")) {
					surl = "http://" + s;
				} else {
					surl = s;
				}
				URL u = new URL(surl);
				appShortcut = new AppShortcut(appShortcut.text, u);
			} catch (MalformedURLException e) { // That wasn't an URL, maybe a filename
				File file = new File(s);

				if (file.exists() && file.isFile()) {
					appShortcut = new AppShortcut(appShortcut.text, file);
				}
			}
		}
		if (!(appShortcut.data instanceof AppEntityInfo)) {

			if (appShortcut.data instanceof File) {
				File file = (File) appShortcut.data;

				// The extension keeps its dot, so "report.pdf" gives ".pdf"; a name without a dot
				// is passed whole.
				String fileExtension = file.getName();
				int extensionNameIndex = fileExtension.lastIndexOf('.');

				if (extensionNameIndex != -1) {
					fileExtension = fileExtension.substring(extensionNameIndex);
				}

				item.setImage(AppUIManager.getImageProvider().getImageByExtension(fileExtension, 32));
				// replace the data with the file instead of the appShortcut
				item.setData(file);
			} else if (appShortcut.data instanceof URL) {
				item.setImage(AppUIManager.getImageProvider().getImageByExtension(".htm", 32));

				item.setData(appShortcut.data);
				
			} else {
				// The item's data becomes the AppShortcut itself, which fireSelectionChangeEvent
				// answers with a warning and itemProperties reads as a String target.
				item.setData(appShortcut);
				item.setImage(dummyImage);
			}
		}
	}

	/**
	 * Opens a dialog to add a new shortcut.
	 */
	private void addShortcut(OutlookBarGroup group) {
		// The shortcut from the dialog goes through the same path as a drop, so its target is
		// resolved by setItemProperties.
		AppAddShortcutDialog dlg = new AppAddShortcutDialog(getSite().getShell());

		if (Window.OK == dlg.open()) {
			AppShortcut appShortcut = dlg.getShortcut();
			addShortcut(group, appShortcut.text, appShortcut.data, null);
		}
	}

	/**
	 * Adds the default shortcuts to the shortcut bar.
	 */
	private void loadDefaultShortcuts() {
		// Builds one group per category of EntityGroupDefinitions; each entry maps an entity id to
		// an optional image name. Entities the role may not view are skipped. The item whose
		// entity matches entityInfoId becomes the active item in the active group.
		outlookBar.clearGroups();
		AppRoleInfo role = AppUIManager.getSession().getRoleInfo();
		Iterator<String> ig = EntityGroupDefinitions.getEntityGroupDefinitions().keySet().iterator();

		while (ig.hasNext()) {
			String category = ig.next();
			OutlookBarGroup group = outlookBar.addGroup(category);
			Iterator<Map.Entry<Long, String>> igl = EntityGroupDefinitions
					.getEntityGroupDefinitions().get(category).entrySet().iterator();

			while (igl.hasNext()) {
				Map.Entry<Long, String> me = igl.next();
				AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(me.getKey().longValue());

				if (!role.viewAllowed(entityInfo)) {
					continue; // Skip unallowed entities
				}

				Image image = null;

				if (me.getValue() != null) {
					image = AppUIManager.getImageProvider().getImage(me.getValue(), 32);
				}

				OutlookBarItem item = addShortcut(group, entityInfo.getText(), entityInfo, image);

				if (entityInfo.getID().longValue() == entityInfoId) {
					outlookBar.setActiveGroup(group);
					outlookBar.setActiveItem(item);
				}
			}
		}
		outlookBar.layout(true, true);
	}

	/**
	 * Adds a group to the shortcut bar.
	 * 
	 * @param label
	 *            if no label is passed, opens a dialog to get a label for the group
	 */
	private OutlookBarGroup addGroup(String label) {
		// With a null label a name dialog is shown, and cancelling returns null with nothing
		// added. Each new group gets a fresh OID and an empty list in groupItems, which
		// addShortcut relies on. The drop handler passes the directory name, so no dialog appears
		// there.
		OutlookBarGroup newGroup = null;
		if (label == null) {
			AppNameDialog dlg = new AppNameDialog(getSite().getShell(), "");

			if (Window.OK == dlg.open()) {
				label = dlg.getName();
				newGroup = outlookBar.addGroup(label);
				newGroup.setData(AppOIDFactory.create());

				// list for appShortcuts in a new group
				List<AppShortcut> newAppShortcutList = new ArrayList<AppShortcut>();
				groupItems.put((AppOID) newGroup.getData(), newAppShortcutList);
			}
		} else {
			newGroup = outlookBar.addGroup(label);
			newGroup.setData(AppOIDFactory.create());

			// list for appShortcuts in a new group
			List<AppShortcut> newAppShortcutList = new ArrayList<AppShortcut>();
			groupItems.put((AppOID) newGroup.getData(), newAppShortcutList);
		}
		// return Outlookbargroup which has been added.
		return newGroup;
	}

	/**
	 * Remove a group from the shortcut bar
	 * 
	 * @param group
	 */
	private void removeGroup(OutlookBarGroup group) {
		// After confirmation the group is taken off the bar; save writes only the groups still on
		// it.
		if (AppMessageBox.showConfirm(group.getText(), 4787208217L, new Object[0]) == 3) {
			outlookBar.removeGroup(group);
		}
	}

	/**
	 * Renames a group from the shortcut bar
	 */
	private void renameGroup(OutlookBarGroup group) {
		// Only the widget text changes; save reads group labels from the widget, so the new name
		// is kept.
		AppNameDialog dlg = new AppNameDialog(getSite().getShell(), group.getText());

		if (Window.OK == dlg.open()) {
			group.setText(dlg.getName());
		}
	}

	/**
	 * Renames shortcut
	 */
	private void renameShortcut(OutlookBarItem item) {
		// Keeps the old target and changes only the label.
		AppNameDialog dlg = new AppNameDialog(getSite().getShell(), item.getText());

		if (Window.OK == dlg.open()) {
			AppShortcut oldShortcut = (AppShortcut) item.getData(SHORTCUT_KEY);
			replaceShortcut(item, new AppShortcut(dlg.getName(), oldShortcut.data));
		}
	}

	/**
	 * Replaces the stored shortcut of an item and updates the item
	 */
	private void replaceShortcut(OutlookBarItem item, AppShortcut newShortcut) {
		// The old shortcut is found with indexOf on the value under SHORTCUT_KEY and replaced at
		// the same position, so save order is kept. setItemProperties then updates text, key,
		// image and data.
		List<AppShortcut> shortcutList = groupItems.get((AppOID) item.getParent().getData());
		shortcutList.set(shortcutList.indexOf(item.getData(SHORTCUT_KEY)), newShortcut);
		setItemProperties(item, newShortcut);
	}

	/**
	 * Removes a shortcut
	 * 
	 * @param item
	 */
	private void removeShortcut(OutlookBarItem item) {
		// After confirmation the shortcut is removed from the group's list, then the item from the
		// widget.
		if (AppMessageBox.showConfirm(item.getText(), 4787208220L, new Object[0]) == 3) {
			AppOID oid = (AppOID) item.getParent().getData();
			// remove shortcut from shotcut list
			List<AppShortcut> shortcutList = groupItems.get(oid);
			AppShortcut oldShortcut = (AppShortcut) (item.getData(SHORTCUT_KEY));
			shortcutList.remove(oldShortcut);

			item.getParent().removeItem(item);
		}
	}

	/**
	 * Opens the properties dialog of a shortcut item.
	 */
	private void itemProperties(OutlookBarItem item) {
		// The editable target comes from the item's data: a URL as text, a File as its absolute
		// path, otherwise the String inside the unresolved AppShortcut. The edited result goes
		// through replaceShortcut, so the new target is resolved again.
		String target;

		if (item.getData() instanceof URL) {
			target = ((URL) item.getData()).toString();
		} else if (item.getData() instanceof File) {
			target = ((File) item.getData()).getAbsolutePath();
		} else {
			target = (String) ((AppShortcut) item.getData()).data;
		}

		AppAddShortcutDialog.PropertiesDialog dlg = new AppAddShortcutDialog.PropertiesDialog(getSite().getShell(),
				item.getText(), target);

		if (Window.OK == dlg.open()) {
			replaceShortcut(item, new AppShortcut(dlg.getName(), dlg.getTarget()));
		}
	}

	/**
	 * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partActivated(IWorkbenchPart part) {
		// Only this view's own activation matters here.
		if (part != this) {
			return;
		}
		// Disable admin console
		AppUIManager.getDataViewManager().setAdminConsole(false);

		// Reactivate DataView with currently selected item
		if ((outlookBar.getActiveItem() != null) && (outlookBar.getActiveItem().getData() instanceof AppEntityInfo)) {
			// Clearing the id means the next click on the same entity does not take the early
			// return in fireSelectionChangeEvent, so its selection is published again.
			entityInfoId = -1;
			fireSelectionChangeEvent(outlookBar.getActiveItem().getData(), false);
		}
	}

	/**
	 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	/**
	 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partClosed(IWorkbenchPart part) {
	}

	/**
	 * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partDeactivated(IWorkbenchPart part) {
	}

	/**
	 * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partOpened(IWorkbenchPart part) {
	}

	/**
	 * Action whose text comes from the label provider, with "..." appended when dots is set.
	 */
	private static class MyAction extends Action {
		public MyAction(long resId) {
			this(resId, false);
		}

		public MyAction(long resId, boolean dots) {
			String s = AppUIManager.getLabelProvider().getLabelText(resId);
			if (dots) {
				s += "...";
			}
			setText(s);
		}
	}
}
