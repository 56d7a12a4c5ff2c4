package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Field for assigning template access to a role
 */
class AppTemplateAccessField extends AppAccessField
{
	/**
	 * Construct
	 */
	public AppTemplateAccessField( AppSession session, Composite parent, int style)
	{
		super( session, parent, style);
		
		// These ids must stay in step with getAttributeSelection, which requests the object id,
		// item, role and default attributes under the same numbers. The item access attribute is
		// set here but not requested there.
		lObjectIDAttribute = 21L;
		lItemAttribute = 2858156061L;
		lRoleAttribute = 2858156059L;
		lItemAccessAttribute = 2858156070L;
		lDefaultAttribute = 281478444154992L;
		
		// Folder and category are the middle hop of the three-step paths that addItem reads and
		// getAttributeSelection requests.
		lFolderAttribute = 633318810911259L;
		lCategoryAttribute = 281480851816637L;		
	}
	
	/* 
	 * @see com.hp.ifc.ui.auth.AppAccessField#addColumns()
	 */
	protected void addColumns()
	{
		// modifyRow reads sub-item 3 of the selected row as the object id, so keep that position
		// in mind when reordering columns.
		addColumn( AppUIManager.getCaptionText( 20L, false), 150, IColumn.Alignment.LEFT);
		addColumn( AppUIManager.getCaptionText( 111L, false), 95, IColumn.Alignment.LEFT);
		addColumn( AppUIManager.getCaptionText( 281480850964481L, false), 105, IColumn.Alignment.LEFT);
		addColumn( AppUIManager.getCaptionText( 281478447890526L, false), 50, IColumn.Alignment.LEFT);
	}
	
	/**
	 * implement abstract method of superclass 
	 * opens a general data window to add a new Template
	 */
	protected void addRow( SelectionEvent event)
	{
		// The wait cursor is opened inside the try so the finally block closes it on every path,
		// including errors and early exits.
		try
		{
			AppCursor.openWaitCursor( getShell());
			
			// open a generic data window
			final IAppDataWindow dw = AppUIManager.createDataWindow( getShell(), 
																 AppObjectModel.getEntityInfo( new AppOID( 81687L)));
			// open the dialog - don't pass in the primary key since there is none to pass
			if ( dw.openNew( null, 
							 new AppOID( 81692L),
							 iEntityID, 
							 null, 
							 null)) 
			{
				// ask to be notified when the dialog closes (so we can add the new template to our list
				// of associations)
				dw.addOnClosing( new Listener()
				{
					public void handleEvent( Event event)
					{
						// Rows are only added for a saved dialog. A null id means nothing was
						// actually stored.
						if ( dw.isSaved())
						{
							final AppOID oid = dw.getEntity().getID();
							
							if ( null != oid) // user actually saved something
							{
								addItem( oid);
							}
						}
					}
				});
				
				// The closing listener is registered before show so the close of this window is
				// always seen.
				dw.show();
			}
			else
				dw.close();
		}
		catch( Throwable ex)
		{
			AppMessageBox.showError( ex);
		}
		finally
		{
			AppCursor.closeWaitCursor( getShell());
		}
	}
	
	/**
	 * @see com.hp.ifc.ui.auth.AppAccessField#addItem(com.hp.ifc.types.AppOID)
	 */
	protected void addItem( AppOID oid)
	{
				
		if ( null != oid)
		{
			// The new row is built with the same selection as existing rows, so the folder and
			// category paths are available on it.
			IAppEntity lTempEntity = oEntitySet.addNew( AppTemplateAccessField.getAttributeSelection());
			lTempEntity.setValue( lItemAttribute, oid);
			lTempEntity.transferChanges();   // must transfer for valueAsString to work
			
			// The path runs from the item to its folder, then one more hop, matching the Folder
			// Name path in getAttributeSelection.
			String sFolder = lTempEntity.getValueAsString(
					new AppOID[]{new AppOID(2858156061L),
					        new AppOID(633318810911259L),
					        new AppOID(281478465519712L)});
			String sCategory = lTempEntity.getValueAsString(
					new AppOID[]{new AppOID(2858156061L),
					        new AppOID(281480851816637L),
					        new AppOID(281478465519712L)});
			
			// A newly added template is never marked as the default.
			addItem( lTempEntity.getID(), oid, false, sFolder, sCategory);
		}
	}

	/**
	 * @see com.hp.ifc.ui.auth.AppAccessField#addItem(com.hp.ifc.types.AppOID, com.hp.ifc.types.AppOID, boolean, String, String)
	 */
	protected void addItem( AppOID oid, AppOID item, boolean defaltItem, String sFolder, String sCategory)
	{
		// An unknown template, or one belonging to another entity than iEntityID, is skipped
		// without adding a row.
		AppTemplateInfo oTemplate = AppTemplates.getTemplate( item);

		if (null != oTemplate)
		{
			if ( oTemplate.getEntityID().equals( iEntityID))
				addItem( oid, item, defaltItem, oTemplate.getEntityInfo(), sFolder, sCategory);
		}
	}
		
	/* 
	 * @see com.hp.ifc.ui.auth.AppAccessField#modifyRow(org.eclipse.swt.events.TypedEvent)
	 */
	protected void modifyRow( TypedEvent event)
	{
		// A disabled field ignores open requests.
		if (!bEnabled)
			return;
		
		try
		{
			AppCursor.openWaitCursor( getShell());
			
			// get the object id of the selected row
			AppListView.ListItem [] sel = oField.getSelectedItems();
			
			// Only a single selected row can be opened; none or several do nothing.
			if (sel == null  ||  sel.length != 1)
				return;
			
			String sObjID = (String)sel[0].getSubItem(3);
			if (sObjID == null  ||  sObjID.length() <= 0)
				return;
			
			final AppOID lObjID = new AppOID( sObjID);
			
			// open the selected object in a general data window
			final IAppDataWindow dw = AppUIManager.createDataWindow( getShell(), 
																 AppObjectModel.getEntityInfo( new AppOID( 81687L)));
			
			// If open declines, the window is closed rather than shown.
			if ( dw.open( lObjID, false)) 
			{
				dw.show();
			}
			else
				dw.close();
		}
		catch( Throwable ex)
		{
			AppMessageBox.showError( ex);
		}
		finally
		{
			AppCursor.closeWaitCursor( getShell());
		}
	}
	
	/**
	 * implement an abstract method
	 */
	protected String getName( AppOID object)
	{
		return AppTemplates.getTemplate( object).toString();		
	}

	/**
	 * implement an abstract method - doesn't apply
	 */
	protected String getType( AppOID object)
	{
		// Templates have no type column, so no type text is given.
		return null;
	}
	
	/* 
	 * @see com.hp.ifc.ui.auth.AppAccessField#fillNotSelectedItems()
	 */
	protected void fillNotSelectedItems()
	{
		AppTemplateInfo templates[] = AppTemplates.getTemplates();
		
		// The contains check keeps each template id in the list once, even when this runs again on
		// a list that is already filled.
		for( int i = 0; i < templates.length; i++)
		{
			if ( templates[i].getEntityID().equals( iEntityID))
			{
				if ( !vNotSelectedItems.contains( templates[i].getID()))
					vNotSelectedItems.addElement( templates[i].getID());
			}
		}
	}
		
	/**
	 * Return the selection for access items
	 * @return the selection
	 */
	static public AppAttributeSelection getAttributeSelection()
	{
		AppAttributeSelection sel = new AppAttributeSelection();
		sel.putValue( 21L);
		sel.putValue( 2858156061L);
		sel.putValue( 2858156059L);
		sel.putValue( 281478444154992L);

		// Folder Name
		AppOID[] olFolderId = {  new AppOID( 2858156061L),
								 new AppOID( 633318810911259L),
								 new AppOID( 281478465519712L) };
		sel.putValue( olFolderId);

		// Category Name
		AppOID[] olCategoryId = {  new AppOID( 2858156061L),
								   new AppOID( 281480851816637L),
								   new AppOID( 281478465519712L) };
		sel.putValue( olCategoryId);

		return sel;
	}

}
