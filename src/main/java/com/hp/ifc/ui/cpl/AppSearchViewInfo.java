/*
 * Lets the user choose, for each master entity the role may see, which attribute lookups search
 * by. The table lists entity-definition items (entity 102) by caption, and opening a row builds a
 * SearchForm for that entity. The form's single combo box is loaded after the item opens, with the
 * entity's attributes of primitive type 2 that are not computed. Saving runs with AppAudit's
 * context and setting pointed at the search settings, and clears both afterwards.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The search settings: the master entities (entity 102) the role may see,
 * each opened in its search form to choose the field that the lookup fields
 * of its items search by (the search attribute of the entity).
 */
public class AppSearchViewInfo extends AppTableViewInfo
{
	/** Entity definition: the id of the attribute searched by, none for the entity's own. */
	private static final long SEARCH = 101982L;

	public AppSearchViewInfo()
	{
		super(new AppOID(102L), new AppOID(281479176585220L), AppUIManager.getSession().getRoleInfo());
		// The single column is a path of two attribute IDs and is also the only sort key.
		AppFieldInfo name = new AppFieldInfo(new AppOID[] { new AppOID(236781569L), new AppOID(281478465519712L) });
		setFields(new AppFieldInfo[] { name });
		setSortKeys(new AppOrderInfo[] { new AppOrderInfo(name, 1, 0) });
		setName(AppUIManager.getLabelText(281479176585220L));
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
	 * Search Form: the text fields of the entity, the one searched by chosen
	 */
	public static class SearchForm extends AppDataDialog
	{
		private AppComboBoxField field;

		public SearchForm(Shell parent)
		{
			super(parent, AppObjectModel.getEntityInfo(new AppOID(102L)), new AppAttributeSelection(), AppUIManager.getCaptionText(281479176585220L, false));
		}

		protected Control createDataPane(Composite parent, AppDataBinder d)
		{
			RowLayout rowLayout = new RowLayout();
			rowLayout.marginHeight = 10;
			rowLayout.marginWidth = 10;
			rowLayout.spacing = 5;
			AppDataPane dPane = new AppDataPane(parent);
			dPane.setLayout(rowLayout);
			createBaseSelection(this.getAttributeSelection(), this.getEntityInfo());
			// The combo is created empty here; open fills it once the entity being edited is
			// known.
			field = (AppComboBoxField) AppUIManager.createDataField(dPane, AppObjectModel.getAttributeInfo(SEARCH), d, AppComboBoxField.class);
			addToPane(field, SEARCH);
			return dPane;
		}

		/**
		 * Keeps the size of this dialog, not that of the other dialogs of an entity's definition.
		 */
		protected String getPreferencesID()
		{
			return getClass().getName();
		}

		public boolean open(AppOID id, boolean readOnly)
		{
			if (!super.open(id, readOnly))
				return false;
			// The opened item's ID is used as an entity ID to find the entity whose attributes are
			// offered.
			AppEntityInfo entity = AppObjectModel.getEntityInfo(id);
			AppAttributeInfo[] attributes = entity.getAttributes();
			List<AppComboBoxField.ListItem> items = new ArrayList<AppComboBoxField.ListItem>();
			for (int i = 0; i < attributes.length; i++)
			{
				if (attributes[i].getPrimitiveType() == 2 && !attributes[i].isComputed())
					items.add(new AppComboBoxField.ListItem(attributes[i].getText(), new Double(attributes[i].getID().longValue())));
			}
			field.setListItems(items.toArray(new AppComboBoxField.ListItem[items.size()]));
			field.populateList();
			// When nothing is stored yet, the combo shows the entity's current search attribute; a
			// stored value is left as loaded.
			if (getEntity().getValue(SEARCH) == null && entity.getSearchAttributeID() != null)
				field.setValue(new Double(entity.getSearchAttributeID().longValue()));
			return true;
		}

		protected void okPressed()
		{
			// The static audit context and setting hold only while the base okPressed saves, so
			// that save is logged against the search settings.
			AppAudit.PROPERTYSHEET_CONTEXT = AppUIManager.getLabelText(281479176585220L);
			AppAudit.setting = AppAudit.SearchSetting;
			super.okPressed();
			AppAudit.PROPERTYSHEET_CONTEXT = null;
			AppAudit.setting = null;
		}
	}

	protected static class SearchTableView extends AppIconsViewInfo.ItemTableView
	{
		public SearchTableView(Composite parent)
		{
			super(parent);
		}

		public void openItems(int sel)
		{
			// A selection that is not an entity opens nothing.
			if (AppObjectModel.getEntityInfo(getSelectedID()) == null)
				return;
			SearchForm df = new SearchForm(this.getShell());
			// All values are sent on save, not only the changed ones.
			df.setOnlyTransferChangesWhenSave(false);
			df.setText(AppObjectModel.getEntityInfo(getSelectedID()).getText());
			// The dialog is shown only if loading the item succeeded; otherwise it is closed.
			if (df.open(this.getSelectedID(), false))
				df.open();
			else
				df.close();
		}

		public String getText()
		{
			return AppUIManager.getLabelText(281479176585220L);
		}

		public String getImage()
		{
			return "Search"; //$NON-NLS-1$
		}
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return SearchTableView.class;
		}
	}
}
