/*
 * Builds a panel whose items are settings pages instead of entity rows. getPages collects four
 * built-in pages plus each extension that every cartridge reports. SystemPanelView.refresh turns
 * them into icon list items that carry the page as data. A double click goes through openItems to
 * openPage, which loads a sheet class by reflection and calls its open method. PanelView answers
 * most item, selection and navigation calls of IEntityInfoView with null, empty arrays or no-ops,
 * and TypeInfo ties this view info to SystemPanelView.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAbstractView;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppExtenderInfo;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataObject;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.ui.widgets.list.ListViewer;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The system panel: the pages of the system settings (general, regional,
 * attachment and export settings, and those the cartridges add), shown as
 * icons; opening one opens its property sheet.
 */
public class AppSystemPanelViewInfo extends AppTableViewInfo
{
	public AppSystemPanelViewInfo()
	{
		// Uses one fixed label id, which the protected constructor uses both as the view's OID and
		// as the source of its name.
		this(281478832259075L);
	}

	/**
	 * @param labelId the label of the panel, its id too
	 */
	protected AppSystemPanelViewInfo(long labelId)
	{
		// The entity OID is fixed while the label id doubles as the view OID; the role info comes
		// from the current session, so one must be available at construction.
		super(new AppOID(155814L), new AppOID(labelId), AppUIManager.getSession().getRoleInfo());
		setName(AppUIManager.getLabelText(labelId));
	}

	public int getType()
	{
		return 8;
	}

	public boolean isCustomizable()
	{
		return false;
	}

	/**
	 * @return the pages of the panel
	 */
	protected AppExtenderInfo[] getPages()
	{
		// Built-in pages come first in this order, then cartridge extensions in the order the
		// cartridges and their extension arrays give them; this list order is the icon order
		// refresh shows.
		List<AppExtenderInfo> pages = new ArrayList<AppExtenderInfo>();
		pages.add(new Page(155817L, "General", "com.hp.ifc.ui.cpl.AppGeneralSettingsPropertySheet")); //$NON-NLS-1$ //$NON-NLS-2$
		pages.add(new Page(1000117L, "RegionConfiguration", "com.hp.ifc.ui.cpl.AppRegionalSettingsPropertySheet")); //$NON-NLS-1$ //$NON-NLS-2$
		pages.add(new Page(281479345733635L, "AttachConfiguration", "com.hp.ifc.ui.cpl.AppAttachmentPropertySheet")); //$NON-NLS-1$ //$NON-NLS-2$
		pages.add(new Page(281479476020624L, "ExportSettingsGroup", "com.hp.ifc.ui.cpl.exportConfig.AppACES_PropertySheet")); //$NON-NLS-1$ //$NON-NLS-2$
		IAppCartridge[] cartridges = AppCartridgeManager.getAllCartridges();
		for (int i = 0; i < cartridges.length; i++)
		{
			AppExtenderInfo[] extensions = cartridges[i].getExtensions();
			// A cartridge returning null extensions is skipped by the null check in the loop
			// condition instead of throwing.
			for (int j = 0; extensions != null && j < extensions.length; j++)
				pages.add(extensions[j]);
		}
		// Duplicates are not removed, so a page reported twice appears twice; the list is rebuilt
		// on every call, so cartridge extensions are read anew at each refresh.
		return pages.toArray(new AppExtenderInfo[pages.size()]);
	}

	/**
	 * A page of the panel: a label, an icon and the class of its property
	 * sheet (null: a page without a sheet yet, it opens nothing).
	 */
	protected static class Page extends AppExtenderInfo
	{
		private final long labelId;
		private final String iconName;
		/**
		 * Loaded by openPage with Class.forName; the class needs a public constructor taking a
		 * Shell and a public no-argument open method, otherwise reflection throws there.
		 */
		private final String sheetClassName;

		protected Page(long labelId, String iconName, String sheetClassName)
		{
			this.labelId = labelId;
			this.iconName = iconName;
			this.sheetClassName = sheetClassName;
		}

		public long getLabelID()
		{
			return labelId;
		}

		public String getIconName()
		{
			return iconName;
		}
	}

	/**
	 * Opens the property sheet of the page: the one the page names, else the
	 * class a cartridge's extender info is nested in. A sheet takes the parent
	 * shell in its constructor.
	 */
	static void openPage(Shell shell, AppExtenderInfo page) throws Exception
	{
		Class sheetClass;
		// Page instances find their sheet by name; any other extender info is taken as nested in
		// its sheet class, and a top-level one gives null and opens nothing.
		if (page instanceof Page)
			sheetClass = (((Page) page).sheetClassName == null) ? null : Class.forName(((Page) page).sheetClassName);
		else
			sheetClass = page.getClass().getDeclaringClass();
		if (sheetClass == null)
			return;
		// Reflection errors and exceptions thrown by the sheet propagate, wrapped by reflection
		// where the sheet itself throws; openItems shows them in an error box.
		Object sheet = sheetClass.getConstructor(new Class[] { Shell.class }).newInstance(new Object[] { shell });
		sheetClass.getMethod("open", (Class[]) null).invoke(sheet, (Object[]) null); //$NON-NLS-1$
	}

	/**
	 * A view that lists no items of an entity: it shows infos of its own and
	 * has no selection of items.
	 */
	protected static abstract class PanelView extends AppAbstractView implements IEntityInfoView
	{
		/**
		 * Set after construction; until then getText returns an empty string and
		 * SystemPanelView.refresh shows no pages.
		 */
		private IAppViewInfo viewInfo;

		public PanelView(Composite parent)
		{
			super(parent);
			// FillLayout makes the single child that subclasses create, such as the list view,
			// fill the whole panel.
			setLayout(new FillLayout());
		}

		public IAppViewInfo getViewInfo()
		{
			return viewInfo;
		}

		public void setViewInfo(IAppViewInfo viewInfo)
		{
			this.viewInfo = viewInfo;
		}

		public String getText()
		{
			return (viewInfo == null) ? "" : viewInfo.toString(); //$NON-NLS-1$
		}

		public boolean insertAllowed()
		{
			return false;
		}

		public void load()
		{
			// load and reload both just rebuild through refresh, which the concrete view supplies.
			refresh();
		}

		public void reload()
		{
			refresh();
		}

		public void setEntitySet(IAppEntitySet entitySet)
		{
		}

		public AppEntityInfo getEntityInfo(AppOID id)
		{
			return AppObjectModel.getEntityInfo(id);
		}

		public boolean getOnlyTransferChangesWhenSave()
		{
			return false;
		}

		public void setOnlyTransferChangesWhenSave(boolean flag)
		{
		}

		public boolean getShowContextMenu()
		{
			return false;
		}

		public void setShowContextMenu(boolean show)
		{
		}

		public DataObject getSelectedDataObject()
		{
			return null;
		}

		public AppOID getSelectedID()
		{
			return null;
		}

		public AppOID[] getSelectedItems()
		{
			// Empty arrays instead of null, so callers looping over selection or items simply see
			// zero entries.
			return new AppOID[0];
		}

		public AppOID[] getItems(int mode)
		{
			return new AppOID[0];
		}

		public AppOID getFirstID()
		{
			return null;
		}

		public AppOID getPreviousID()
		{
			return null;
		}

		public AppOID getNextID()
		{
			return null;
		}

		public AppOID getLastID()
		{
			return null;
		}

		public void moveFirst()
		{
		}

		public void moveUp()
		{
		}

		public void moveDown()
		{
		}

		public void moveTo(String text)
		{
		}

		public void moveToID(AppOID id)
		{
		}

		public void selectAll()
		{
		}

		public void newItem()
		{
		}

		public void removeItems(int mode)
		{
		}

		public void openMultipleUpdate(int mode)
		{
		}

		public void editCopy()
		{
		}

		public void editPaste()
		{
		}

		public IAppDataWindow getDataWindow(AppOID id, boolean newItem)
		{
			return null;
		}

		public void entitySetEvent(IAppEntitySet entitySet, int event, Object data)
		{
		}

		public void addSelectionChangedListener(ISelectionChangedListener listener)
		{
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener)
		{
		}
	}

	/**
	 * The pages of the panel as icons; a double click opens the page.
	 */
	protected static class SystemPanelView extends PanelView
	{
		private final AppListView listview;

		public SystemPanelView(Composite parent)
		{
			super(parent);
			listview = new AppListView(this);
			listview.addColumn();
			// The mode argument 0 has no effect, since openItems does not read it.
			listview.addMouseListener(new MouseAdapter()
			{
				public void mouseDoubleClick(MouseEvent me)
				{
					openItems(0);
				}
			});
		}

		public String getImage()
		{
			return "General"; //$NON-NLS-1$
		}

		public void refresh()
		{
			List<AppListView.ListItem> model = new ArrayList<AppListView.ListItem>();
			// If the view info is missing or of another type, the list is shown empty instead of
			// failing.
			AppExtenderInfo[] pages = (getViewInfo() instanceof AppSystemPanelViewInfo)
					? ((AppSystemPanelViewInfo) getViewInfo()).getPages() : new AppExtenderInfo[0];
			for (int i = 0; i < pages.length; i++)
			{
				String text = pages[i].getText();
				// The page text fills both text slots of the item, and the same icon name is
				// looked up at sizes 16 and 32 for small and large icons.
				AppListView.ListItem item = new AppListView.ListItem(text, text,
						AppUIManager.getImageProvider().getImage(pages[i].getIconName(), 16),
						AppUIManager.getImageProvider().getImage(pages[i].getIconName(), 32));
				// The page stored as item data is what openItems reads back to know what to open.
				item.setData(pages[i]);
				model.add(item);
			}
			listview.getDelegate().setModel(model);
			listview.getDelegate().setType(ListViewer.Type.LVS_ICON);
			// Example: with no cartridge extensions the model holds the four built-in pages, so
			// the status reads 4 followed by the label text.
			onStatusTextChanged(model.size() + " " + AppUIManager.getLabelText(350522L)); //$NON-NLS-1$
		}

		public void openItems(int mode)
		{
			AppListView.ListItem[] selected = listview.getSelectedItems();
			// Only exactly one selected item opens a page; no selection or several do nothing.
			if (selected == null || selected.length != 1)
				return;
			AppExtenderInfo page = (AppExtenderInfo) selected[0].getData();
			try
			{
				// The wait cursor is closed in finally, so a sheet that fails still restores the
				// cursor.
				AppCursor.openWaitCursor(this);
				openPage(getShell(), page);
			}
			catch (Throwable t)
			{
				// Catching Throwable keeps reflection and sheet errors from leaving the mouse
				// handler; the page text titles the error box.
				AppMessageBox.showError(page.getText(), t);
			}
			finally
			{
				AppCursor.closeWaitCursor(this);
			}
		}
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return SystemPanelView.class;
		}
	}
}
