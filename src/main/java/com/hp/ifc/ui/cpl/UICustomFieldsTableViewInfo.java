/*
 * Defines the custom field list. The view info fixes four columns reached through attribute paths
 * and sorts by the first. CustomFieldsTableView limits rows with a where clause, creates fields
 * through UICustomFieldCreateDialog and edits the selected ones one after another with
 * UICustomFieldsDialog, refreshing after each confirmed dialog. TypeInfo binds the view info to
 * that table view.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * The custom fields: the attributes (entity 104) made by the administrator.
 * New opens the custom field creation dialog, open the custom field dialog.
 */
public class UICustomFieldsTableViewInfo extends AppTableViewInfo
{
	public UICustomFieldsTableViewInfo()
	{
		super(new AppOID(104L), new AppOID(1083310084L), AppUIManager.getSession().getRoleInfo());
		// Two-element OID arrays are attribute paths, a related entity then the attribute shown;
		// text and key both go through the same first step.
		AppFieldInfo text = new AppFieldInfo(new AppOID[] { new AppOID(236781571L), new AppOID(281478465519712L) });
		AppFieldInfo key = new AppFieldInfo(new AppOID[] { new AppOID(236781571L), new AppOID(281478465847387L) });
		AppFieldInfo item = new AppFieldInfo(new AppOID[] { new AppOID(1043L), new AppOID(100103L) });
		AppFieldInfo activate = new AppFieldInfo(new AppOID[] { new AppOID(1080295428L) });
		setFields(new AppFieldInfo[] { text, key, item, activate });
		// Rows are sorted by the text column.
		setSortKeys(new AppOrderInfo[] { new AppOrderInfo(text, 1, 0) });
		setName(AppUIManager.getLabelText(1083310084L));
	}

	public boolean isCustomizable()
	{
		return false;
	}

	/**
	 * The attributes that are custom fields.
	 */
	protected static class CustomFieldsTableView extends AppTableView implements IEntityInfoView
	{
		public CustomFieldsTableView(Composite parent)
		{
			super(parent);
			// Only rows where the filtered attribute is true are listed.
			setWhere(new AppWhere(1080295425L, Boolean.TRUE));
		}

		public String getText()
		{
			return AppUIManager.getLabelText(1083310084L);
		}

		public String getImage()
		{
			return "CustomField"; //$NON-NLS-1$
		}

		public boolean insertAllowed()
		{
			// Insert follows the view's read-only state.
			return !getReadOnly();
		}

		public void newItem()
		{
			UICustomFieldCreateDialog dialog = new UICustomFieldCreateDialog(getShell(), this);
			// Refresh comes before moveToID so that the new field's row already exists when it is
			// selected.
			if (dialog.open() == Window.OK)
			{
				refresh();
				moveToID(dialog.getCustomField().getID());
			}
		}

		public void openItems(int key)
		{
			AppOID[] ids = getItems(key);
			try
			{
				AppCursor.openWaitCursor(this);
				// Each selected id opens its own dialog in turn; ids without attribute info are
				// skipped, and only confirmed dialogs trigger a refresh.
				for (int i = 0; ids != null && i < ids.length; i++)
				{
					AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(ids[i]);
					if (attribute != null && new UICustomFieldsDialog(getShell(), attribute).open() == Window.OK)
						refresh();
				}
			}
			catch (Throwable t)
			{
				// An exception stops the remaining dialogs and is shown with the custom fields
				// label as title.
				AppMessageBox.showError(AppUIManager.getLabelText(1083310084L), t);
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
			return CustomFieldsTableView.class;
		}
	}
}
