package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.util.Enumeration;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The form of an import mapping (entity 381184): how the items and fields of
 * an import file map onto the entities and attributes of the repository. Its
 * item mapping table (ItemMappingTable) opens a mapped entity dialog
 * (AppMappedEntityDialog) per mapped item; the field mapping (FieldMapping)
 * shows the fields of the selected one. Saving the form saves the mappings
 * of every mapped item shown.
 */
public class AppImportMappingDialog extends AppDataDialog
{
	/** Set while the dialog is being cancelled: selections in the tables are then not followed. */
	public boolean cancelDialog;

	private ItemMapping itemMapping;
	private FieldMapping fieldMapping;

	public AppImportMappingDialog(Shell parent)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(381184L)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(new AppOID(381184L)).getText());
	}

	/**
	 * A field for every attribute; the set of mapped items (those with a name,
	 * 381198) is shown by the item mapping table, followed by the field mapping.
	 */
	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		AppDataPane pane = new AppDataPane(parent);
		RowLayout layout = new RowLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		pane.setLayout(layout);
		AppEntityInfo entityInfo = getEntityInfo();
		AppEntityInfo mappedItems = AppObjectModel.getAttributeInfo(new AppOID(381198L)).getEntityInfo();
		AppAttributeInfo[] attributes = entityInfo.getAttributes();
		for (int i = 0; attributes != null && i < attributes.length; i++)
		{
			AppOID id = attributes[i].getID();
			if (id.equals(entityInfo.getPrimaryKeyID()) || id.equals(entityInfo.getLockseqID()))
				continue;
			if (attributes[i].getSystemType() == 372965378L && mappedItems.equals(attributes[i].getEntityToInfo()))
			{
				itemMapping = new ItemMapping(pane, this);
				ItemMappingTable table = itemMapping.getTable();
				table.setAttributeInfo(attributes[i]);
				table.setLayoutData(new RowData(true));
				binder.addBinding(id, table);
				addToPane(table, id.longValue());
			}
			else
				addToPane(pane, id.longValue(), binder);
		}
		fieldMapping = new FieldMapping(pane, this);
		fieldMapping.setLayoutData(new RowData(true));
		createBaseSelection(getAttributeSelection(), entityInfo);
		return pane;
	}

	public ItemMapping getItemMapping()
	{
		return itemMapping;
	}

	public FieldMapping getFieldMapping()
	{
		return fieldMapping;
	}

	public AppListView getFieldMappingTable()
	{
		return fieldMapping.getTable();
	}

	/**
	 * Saves the import mapping, then the field and value mappings of its
	 * mapped items.
	 */
	public boolean doSave()
	{
		if (!super.doSave())
			return false;
		Enumeration e = itemMapping.getMappedEntities().elements();
		while (e.hasMoreElements())
		{
			AppMappedEntityDialog mappedEntity = (AppMappedEntityDialog) e.nextElement();
			mappedEntity.setSaveToDatabase(true);
			if (!mappedEntity.apply())
				return false;
		}
		return true;
	}

	protected void cancelPressed()
	{
		cancelDialog = true;
		super.cancelPressed();
	}
}
