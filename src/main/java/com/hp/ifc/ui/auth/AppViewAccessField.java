/*
 * Lets a role be granted access to views of the current entity, supplying the view-specific parts
 * of AppAccessField. The constructor sets the attribute ids the superclass works with. addRow
 * builds a new view through a type dialog and the view customizer, then hands its id to the
 * inherited addItem. The overriding addItem drops any view whose entity differs from iEntityID.
 * fillNotSelectedItems gathers the views still open to grant, and modifyRow reopens the selected
 * row's view in the customizer.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataViewCustomizer;
import com.hp.ifc.ui.AppDefineViewsDialog;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;

class AppViewAccessField extends AppAccessField
{
	/**
	 * Construct
	 */
	public AppViewAccessField( AppSession session, Composite parent, int style)
	{
		super( session, parent, style);
		
		// Of these ids, getAttributeSelection requests all except lItemAccessAttribute, so
		// entities loaded with that selection carry every other value set here.
		lObjectIDAttribute = 21L;
		lItemAttribute = 2848784393L;
		lRoleAttribute = 2848784391L;
		lItemAccessAttribute = 2848784405L;
		lDefaultAttribute = 281478444154994L;
	}
	
	/* 
	 * @see com.hp.ifc.ui.auth.AppAccessField#addColumns()
	 */
	protected void addColumns()
	{
		addColumn( AppUIManager.getCaptionText( 20L, false), 200, IColumn.Alignment.LEFT);
		addColumn( AppUIManager.getCaptionText( 20740L, false), 100, IColumn.Alignment.LEFT);
		addColumn( AppUIManager.getCaptionText( 281478447890526L, false), 100, IColumn.Alignment.LEFT);
	}
	
	/**
	 * implement abstract method of superclass 
	 * opens the new view dialog and the view customizer to add a new View
	 */
	protected void addRow( SelectionEvent event)
	{
		try
		{
			AppCursor.openWaitCursor( getShell());
			
			AppDefineViewsDialog.NewViewDialog dlg = new AppDefineViewsDialog.NewViewDialog( getShell(), true);
			
			// When isSProle() is true only view type 9 can be created, matching the filter in
			// fillNotSelectedItems that limits such roles to type 9 views.
			if (isSProle())
			{
				dlg.setViewTypes( new int[] {9});
			}
			else
			{
				dlg.setViewTypes( AppViewTypeEnum.getAllTypes());
			}
			
			if ( dlg.open() == Window.OK )
			{
				IAppViewInfo info = AppViews.create( dlg.getViewType(), AppObjectModel.getEntityInfo( iEntityID), AppUIManager.getSession().getRoleInfo());
				// A null result from AppViews.create skips naming and customizing, so nothing is
				// added.
				if ( info != null)
				{
					info.setName( dlg.getViewName());
					
					AppDataViewCustomizer custom = new AppDataViewCustomizer( getShell(), true);
					custom.setViewInfo( info);
					
					// Only a customizer result of 0 adds the new view; any other result leaves the
					// list unchanged even though the view was created.
					if ( 0 == custom.open())
						addItem( info.getID());
				}
			}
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
	 * @see com.hp.ifc.ui.auth.AppAccessField#addItem(com.hp.ifc.types.AppOID, com.hp.ifc.types.AppOID, boolean, String, String)
	 */
	protected void addItem( AppOID oid, AppOID item, boolean defaultItem, String sFolder, String sCategory)
	{
		IAppViewInfo oView = AppViews.getView( item);

		if (null != oView)
		{
			// A view belonging to another entity is ignored without any message.
			if ( oView.getEntityInfo().getID().equals( iEntityID))
				addItem( oid, item, defaultItem, oView.getEntityInfo(), sFolder, sCategory);
		}
	}
	
	/* 
	 * @see com.hp.ifc.ui.auth.AppAccessField#modifyRow(org.eclipse.swt.events.TypedEvent)
	 */
	protected void modifyRow( TypedEvent event)
	{
		try
		{
			AppCursor.openWaitCursor( getShell());
			
			// get the view id of the selected row
			AppListView.ListItem [] sel = oField.getSelectedItems();
			
			// Returning inside the try still runs the finally block, so the wait cursor is always
			// closed.
			if (sel == null  ||  sel.length != 1)
				return;
			
			// Sub-item 3 of the row holds the view's object id as a string; a null or empty id
			// leaves nothing to open.
			String sObjID = (String)sel[0].getSubItem(3);
			if (sObjID == null  ||  sObjID.length() <= 0)
				return;
			
			final IAppViewInfo oView = AppViews.getView( new AppOID( sObjID));
			
			AppDataViewCustomizer custom = new AppDataViewCustomizer( getShell(), true);
			custom.setViewInfo( oView);
			
			custom.open();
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
	
	protected String getName( AppOID oid)
	{
		return AppViews.getView( oid).toString();
	}
	protected String getType( AppOID oid)
	{
		// The numeric view type is turned into display text for the type column.
		return AppViewTypeEnum.toString( AppViews.getView( oid).getType());
	}

	
	/* 
	 * @see com.hp.ifc.ui.auth.AppAccessField#fillNotSelectedItems()
	 */
	protected void fillNotSelectedItems()
	{
		IAppViewInfo[] views = AppViews.getViews();
		
		for( int i = 0; i < views.length; i++)
		{
			// Null views and views without entity info are skipped before the id comparison is
			// made.
			if ( views[i] != null)
			{
				if ( views[i].getEntityInfo() != null)
				{
					// The equality ties role kind to view type: with isSProle() false, a type 9
					// view gives false == true and is excluded, while a type 1 view gives false ==
					// false and is included.
					if ( views[i].getEntityInfo().getID().equals( iEntityID) &&
						( isSProle() == ( views[i].getType() == 9)))
					{
						// The contains check keeps repeated calls from adding the same view id
						// twice.
						if ( !vNotSelectedItems.contains( views[i].getID()))
							vNotSelectedItems.addElement( views[i].getID());
					}
				}
			}
		}
	}
	
	/**
	 * @see com.hp.ifc.ui.auth.AppAccessField#enableSetAsDefault()
	 */
	protected boolean enableSetAsDefault()
	{
		// only a single selected view of type 1 that isn't already the default
		return  ( oField.getSelectedItems() != null) &&
				( oField.getSelectedItems().length == 1) &&
				( !oField.getSelectedItems()[0].getSubItem(5).equals( "DEFAULT")) &&
				( AppViews.getView( new AppOID(( String) oField.getSelectedItems()[0].getSubItem(3))).getType() == 1);
	}
	
	/**
	 * Return the selection for access items
	 * @return the selection
	 */
	static public AppAttributeSelection getAttributeSelection()
	{
		AppAttributeSelection sel = new AppAttributeSelection();
		sel.putValue( 21L);
		sel.putValue( 2848784393L);
		sel.putValue( 2848784391L);
		sel.putValue( 281478444154994L);

		return sel;
	}
}
