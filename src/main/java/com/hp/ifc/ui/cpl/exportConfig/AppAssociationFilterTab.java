package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.exportConfig.AppExportViewInfoFilterSelectionData;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppFilterPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.AppList;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabItem;

/**
 * The filter pages of a filter export view (standard, more choices,
 * advanced) and a page with the entities associated to the filtered entity:
 * the ticked ones are exported with it. The condition on the fixed item of
 * the view cannot be changed.
 * @see AppAssociationFilterPane
 */
public class AppAssociationFilterTab extends AppFilterPane
{
	private final CheckableList associatedList;
	private AppOID fixedAttributeItem;
	private AppList allAssociatedItems;

	public AppAssociationFilterTab(AppAssociationFilterPane parent)
	{
		super(parent);
		TabItem associatedPage = new TabItem(getTabFolder(), SWT.NONE);
		associatedPage.setText(AppUIManager.getLabelText(1000029L));
		associatedList = new CheckableList(getTabFolder(), SWT.BORDER);
		associatedPage.setControl(associatedList);
		associatedList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (associatedList.isCheckEvent(e))
					onValueChanged(new Event());
			}
		});
	}

	/**
	 * Shows the filter of the view, its fixed item read-only, and its
	 * associated entities, the chosen ones ticked.
	 */
	public void setSelectionData(AppExportViewInfoFilterSelectionData selData)
	{
		fixedAttributeItem = selData.getFixedAttributeItem();
		allAssociatedItems = selData.getAllAssociatedItems();
		AppFilterInfo filter = selData.getFilterInfo();
		AppList readOnly = new AppList();
		AppConditionInfo[] conditions = filter.getConditionInfo();
		for (int i = 0; fixedAttributeItem != null && conditions != null && i < conditions.length; i++)
		{
			AppOID[] path = conditions[i].getAttribute();
			if (path != null && path.length == 1 && fixedAttributeItem.equals(path[0]))
				readOnly.addItem(path);
		}
		setFilterInfo(filter, readOnly);

		associatedList.clear();
		AppList selected = selData.getSelectedAssociatedItems();
		AppList shown = new AppList();
		for (int i = 0; allAssociatedItems != null && i < allAssociatedItems.getSize(); i++)
		{
			AppOID id = (AppOID) allAssociatedItems.getItem(i);
			if (!shown.containsItem(id))
			{
				shown.addItem(id);
				associatedList.add(AppObjectModel.getEntityInfo(id).getText(), id, selected != null && selected.containsItem(id));
			}
		}
	}

	/**
	 * @return the filter, the fixed item and the associated entities the user
	 *         ticked (null for none).
	 */
	public AppExportViewInfoFilterSelectionData getSelectionData()
	{
		AppList selected = null;
		int[] checked = associatedList.getCheckedIndices();
		if (checked.length > 0)
		{
			selected = new AppList();
			for (int i = 0; i < checked.length; i++)
				selected.addItem(associatedList.getItemData(checked[i]));
		}
		return new AppExportViewInfoFilterSelectionData(getFilterInfo(), fixedAttributeItem, allAssociatedItems, selected);
	}

	public void clearAll()
	{
		super.clearAll();
		associatedList.clear();
	}

	/**
	 * Makes the field the active field of its form whenever a control of
	 * these pages gets the focus.
	 */
	public void setFieldFocusListener(IAppDataField field, Window window)
	{
		if (window instanceof AppDataForm && ((AppDataForm) window).getFieldFocusAdapter() != null)
			addFocusListener(field, this, ((AppDataForm) window).getFieldFocusAdapter());
	}

	private static void addFocusListener(IAppDataField field, Control control, FocusListener listener)
	{
		control.removeFocusListener(listener);
		control.addFocusListener(listener);
		control.setData(AppDataForm.FIELD_KEY, field);
		if (control instanceof Composite)
		{
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++)
				addFocusListener(field, children[i], listener);
		}
	}
}
