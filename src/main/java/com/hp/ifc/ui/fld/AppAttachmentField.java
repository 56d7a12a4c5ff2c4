/*
 * Shows the attachments of the entity held as this field's value in a list view, with a name
 * column and one check column per classification code, and lets the user open, add, remove and
 * reclassify them. The private model list mirrors the entity's attachment set: onFormat rebuilds
 * it from the set, while addFiles and deleteAttachment change the set and the model together and
 * then push the model back to the view. Files come in through a file dialog or a drop, and go out
 * by drag or launch, with getFileName supplying a local path. checkExists keeps the entity's
 * boolean attachment flag equal to "item count > 0". Classification codes are fetched and sorted
 * by order() in several places, and a code's position in that sorted array is both its check
 * column and its sub-item index.
 */
package com.hp.ifc.ui.fld;

import com.hp.idk.rep.AttachedItem;
import com.hp.idk.rep.WFHistoryLine;
import com.hp.ifc.io.AppFile;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppListView.ListItem;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppCodes;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

/**
 *
 * A Field used to show and select attachments.
 *
 *
 */
public class AppAttachmentField extends AppAbstractEntityRefField
{


	/**
	 * Creates a new AppAttachmentField.
	 */
	public AppAttachmentField(AppSession sess, Composite parent, int style)
	{
		super(sess,parent,style | 0x80000000);
		
		// The popup holds Open, then Add and Remove; the classification submenu is appended only
		// when at least one classification code exists.
		MenuManager mmgr = new MenuManager("#Popup");
		mmgr.add(openAttachmentAction);
		mmgr.add(new Separator());
		mmgr.add(addAttachmentAction);
    	mmgr.add(removeAttachmentAction);

    	// A null code array is treated as zero length, so no separator or submenu is added.
    	final AppCodes.Code[] allClassifications = order(AppCodes.getCodes(AppUIManager.getSession(), AppObjectModel.getAttributeInfo(633318783189087L)));
    	final int allClassificationsLength = (null == allClassifications)?0:allClassifications.length;
		if(allClassificationsLength != 0)
		{
			mmgr.add(new Separator());
			classificationGroup = new MenuManager(AppUIManager.getLabelText(633318783189078L));
			// Maps each sorted Code to its check action so the submenu listener can update the
			// action belonging to each code.
			final Map actionMap = new HashMap();
			for(int i = 0; i < allClassificationsLength; i++)
			{
		    	ClassificationAction classificationAction = new ClassificationAction(i, allClassifications[i]);
		    	actionMap.put(allClassifications[i], classificationAction);
		    	classificationGroup.add(classificationAction);	
			}
	    	classificationGroup.addMenuListener(new IMenuListener()
			{
				// Runs each time the submenu opens, so the check marks reflect the current
				// selection rather than the last click. A code is checked only when every selected
				// attachment has it; with two selected items where only one has code A, A shows
				// unchecked.
				public void menuAboutToShow(IMenuManager manager)
				{
					boolean selectedItemsHaveClassification;
					ListItem[] items = lvField.getSelectedItems();
					AttachedItem[] attachedItems = new AttachedItem[items.length];
					for( int i = 0; i < items.length; i++ )
					{
						attachedItems[i] = getAttachedItem((AppOID)items[i].getData());
					}
					for( int i = 0; i < allClassificationsLength; i++)
					{
						// Starts true only when something is selected, then ANDs each attachment
						// in turn and stops at the first one lacking the code; with no selection
						// every action ends unchecked and disabled.
						selectedItemsHaveClassification = (attachedItems.length != 0);
						for( int j=0; j < attachedItems.length && selectedItemsHaveClassification; j++ )
						{
							selectedItemsHaveClassification &= attachedItems[j].isOfClassification(allClassifications[i].getID());
						}
						((Action)actionMap.get(allClassifications[i])).setChecked(selectedItemsHaveClassification);
						((Action)actionMap.get(allClassifications[i])).setEnabled(attachedItems.length != 0);
					}
				}
			});
	    	mmgr.add(classificationGroup);
		}
		// Open needs a selection, and Remove needs a selection and a writable field; Add is not
		// touched here, so its state comes only from setReadonly.
		mmgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ListItem[] items = lvField.getSelectedItems();
				openAttachmentAction.setEnabled( items.length != 0 );
				if( getReadonly() )
				{
				    removeAttachmentAction.setEnabled( false );
				}
				else
				{
				    removeAttachmentAction.setEnabled( items.length != 0 );
				}
			}	
		});   	

		// The menu is built on this composite but is also set on the table below, so
		// right-clicking in the list shows it.
		contextMenu = mmgr.createContextMenu(this);
		// Files can be dropped only when this style bit is clear; the drop target goes on the
		// parent control, not on the list.
		if( (style & 0x8000000) == 0 )
		    addDragDropTarget(parent);
		lvField.getDelegate().getTable().setMenu(contextMenu);
	}
	
	public void setReadonly(boolean readonly)
	{
		if( readonly )
		{
		    Table t = lvField.getDelegate().getTable();
		    t.setBackground(t.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		    t.setBackgroundMode(SWT.INHERIT_FORCE);
		}
		// Field initializers run only after the superclass constructor returns, so if this method
		// is reached from that constructor these actions and classificationGroup are still null.
		if( null != addAttachmentAction )
		    addAttachmentAction.setEnabled( !readonly );
		if( null != removeAttachmentAction )
		    removeAttachmentAction.setEnabled( !readonly );
		if( null != classificationGroup )
		    classificationGroup.setVisible(!readonly);
		super.setReadonly( readonly );
	}
	
	/**
	 * Disposes only the menu and drop target created by this class and nulls them, so a second
	 * call skips them; the base class then cleans up the rest.
	 */
	public void clean()
	{
		if( (null != contextMenu) && !contextMenu.isDisposed() )
		{
		    contextMenu.dispose();
		    contextMenu = null;
		}
		if( (null != target) && !target.isDisposed() )
		{
		    target.dispose();
		    target = null;
		}
		super.clean();
	}
	
	/**
	 * Lays out a vertical toolbar on the left, 2 pixels from the top, with the table filling the
	 * rest of the container 2 pixels to its right.
	 */
	protected Control createField(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		fieldContainer = container;
		lvField = new AppListView(container);
		container.setLayout(new FormLayout());

		ToolBar tb = lvField.getDelegate().createToolBar(container, SWT.FLAT | SWT.RIGHT | SWT.VERTICAL);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.top = new FormAttachment(0,2);
		tb.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(tb,2);
		fd.top = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		fd.bottom = new FormAttachment(100,0);
		lvField.getDelegate().getTable().setLayoutData(fd);

		final int CHECKCOLUMNWIDTH = 100;
		
		// Columns are a 250-pixel name column followed by one centered 100-pixel column per
		// classification, in the same sorted order addFile uses for its sub-items.
		AppCodes.Code[] classifications = order(AppCodes.getCodes(AppUIManager.getSession(), AppObjectModel.getAttributeInfo(633318783189087L)));
    	final int length = (null == classifications)?0:classifications.length;
		lvField.addColumn(AppUIManager.getLabelText(555155519L), 250, SWT.LEFT );
		for( int i = 0; i < length; i++ )
		{
		    lvField.addColumn(classifications[i].getText(), CHECKCOLUMNWIDTH,  SWT.CENTER
					); 			
		}
		
		
        // Enter opens the selected attachments; Delete removes them unless the field is read-only.
        lvField.addKeyListener( new KeyAdapter()
        {
            public void keyPressed( KeyEvent e )
            {
                if( e.keyCode == SWT.CR )
                {
                    openAttachment();
                }
                else if( e.keyCode == SWT.DEL && !getReadonly() )
                {
                   deleteAttachment();
                }
            }
        } );
        
        lvField.addMouseListener( new MouseAdapter() {
           public void mouseDoubleClick( MouseEvent e )
           {
               openAttachment();
           }
        });
		
        int ops = DND.DROP_COPY | DND.DROP_MOVE;

        // Dragging out resolves each selected attachment to a local path through getFileName,
        // which may fetch the file from the attachment server first.
        DragSource dragSource = new DragSource( lvField.getDelegate().getControl(), ops );
        dragSource.setTransfer( new Transfer[]{ FileTransfer.getInstance()} );
        dragSource.addDragListener(
           new DragSourceAdapter()
           {
               public void dragSetData( DragSourceEvent event )
               {
                   ListItem[] items = lvField.getSelectedItems();
                   String[] files = new String[items.length];
                   for ( int i = 0; i < files.length; i++ )
                   {
                       AppOID id = (AppOID)items[i].getData();
                       files[i] = getFileName( id );
                   }
                   event.widget = lvField.getDelegate().getControl();
                   event.data = files;
               }
               
               public void dragFinished( DragSourceEvent event )
               {
                   if ( event.detail == DND.DROP_MOVE)
                   {
                   }
               }
           }
        );
		
		return lvField.getDelegate().getControl();
	}
	
	/**
	 * Accepts only file lists. A drop on a read-only field is refused with DROP_NONE; otherwise
	 * the dropped full paths are added, the operation is reported as a copy and a value change is
	 * fired.
	 */
	public void addDragDropTarget(Control host)
	{
		//Drag/Drop Ziel für Dateien vorgeben
		int ops = DND.DROP_COPY | DND.DROP_MOVE;
		target = new DropTarget( host, ops );
		
		//Nur Dateien lassen...
		target.setTransfer( new Transfer[] { FileTransfer.getInstance() } ); 
		target.addDropListener(
			new DropTargetAdapter()
			{
				//drop occured
				public void drop( DropTargetEvent event )
				{
					if( getReadonly() )
					{
						event.detail = DND.DROP_NONE;
						return;
					}
					String[] files = ( String[] )event.data;
					
					addFiles( null, files );
					
					event.detail = DND.DROP_COPY;
					
					fireValueChanged();
				}
			} 
		);	//addDropListener
		
		// Forces copy feedback as soon as a drag enters the host.
		target.setDropTargetEffect(
			new DropTargetEffect( host )
			{
				public void dragEnter( DropTargetEvent event ) { event.detail = DND.DROP_COPY; }
				public void dragLeave( DropTargetEvent event ) {}
			} 
		);
	}
	
	//-------------------------------------------------------------------------
	public int getItemCount()
	{
		// Counts the rows in the view model, not the entries of the entity's attachment set.
		return model.size();
	}

	/**
	 * When the field is hidden and the value really changes, the list is rebuilt at once through
	 * onFormat; in every other case only the base setValue runs.
	 */
	public final void setValue( Object value )
	{
		if( !getVisible() && !Utils.equals(getValue(),value))
		{
			super.setValue( value );
			onFormat();
		}
		else
		{
			super.setValue( value );
		}
	}
	
	/**
	 * Rebuilds the model from scratch; a null value or a false attachment flag leaves the list
	 * empty. Each attachment id is opened to read its file name, and ids for which addFile returns
	 * null get no row. checkExists then brings the flag in line with the new count.
	 */
	protected void onFormat()
	{
		IAppEntity attachedFrom = (IAppEntity)getValue();
		
		model.clear();
		
		if( attachedFrom != null )
		{
			boolean hasAttachments = attachedFrom.getValueAsBoolean( 899743748L );
			
			if( hasAttachments )
			{
				IAppEntitySet attachedItemSet = attachedFrom.getValueAsSet( 906297345L );
				
				if( attachedItemSet != null )
				{
					AppOID[] idList = attachedItemSet.getIdList();
					
		            for( int i = 0; i < idList.length; i++ )
		            {
		            	IAppEntity entity = attachedItemSet.open( idList[i] );
		            	
		                String fileName = entity.getValueAsString( 281479567769727L );
		                ListItem item;
		                if( ( item = addFile( fileName, idList[i].longValue() ) ) != null )
		                	model.add(item);
		            }
				}
	            lvField.getDelegate().setModel( model );
        	}
        	checkExists();
    	}
        lvField.getDelegate().setModel( model );
    }
	
	public void addAttachment()
	{
		if( !getReadonly() )
		{
			// Multi-select open dialog with a single all-files filter; the chosen names are
			// relative to the dialog's filter path, so both are passed to addFiles.
			FileDialog dlg = new FileDialog( getShell(), SWT.MULTI|SWT.OPEN );
			dlg.setFilterExtensions( new String[] { "*.*" } );
			dlg.setFilterNames( 
					new String[] { 
							AppUIManager.getLabelText(4811718657L) 
							+ " (*.*)|*.*" 
					} );
			dlg.setText( AppUIManager.getLabelText( 2406875138L ) );
			if( dlg.open() != null)
			{
				addFiles( dlg.getFilterPath(), dlg.getFileNames() );
			    fireValueChanged();
			}
		}
	}

	/**
	 * Each selected attachment is deleted from the entity first and then its row is dropped from
	 * the model. The view refresh, flag sync and change event happen only when something was
	 * selected.
	 */
	private void deleteAttachment()
	{
		try
		{
			ListItem[] selectedFiles = lvField.getSelectedItems();
			for( int i = 0; i < selectedFiles.length; i++)
			{
			    // das Entity Löschen
			    removeFileFromEntity( (AppOID)selectedFiles[i].getData() );
			    // den Eintrag aus dem Modell streichen
			    model.remove( selectedFiles[i] );
			}
			if( selectedFiles.length != 0)
			{
	            lvField.getDelegate().setModel( model );
	            checkExists();
	            fireValueChanged();
			}
		}
		catch( Exception e )
		{
			AppMessageBox.showError( e );
		}
	}
	
	/**
	 * A null directory means the names are already full paths, as from a drop; otherwise each
	 * entry of the caller's array is replaced with its absolute path. A throw aborts the remaining
	 * files after showing the error, and the model is then not pushed to the view.
	 */
	private void addFiles( String directory, String[] fileNames )
	{
		try
		{
			for( int i = 0; i < fileNames.length; i++)
			{
				if( directory != null )
					fileNames[i] = new File( directory, fileNames[i] ).getAbsolutePath();
				
				long newID;
				
			    // Only a positive id gets a row; -1 marks a duplicate, a missing value or a
			    // reported failure.
			    if( ( newID = addFileToEntity( fileNames[i] ) ) > 0 )
		        {
			        ListItem item;
			        if( (item = addFile( AppFile.getName(fileNames[i]),newID ) ) != null )
			        	model.add(item);
			        checkExists();
		        }
			}
        	lvField.getDelegate().setModel( model );
		}
		catch( Throwable e )
		{
			AppMessageBox.showError( e );
		}
	}
	
	/**
	 * Copies the source file to a fixed temporary path under a wait cursor, and turns an
	 * IOException into an application message that is thrown to the caller. It then creates a new
	 * attachment in the owner's set, records the source path on it, marks the field changed and
	 * transfers the changes. It returns the new id, or -1 for a duplicate name, a null value or a
	 * shown error.
	 */
	private long addFileToEntity( String fileName )
	{
        String tempFileName = AppSystem.getTempFolder() + "dummy";
		try
		{
			AppCursor.openWaitCursor(getShell());
		    AppFile.copyOver( fileName, tempFileName );
		}
		catch(IOException ioe)
		{
			throw AppMsg.create(281480224506007L);
		}
		finally
		{
			AppCursor.closeWaitCursor(getShell());
		}
		
		// Duplicates are judged by file name alone, ignoring case: adding C:\a\report.pdf when
		// REPORT.PDF is listed returns -1 even though the folders differ.
		if( fileExistsAsAttachment( AppFile.getName( fileName ) ) )
		    return -1;
		try
		{
		    IAppEntity attachedFrom = (IAppEntity)getValue();
		    if( attachedFrom == null )
		        return -1;
		    
		    // The selection includes the classification attribute with its own nested selection,
		    // so the new item can later be read and changed by classification.
		    AppAttributeSelection attrSel = new AppAttributeSelection();
		    attrSel.putValue( 21L );
		    attrSel.putValue( 899743755L );
		    attrSel.putValue( 281485924696141L );
		    attrSel.putValue( 633318783189088L, 
		    				  new AppAttributeSelection( 633318783189087L ) );
		    IAppEntity attachedItem = attachedFrom.getValueAsSet(906297345L).addNew(attrSel);
		    // Registers this field as a listener on the new attachment entity.
		    attachedItem.addEntityListener(this);
		    
		    attachedItem.setValue(899743755L, fileName);
		    
		    setChanged(true);
		    attachedItem.transferChanges();
		    checkExists();
		    validate();
	        return attachedItem.getID().longValue();
		}
		catch( Throwable e )
		{
			AppMessageBox.showError( fileName, e );
            return -1;
		}
	}
	
    /**
     * Writes the flag only when it disagrees with the count, inside a beginEdit/transferChanges
     * pair; removing the last row gives count 0 against a true flag, so the flag is set to false.
     */
    private void checkExists()
    {
    	IAppEntity attachedFrom = (IAppEntity)getValue();
    	if (attachedFrom != null)
    	{
	   		boolean hasAttachments = attachedFrom.getValueAsBoolean( 899743748L );
	   		if( getItemCount() > 0 != hasAttachments )
	   		{
	   			attachedFrom.beginEdit();
        	    attachedFrom.setValue( 899743748L, new Boolean(getItemCount()>0) );
        	    attachedFrom.transferChanges();
        	}
    	}
    }
            
    /**
     * An AppException is shown but not rethrown, so deleteAttachment still removes the row from
     * the model afterwards.
     */
    public void removeFileFromEntity( AppOID attachmentID )
    {
    	try
    	{
    		IAppEntity attachedFrom = (IAppEntity)getValue();
    		if( attachedFrom != null )
    		{
    			IAppEntitySet attachments = attachedFrom.getValueAsSet( 906297345L );
    			if( attachments != null )
    				attachments.delete( attachmentID );
    			checkExists();
    		}
    	}
    	catch( AppException e )
    	{
        	AppMessageBox.showError( e );
    	}
    	
    }
            
	/**
	 * Compares ignoring case, and drops a leading "*" from a row's text first; a row "*a.txt"
	 * matches "A.TXT". A null name or model gives false.
	 */
	protected boolean fileExistsAsAttachment( String fileName )
    {
		if (fileName != null && model != null )
			for(int i=0; i< model.size();i++)
			{
				ListItem item = model.get( i );
				if ( fileName.equalsIgnoreCase( null != item.getText() && item.getText().startsWith("*")?item.getText().substring(1):item.getText() ) )
					return true;
			}
        return false;
	}
    
	/**
	 * Returns null when getAttachedItem finds nothing, for example when the field has no value.
	 * Each sub-item is CHECKMARK or empty, indexed like the sorted classifications.
	 */
	private ListItem addFile( String name, long attID )
	{
		AttachedItem item = getAttachedItem( new AppOID(attID) ); 
		if(null != item)
        {
			// Fill window representation
            AppCodes.Code[] classifications = order(AppCodes.getCodes(AppUIManager.getSession(), AppObjectModel.getAttributeInfo(633318783189087L)));
        	final int length = (null == classifications)?0:classifications.length;
            String[] checked = new String[length]; 
			for( int i = 0; i < length; i++ )
			{
			    checked[i] = item.isOfClassification(classifications[i].getID())?CHECKMARK:""; 			
			}
			
			
        	String ext;
        	
        	// The extension runs from the last dot inclusive, so "report.v2.pdf" gives ".pdf"; a
        	// name without a dot is passed whole to the image lookup.
        	if( name.lastIndexOf('.') != -1 )
        		ext = name.substring( name.lastIndexOf('.')  );
        	else
        		ext = name;
        	
            Image selImage16 = AppUIManager.getImageProvider().getImageByExtension( ext, 16 );
            Image selImage32 = AppUIManager.getImageProvider().getImageByExtension( ext, 32 );

        	
            ListItem it = new ListItem( name,
                                   	 	name,
                                    	selImage16,
                                    	selImage32 );
            it.setSubItems( (Object[]) checked );
            it.setData( new AppOID(attID) );
            return it;
        }
        return null;
	}
    
    /**
     * Saved attachments, and any attachment whose owner's parent is a WFHistoryLine, are fetched
     * from the attachment server under a wait cursor. A new unsaved one returns the source path
     * stored by addFileToEntity. It returns null when there is no value or no attachment set.
     */
    private String getFileName( AppOID attachmentID )
    {
		IAppEntity attachedFrom = (IAppEntity)getValue();
		if( attachedFrom != null )
		{
			IAppEntitySet attachments = attachedFrom.getValueAsSet( 906297345L );
			if( attachments != null )
			{
				AttachedItem attachment = (AttachedItem)attachments.open( attachmentID, true );
				if( !attachment.isNew() || attachedFrom.getParent() instanceof WFHistoryLine )
				{
					try
					{
						AppCursor.openWaitCursor(getShell());
						return attachment.getFileFromAttachmentServer();
					}
					finally
					{
						AppCursor.closeWaitCursor(getShell());
					}
				}
				return attachment.getValueAsString(899743755L);
			}
		}
		return null;
    }

    /**
     * Launches each resolved path with the platform's default program; the first exception stops
     * the remaining items and is shown to the user.
     */
    private void openAttachment()
    {
    	try
    	{
    		ListItem[] selectedFiles = lvField.getSelectedItems();
    		for( ListItem item : selectedFiles)
    		{
    			String file = getFileName ( (AppOID)item.getData() );
    			if (file != null)
    				Program.launch(file);
    		}
    	}
    	catch( Throwable e )
    	{
			AppMessageBox.showError( e );
    	}
    }
    
	/**
	 * Opens the attachment with its classification attribute selected so isOfClassification and
	 * the add or remove calls have data to work on; returns null when either the id or the value
	 * is null.
	 */
	private AttachedItem getAttachedItem( AppOID attID )
	{
	    AttachedItem item = null;
	    IAppEntity attachedFrom = (IAppEntity)getValue();
	    if(null != attID && null != attachedFrom)
	        item = (AttachedItem)(attachedFrom.getValueAsSet(906297345L)).open( attID, 
	                					new AppAttributeSelection(633318783189088L,
	                		    						  	  new AppAttributeSelection(633318783189087L)));
	    
	    return item;
	}
	
	/**
	 * Selection sort by ascending getOrdering. Each pass picks the lowest remaining entry and
	 * nulls it in the input array, so the caller's array ends all null. Ties go to the lower index
	 * because the test is strict. With orderings 3, 1, 2 the result takes indexes 1, 2, 0. A null
	 * or empty input gives an empty array.
	 */
	private AppCodes.Code[] order(AppCodes.Code[] classifications)
	{
	    AppCodes.Code[] orderedCodes = new AppCodes.Code[0];
	    
	    if( null != classifications && 0 < classifications.length )
	    {
	    	orderedCodes = new AppCodes.Code[ classifications.length ];
	    	int indexMax = 0;
	    	for( int i = 0; i < classifications.length; i++)
	    	{
	    		int ordering = Integer.MAX_VALUE;
	    		for( int j = 0; j < classifications.length; j++)
	    		{
	    		    if( null != classifications[j] && ordering > classifications[j].getOrdering() )
			    	{
	    		        indexMax = j;
	    		        ordering = classifications[indexMax].getOrdering();
			    	}
	    		}
	    		orderedCodes[i] = classifications[indexMax];
	    		classifications[indexMax] = null;
	    	}
	    }
	    
	    return orderedCodes;
	}

	/**
	 * A check-box action for one classification; index is its position in the sorted code array,
	 * which is also its sub-item index in each row.
	 */
	private class ClassificationAction extends Action
	{
	    int index;
	    AppCodes.Code classification;
	    public ClassificationAction(int index, AppCodes.Code classification)
	    {
	        super( classification.getText(), IAction.AS_CHECK_BOX );
	        this.index = index;
	        this.classification = classification;
	    }

	    /**
	     * By the time run is called JFace has already toggled the check state, so isChecked is the
	     * state just chosen; it is applied to every selected attachment and to each row's check
	     * mark.
	     */
	    public void run()
	    {
	        ListItem[] items = lvField.getSelectedItems();
	        if( null != classification
	                && null != items
	                && 0 < items.length ) 
	        {
	            for( int j = 0; j < items.length; j++)
	            {
					ListItem item = items[j];
	            	AttachedItem attItem = getAttachedItem( (AppOID)item.getData() ); 
	            	if(null != attItem)
	            	{
						if( this.isChecked() )
						    attItem.addClassification( classification.getID() );
						else
						    attItem.removeClassification( classification.getID() );
						item.setSubItem(index,this.isChecked()?CHECKMARK:"");
		                lvField.getDelegate().setModel( model );
	                }
	            }
	        }
	    }
	}

	// ---------------------------------------------------------
	// Constants
	// ---------------------------------------------------------
	static final String CHECKMARK = "*";
	
	// ---------------------------------------------------------
	// member variables
	// ---------------------------------------------------------
    private DropTarget target;
	/**
	 * The list view built in createField; every handler and model push goes through it.
	 */
	protected AppListView lvField;
    /**
     * The rows shown in lvField; kept in step with the entity's attachment set by onFormat,
     * addFiles and deleteAttachment.
     */
    private List<ListItem> model = new ArrayList<ListItem>();

    /**
     * Shared by this composite and the table; disposed in clean.
     */
    private Menu contextMenu;

	private Action openAttachmentAction = new Action(AppUIManager.getLabelText(1000076L))
	{
		public void run()
		{
			openAttachment();
		}
	};
	
    private Action addAttachmentAction = new Action(AppUIManager.getLabelText(1000036L))
    {
        public void run()
        {
            addAttachment();
        }
    };

    private Action removeAttachmentAction = new Action(AppUIManager.getLabelText(1000037L))
    {
        public void run()
        {
            deleteAttachment();
        }
    };

	/**
	 * Stays null when no classification codes exist, which is why setReadonly checks it.
	 */
	private MenuManager classificationGroup;
}
