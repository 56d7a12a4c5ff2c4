/*
 * A grid of item mappings, with one AppMappedEntityDialog per item cached in mappedEntities under
 * its item id. Selecting a row builds a new dialog for that id, seeds it from any cached one and
 * makes it mappedEntity. Double-click or modify opens that dialog, add collects a new mapping
 * through a temporary dialog, and remove drops the cached entry and reselects. Selection handling
 * is skipped while importMapping.cancelDialog is set, or while updateSelected is false.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.wf.AppSession;

import java.util.Hashtable;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

public class ItemMappingTable extends AppGridPaneField
{
	/**
	 * Maps an item id to the last dialog built for it, so edits made in a dialog survive later
	 * reselection of the same row.
	 */
	protected Hashtable mappedEntities = null;
	protected AppMappedEntityDialog mappedEntity = null;
	protected AppComboBoxField.ListItem itemMappedTo = null;
	protected AppImportMappingDialog importMapping;
	protected boolean addingNewItem = false;
	protected boolean recordSelect = false;
	protected boolean modifyingItem;
	private AppOID selectedId;
	private FieldMapping fieldMapping = null;
	/**
	 * Set to false by onAddRow while its temporary dialog is open, so selection events do not
	 * replace mappedEntity meanwhile.
	 */
	private boolean updateSelected = true;
	
	public ItemMappingTable (AppSession s, Composite c, int style, AppImportMappingDialog ex)
	{
		super (s,c,style);
		//---- We are controlling the display of our dialogs, so we don't really want an
		//---- AppGridPaneField context menu.
		this.grid.setShowContextMenu(false);
		setUseDefaultView(false);
		grid.setDoubleClick(false);
		grid.addDoubleClick(new IDoubleClickListener (){
			public void doubleClick(DoubleClickEvent event) 
				{ modRow(); }});
		this.grid.addItemSelectionListener(new ISelectionChangedListener () {
			public void selectionChanged(SelectionChangedEvent event)
			{ 
				if (!importMapping.cancelDialog)
				{					
					itemMappingSelected(); 
				}				
			}});
		this.setOrientation(SWT.NONE);
		mappedEntities = new Hashtable ();
		this.importMapping = ex;
	}
	
	protected AppOID getCurrentSelectedItemId ()
	{
		return selectedId;
	}
	
	private void itemMappingSelectedImpl (AppOID itemId)
	{
		if (!updateSelected) return;
		AppMappedEntityDialog entity = null;
		// check whether the entity mapping is being changed
		// we need to keep the existing entity mapping, check 
		// the current selected item if we have previous entity mapping
		if (itemId != null)
			entity = (AppMappedEntityDialog) this.mappedEntities.get (itemId);
		// A cached dialog exists, so the new dialog is built with the extra true argument and
		// copies its values; removing the old entry lets the put below store the replacement.
		if (entity != null)
		{
			this.mappedEntity = 
				new AppMappedEntityDialog (
					this.getShell (), 
					itemId,
					this.grid.getEntitySet (),
					this.importMapping,
					true);
			this.mappedEntity.create ();			
			this.mappedEntity.copyValuesFrom (entity);
			this.mappedEntities.remove (itemId);
		}
		else
		{
			this.mappedEntity = 
				new AppMappedEntityDialog (
					this.getShell (), 
					itemId, 
					this.grid.getEntitySet (),
					this.importMapping);
			this.mappedEntity.create ();
		}
		
		this.mappedEntities.put (itemId, this.mappedEntity);
		this.mappedEntity.showAllAttributes ();
		// Puts the field mapping table back on its first row for the newly loaded entity.
		this.importMapping.getFieldMappingTable ().getDelegate ().getTable ().setSelection (0);
		this.itemMappedTo = this.mappedEntity.itemMappedTo;
	}
	
	protected void itemMappingSelected ()
	{
		this.recordSelect = true;
		// Stored in a field because getCurrentSelectedItemId and onAddRow read it later.
		selectedId = ((AppTableView)this.getDelegate ()).getSelectedID();
		if (this.selectedId == null) return;
		this.itemMappingSelectedImpl (this.selectedId);
	}
	
	protected void onAddRow ()
	{
		Cursor c = this.getCursor ();
		try 
		{
			AppCursor.openWaitCursor (this);
			this.addingNewItem = true;
			//	Check if the Importer ID is available.
			AppOID extAttrID = new AppOID (381190L);
			Object importID = new Object ();
			importID = importMapping.getEntity().getValue(extAttrID);
			// With no value for this attribute, the entity is saved and no mapping dialog is
			// shown.
			if (importID == null)
			{
				this.importMapping.getEntity ().saveEdit ();
				return; // Do not perform Default mapping if import ID is null
			}
				
			AppMappedEntityDialog temp = 
				new AppMappedEntityDialog (
					this.getShell (), 
					null, 
					this.grid.getEntitySet (),
					this.importMapping);
			updateSelected = false;
			// A show() result of 0 is taken as confirmation, as in onModifyRow.
			if (temp.show () == 0)
			{
				this.mappedEntity = 
					new AppMappedEntityDialog (
						this.getShell (), 
						this.selectedId, 
						this.grid.getEntitySet (),
						this.importMapping,
						true); 
				this.mappedEntity.create ();			
				// The confirmed values move into a persistent dialog, which is cached under the
				// new entity's id and replaces any earlier entry.
				this.mappedEntity.copyValuesFrom (temp);
				// temp is just local, remove as soon as possible
				this.mappedEntities.remove (temp.entity.getID ());
				this.mappedEntities.put (temp.entity.getID (), this.mappedEntity);
				// Must be restored before itemMappingSelectedImpl, which otherwise returns at
				// once.
				updateSelected = true;				
				this.itemMappingSelectedImpl (temp.entity.getID ());	
			}
			else
			{
				// Cancelled, so any cache entry under the temporary entity's id is dropped.
				this.mappedEntities.remove (temp.entity.getID ());			
			}	
			//	Reset the adding new mapping flag to false.
			this.addingNewItem = false;			
		} 
		catch (Throwable e)
		{
			AppMessageBox.showError (this.getLabelText (), e);
		}
		finally 
		{
			// Runs on the early return and on errors too, so selection handling is never left
			// switched off.
			updateSelected = true;
			this.setCursor (c);
		}		
	}
	private void modRow() 
	{
		onModifyRow();
	}
	
	protected void onModifyRow ()
	{
		if (this.grid.getSelectedID() == null) return;
		Cursor c = this.getCursor ();
		try 
		{
			AppCursor.openWaitCursor (this);
			this.modifyingItem = true;
			// Opens the dialog built by the last selection rather than a new one, so mappedEntity
			// must exist before this point.
			if (this.mappedEntity.show () == 0)
			{
				// the mapping was confirmed, refresh the preview
				this.updatePreview ();
			}			
			this.modifyingItem = false;
			// Reselecting rebuilds the dialog for the current row, seeding it from the edited
			// dialog now in the cache.
			this.itemMappingSelected ();
		} 
		catch (Throwable e)
		{
			AppMessageBox.showError (this.getLabelText (), e);
		}
		finally 
		{
			this.setCursor (c);
		}
	}
	
	public void onRemoveRow ()
	{		
		AppOID selectedId = ((AppTableView)this.getDelegate ()).getSelectedID();
		// The cache entry is removed before the base class deletes the row. Moving to the first
		// row then lets mappedEntity follow the new selection.
		this.mappedEntities.remove (selectedId);		
		super.onRemoveRow ();
		this.grid.moveFirst ();
		this.itemMappingSelected ();
	}	
	
	public void dispose ()
	{
		super.dispose ();
	}
}
