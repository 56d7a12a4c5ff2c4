package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.ui.AppUIManager;

import java.util.Hashtable;

import org.eclipse.swt.widgets.Composite;

/**
 * The item mapping of an import mapping form: the table of its mapped items
 * (ItemMappingTable) and the state of its editing that the mapped entity
 * dialogs (AppMappedEntityDialog) follow.
 */
public class ItemMapping
{
	private final ItemMappingTable table;

	public ItemMapping(Composite parent, AppImportMappingDialog importMapping)
	{
		table = new ItemMappingTable(AppUIManager.getSession(), parent, 0, importMapping);
	}

	public ItemMappingTable getTable()
	{
		return table;
	}

	/**
	 * @return the mapped entity dialog of each item shown so far, by the item's id
	 */
	public Hashtable getMappedEntities()
	{
		return table.mappedEntities;
	}

	/**
	 * @return whether an item has been selected in the table
	 */
	public boolean getRecordSelect()
	{
		return table.recordSelect;
	}

	/**
	 * @return whether the mapped entity of the selected item is being modified
	 */
	public boolean getModifyingItemMapping()
	{
		return table.modifyingItem;
	}
}
