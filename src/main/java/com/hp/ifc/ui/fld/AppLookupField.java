/*
 * Implements a lookup field that lets the user pick one entity of a configured entity type. The
 * user can type a functional ID or search text, open a quick or advanced chooser, drop a dragged
 * row, or use a drop-down action menu. Two text boxes share the same spot: a display box shows the
 * entity's default show attribute, and on focus it is swapped for an edit box holding the search
 * text. Typed text goes through validate(findText, showChooser), which builds an AppWhere
 * criterion, queries the data provider, and either takes a single hit through setFindResult or
 * opens a chooser whose closing listener calls setFindResult. onFormat works in the other
 * direction, turning the field's value back into box texts and the targetID/targetEntity state
 * that the menu actions read.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAbstractForm;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppDataObjectTransfer;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppQuickFind;
import com.hp.ifc.ui.AppQuickView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.cmd.ActionMenuBuilder;
import com.hp.ifc.ui.cqf.CustomQuickFind;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.DropDownButton;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Chooser field whose selected value is one referenced entity, identified by targetID and shown
 * through the two overlapping text boxes built in createField.
 */
public class AppLookupField extends AppChooserField
{
   /**
    * Shared by all instances and built once in the static block from the first FontData of the
    * system font. It is applied only to the display box.
    */
   private static final Font UNDERLINE_FONT;
//CLOVER:OFF
   static {
      // Display.getCurrent() returns null off the SWT UI thread, so the class must first be loaded
      // on the UI thread or this initializer fails.
      Font systemFont = Display.getCurrent().getSystemFont();
      FontData oFontData = systemFont.getFontData()[0];
      //oFontData.data.lfUnderline = 1;
      UNDERLINE_FONT = new Font(systemFont.getDevice(), oFontData);
   }
//CLOVER:ON

   protected Text eEditText, eShowText, eRelatedData;
   /**
    * Holds the action menu built by createActionMenu; its enabled state is kept across setReadonly
    * changes.
    */
   protected DropDownButton dropDown;
   protected Button chooser;

   /**
    * Set by setEntityInfo from the entity type. Together with bHasSearchAttribute it decides what
    * onFormat writes into the edit box, which text limit applies, and whether the Clear action is
    * offered.
    */
   private boolean bHasFunctionalId = false;
   private boolean bHasSearchAttribute = false;
   /**
    * Replaced by a new dialog on every showAdvancedFind call; only the most recent one is kept.
    */
   private AppAdvancedFind oAdvancedFind;
   /**
    * When true, every user edit of the search text drops the current where, so a criterion set by
    * onChoose does not restrict the next search.
    */
   private boolean clearWhereOnTextChange = true;
   /**
    * OID of the selected entity, or null when nothing is selected. Clear, Quick View, Open and the
    * target actions submenu are enabled only while it is non-null.
    */
   private AppOID targetID;
   /**
    * Assigned only in onFormat when the value is an IAppEntity; the OID-only paths update targetID
    * without touching it.
    */
   private IAppEntity targetEntity;

   /**
    * Id of the menu group that brackets custom quick find actions; createCustomQuickFindHookAction
    * appends into it by this id.
    */
   public static final String CUSTOM_QUICKFIND_GROUP_ID = "CustomQuickFind";

   public AppLookupField(AppSession session, Composite parent, int style) {
      super(session, parent, style);
   }

	/**
	 * Builds a FormLayout composite holding the edit box and display box at the same position, the
	 * chooser button and drop-down button at the right edge, and a drop target. Returns the edit
	 * box.
	 */
	protected Control createField(final Composite parent)
	{
      Composite oField = new Composite(parent, SWT.NONE);
      // Kept so getPreferedHeight can measure the whole composite, including the related-data box
      // when shown.
      fieldContainer = oField;

      oField.setLayout(new FormLayout());

      // EditText
      eEditText = new Text(oField, SWT.BORDER | SWT.SINGLE);
      eEditText.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            // Deferred with asyncExec so the focus change finishes before onLeave runs and the
            // boxes swap back. The second isDisposed check is needed because onLeave itself may
            // dispose the field.
            getDelegate().getDisplay().asyncExec(new Runnable()
            {
				public void run()
				{
                  if(!isDisposed())
                  {
                     onLeave();
                     if(!isDisposed())
                     {
                        eShowText.setVisible(true);
                        eEditText.setVisible(false);
                     }
                  }
				}
			});
         }
      });
      // Key presses go to onKeyPress through fieldKeyPress.
      eEditText.addKeyListener(new KeyAdapter() {
         public void keyPressed(final KeyEvent e) {
            fieldKeyPress(e);
         }
      });
      // Every text change, including programmatic setText, reaches editTextChanged; that method
      // ignores changes made while validation is off.
      eEditText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            editTextChanged(event);
         }
      });
      // The edit box stays hidden until the display box receives focus.
      eEditText.setVisible(false);

      // Show Text that look like a link (like in Browsers!)
      eShowText = new Text(oField, SWT.BORDER | SWT.SINGLE);
      // The display box passes focus on to the edit box in a deferred step, so the user always
      // types into the edit box.
      eShowText.addFocusListener(new FocusAdapter()
      {
         public void focusGained(FocusEvent arg0) {
            Display.getCurrent().asyncExec(new Runnable()
            {
				public void run()
				{
                  if(!isDisposed()) {
                     eShowText.setVisible(false);
                     eEditText.setVisible(true);
                     eEditText.setFocus();
                  }
				}
			});
         }
      });
      eShowText.setFont(UNDERLINE_FONT);

		//dropdown button
		dropDown = new DropDownButton(oField, SWT.NONE);

		// chooser button
      chooser = new Button(oField, SWT.PUSH);
      chooser.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(final SelectionEvent e)
         {
            onChoose();
         }
      });
      chooser.setToolTipText(AppUIManager.getLabelText(1000110L));

      // tab list
      oField.setTabList(new Control[] { eShowText, eEditText, chooser});

      MenuManager manager = new MenuManager();
      // With remove-all-when-shown, the menu is rebuilt by createActionMenu on every opening, so
      // enablement always reflects the current targetID, readonly state and rights.
      manager.setRemoveAllWhenShown(true);
      manager.addMenuListener(new IMenuListener()
      {
         public void menuAboutToShow(IMenuManager manager)
         {
            createActionMenu(manager);
         }
      });
      dropDown.setMenu(manager.createContextMenu(dropDown));

      // Leaoutmanager
      Point oBtnPrefSize = eEditText.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      // dropdown button
      FormData oFormData;
      oFormData = new FormData();
      oFormData.right = new FormAttachment(100, 0);
      oFormData.top = new FormAttachment(0, 0);
      // The drop-down button is twice as wide as its image, to leave room for the arrow.
      oFormData.width = dropDown.getImage().getImageData().width * 2;
      oFormData.bottom = new FormAttachment(0, oBtnPrefSize.y);
      dropDown.setLayoutData(oFormData);

      // Chooser button
      oFormData = new FormData();
      oFormData.top = new FormAttachment(0, 0);
      // The chooser sits directly to the left of the drop-down button, and the text boxes end 2
      // pixels left of the chooser.
      oFormData.right = new FormAttachment(dropDown, 0);
      oFormData.width = oBtnPrefSize.y;
      oFormData.bottom = new FormAttachment(0, oBtnPrefSize.y);
      chooser.setLayoutData(oFormData);

      // EditText
      oFormData = new FormData();
      oFormData.left = new FormAttachment(0, 0);
      oFormData.top = new FormAttachment(0, 0);
      oFormData.right = new FormAttachment(chooser, -2);
      eEditText.setLayoutData(oFormData);
      // Both boxes share one FormData object, so they overlap exactly; only one of them is visible
      // at a time.
      eShowText.setLayoutData(oFormData);

      FormData oHiddenData = new FormData();
      oHiddenData.height = 0; oHiddenData.width = 0;


		// Accepts copy and move drops. Text payloads are listed as a transfer, but checkForDrag
		// only accepts an AppDataObject, so a plain text drop ends as DROP_NONE.
		DropTarget dt = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE);
		dt.setTransfer(new Transfer[] {AppDataObjectTransfer.getInstance(), TextTransfer.getInstance()});
		dt.addDropListener(new DropTargetAdapter() {
	         public void drop(final DropTargetEvent e) {
	        	AppDataObject ado = checkForDrag(e);
	        	if (ado != null)
	        		onFieldDragDrop(ado);
	        	else
	        		e.detail = DND.DROP_NONE;
	         }
	       });

		return eEditText;
	}

	/**
	 * Resolves the first ID of the dropped data through the dragged entity set and adopts it as
	 * the value. Errors are shown in a message box, and the wait cursor is closed in finally
	 * either way.
	 */
	protected void onFieldDragDrop(AppDataObject data) {
      try
      {
        AppCursor.openWaitCursor(this);
        if (data != null)
        {
          IAppEntitySet entitySet = data.getEntitySet();
          if (entitySet != null && data.getIDs() != null)
          	setFindResult(entitySet, data.getIDs()[0]);
        }
      } catch (Throwable e)
      {
         AppMessageBox.showError(e);
      } finally
      {
        AppCursor.closeWaitCursor(this);
      }
	}

	/**
	 * Returns the dropped data only when the field is editable, exactly one ID is dragged, an
	 * entity set is present, and its entity type ID equals this field's entity type ID. Example: a
	 * drag of two rows gives getIDs().length == 2, so null is returned and the drop is refused.
	 */
	protected AppDataObject checkForDrag(final DropTargetEvent e) {
		if (getReadonly())
			return null;

		AppDataObject data = e.data instanceof AppDataObject ? (AppDataObject) e.data : null;
		if (data != null) {
      	if (!getReadonly() && data.getIDs() != null && data.getIDs().length == 1 &&
      			data.getEntitySet() != null && getEntityInfo() != null &&
                data.getEntitySet().getEntityInfo().getID().equals(getEntityInfo().getID()))
				return data;
		}
		return null;
	}

	protected void postInitialize()
	{
		super.postInitialize();
	}

   /**
    * Shows or hides a four-line read-only wrapping box under the display box; onFormat fills it
    * with AppQuickView data for the target. A repeated call with the same flag does nothing,
    * because the box is created only when absent and disposed only when present.
    */
   public void setShowRelatedFields(boolean show) {
      if(show && eRelatedData == null) {
         eRelatedData = new Text(eShowText.getParent(), SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER | SWT.WRAP);

         // Leaoutmanager
         FormData oFormData;

         // Related data text
         oFormData = new FormData();
         oFormData.left = new FormAttachment(0, 0);
         oFormData.top = new FormAttachment(eShowText, 2);
         oFormData.right = new FormAttachment(100, 0);
         oFormData.height = SWTUtils.getHeightByLines(eRelatedData, 4);
         eRelatedData.setLayoutData(oFormData);

         // Relayout is needed so the new box gets space. The tab list is extended so the box can
         // be reached by keyboard.
         eRelatedData.getParent().layout(true);
         eShowText.getParent().setTabList(
            new Control[] { eShowText, eEditText, chooser, eRelatedData});
      }
      else if(!show && eRelatedData != null) {
         eRelatedData.dispose();
         eRelatedData = null;
         layout(true);
         eShowText.getParent().setTabList(new Control[] { eShowText, eEditText, chooser });
      }
   }

   /**
    * Measures the whole field composite, so the height grows when the related-data box is shown.
    */
   public int getPreferedHeight() {
      Point size = fieldContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      return size.y;
   }

   public final void setClearWhereOnTextChange(boolean value)
   {
      clearWhereOnTextChange = value;
   }
   
   /**
    * Builds the drop-down menu on each opening. Items are added in this order: Advanced Search,
    * the custom quick find group, Clear, a separator, Quick View, Open and New (mode 0 with a
    * non-abstract type), the target actions submenu, and finally the custom quick find items
    * inserted into their group.
    */
   protected void createActionMenu(IMenuManager manager)
   {
      boolean targetIsAvailable = targetID != null;
      boolean viewAllowed = getViewAllowed();
      // Advanced Search is shown when allowed (not inside an AppAdvancedFind, mode 0), but it is
      // enabled only when view rights exist, the field is editable and an entity type is set.
      if (getAvancedSearchAllowed())
      {
          Action action = new Action(AppUIManager.getLabelText(1000004L) + "...")
          {
              public void run()
              {
                  AppLookupField.this.advancedSearch();
              }
          };
          action.setEnabled(getAvancedSearchEnabled());
          action.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("/commands/search"));
          manager.add(action);
      }
      // CustomQuickFind group
      manager.add(new GroupMarker(CUSTOM_QUICKFIND_GROUP_ID));
      manager.add(new GroupMarker(CUSTOM_QUICKFIND_GROUP_ID + ".end"));

      // Clear is offered only for optional, editable fields whose entity type has neither a
      // functional ID nor a search attribute. It is enabled only when a target is selected.
      if (!bHasFunctionalId && !bHasSearchAttribute && !getRequired() && !getReadonly())
      {
          Action action = new Action(AppUIManager.getLabelText(1000106L))
          {
              public void run()
              {
                  AppLookupField.this.clearField();
              }
          };
          action.setEnabled(targetIsAvailable);
          action.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("/commands/clear"));
          manager.add(action);
      }
      if (manager.getItems().length != 0)
      {
          manager.add(new Separator());
      }
      // Quick View is always listed, but it is enabled only with a selected target and view
      // rights.
      Action action = new Action(AppUIManager.getLabelText(1000107L))
      {
          public void run()
          {
              AppLookupField.this.quickView();
          }
      };
      action.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("/commands/quickview"));
      action.setEnabled(targetIsAvailable && viewAllowed);
      manager.add(action);

      // Open shows the selected target in a data window. New opens an empty form and enabling it
      // requires insert rights; the check in getNewItemAllowed relies on getEntityInfo() being
      // non-null, as guaranteed here.
      if (getMode() == 0 && getEntityInfo() != null && ! getEntityInfo().isAbstract())
      {
          manager.add(new Separator());
          Action dataEntryAction = new Action(AppUIManager.getLabelText(1000076L))
          {
              public void run()
              {
                  AppLookupField.this.open();
              }
          };
          dataEntryAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("/commands/open"));
          dataEntryAction.setEnabled(targetIsAvailable && viewAllowed);
          manager.add(dataEntryAction);
         
          Action actionOpenNew = new Action(AppUIManager.getLabelText(1000109L))
          {
              public void run()
              {
                  AppLookupField.this.openNew();
              }
          };      
          actionOpenNew.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(getEntityInfo(), 16));
          actionOpenNew.setEnabled(getNewItemAllowed());
          manager.add(actionOpenNew);
      }
      
      // Actions for the target entity are collected into a submenu, which is added with a leading
      // separator only when it has at least one entry.
      if (getEntityInfo() != null && targetIsAvailable)
      {
          // Add special actions menu for target entity
         MenuManager targetActionsMenuManager = new MenuManager(AppUIManager.getLabelText(2671706115L));
         ActionMenuBuilder.appendActionsMenu(targetActionsMenuManager, targetEntity, this);
         
         if (targetActionsMenuManager.getSize() > 0)
         {
             manager.add(new Separator());
             manager.add(targetActionsMenuManager);
         }
      }

      // Custom quick finds need a bound entity, because getItemEntity walks up the parent chain
      // starting from getEntity().
      if (getEntity() != null)
      {
          manager.appendToGroup(AppLookupField.CUSTOM_QUICKFIND_GROUP_ID, new Separator());
          createCustomQuickFindHookAction(manager);   
      }
   }
   
   /**
    * Loads the custom quick finds registered for this field's attribute ID and appends one action
    * per entry. A select attribute of 0 means a plain find. Otherwise the action needs an ancestor
    * entity owning that attribute, and it is enabled only when that ancestor has a sub OID for it
    * and the field is editable. Any exception is logged under "GUI", so the rest of the menu still
    * appears.
    */
   private void createCustomQuickFindHookAction(IMenuManager manager)
   {
      try
      {
         long    attributeId = getAttributeInfo().getID().longValue();
         Vector  customQuickFinds = CustomQuickFindHook.getCustomQuickFindManager().getCustomQuickFinds(attributeId);
      
         for (int i = 0; i < customQuickFinds.size(); ++i)
         {
              CustomQuickFind customQuickFind = (CustomQuickFind)customQuickFinds.elementAt(i);
              long labelId = customQuickFind.getLabel();
              long selectAttributeId = customQuickFind.getSelectAttribute();
              boolean isDefault = customQuickFind.isDefault();
              
              // Custom QuickFind's having no use own window attributes
              if (selectAttributeId == 0)
              {
                  Action action = new Action(AppUIManager.getLabelText(labelId))
                  {
                      public void runWithEvent(Event event)
                      {
                          AppLookupField.this.quickFind(event);
                      }
                  };
                  manager.appendToGroup(AppLookupField.CUSTOM_QUICKFIND_GROUP_ID, action);
                  // In this branch the item is made default whatever isDefault says, unlike the
                  // branch below.
                  setDefaultItem(manager, labelId);
              }
              else
              {
                  // Custom QuickFind's having own relations
                  IAppEntity itemEntity = getItemEntity(selectAttributeId);
                  if (itemEntity != null)
                  {
                      Action action = new Action(AppUIManager.getLabelText(labelId)) {
                        public void runWithEvent(Event event) {
                          quickFind(event);
                        }
                      };
                      action.setEnabled(itemEntity.getSubOID(selectAttributeId) != null && ! getReadonly());
                      manager.appendToGroup(AppLookupField.CUSTOM_QUICKFIND_GROUP_ID, action);
                      if (isDefault)
                          setDefaultItem(manager, labelId);
                  }
              }
         }
      }
      catch(Exception e)
      {
         AppLog.log("GUI", e.toString());
      }
   }
   
   /**
    * Sets menu item as default
    * @param labelId
    */
   protected void setDefaultItem(IMenuManager manager, long labelId)
   {
      // Matches menu items by caption text, so when two items share a caption the first one
      // becomes the default. The cast requires the manager to be a MenuManager.
      Menu menu = ((MenuManager)manager).getMenu();
      
      String caption = AppUIManager.getLabelText(labelId);
      MenuItem[] menuItems = menu.getItems();
      for (int i = 0; i < menuItems.length; ++i)
      {
          if (menuItems[i].getText().equals(caption))
          {
              menu.setDefaultItem(menuItems[i]);
              break;
          }
      }
   }
   
   /**
    * CustomQuickFind hook method
    * @param event event of the selected quick find action
    */
   private void quickFind(Event event)
   {  
      // The chosen action arrives either in event.data or through the ActionContributionItem
      // attached to the clicked menu item.
      Action action = null;
      if (event.data instanceof Action)
         action = (Action) event.data;
      else if (event.widget.getData() instanceof ActionContributionItem)
         action = (Action)((ActionContributionItem)event.widget.getData()).getAction();

      if (getEntity() == null)
         return;
      
      // Find action by caption
      long    attributeId = getAttributeInfo().getID().longValue();
      // Re-reads the custom quick finds for the attribute and finds the one whose caption equals
      // the action's text.
      Vector  customQuickFinds = CustomQuickFindHook.getCustomQuickFindManager().getCustomQuickFinds(attributeId);
      boolean found = false;
      
      for (int i = 0; i < customQuickFinds.size(); ++i)
      {
         CustomQuickFind customQuickFind = (CustomQuickFind)customQuickFinds.elementAt(i);
         String caption = AppUIManager.getCaptionText(customQuickFind.getLabel(), true);
         if (action.getText().equals(caption))
         {
             long selectAttributeId = customQuickFind.getSelectAttribute();
             
             // Some functions do not use own window attributes for light find
             if (selectAttributeId == 0)
             {
               // A quick find with select attribute 0 runs an unrestricted find with the where
               // cleared.
               setWhere(null);
               find();
               
               // No need to go forward
               return;
             }
             
             // Find result
             IAppEntity itemEntity = getItemEntity(selectAttributeId);
             if (itemEntity != null)
             {
                 found = true;
                 
                 // Need to refactor own subOID to self
                 AppOID itemOID = itemEntity.getSubOID(selectAttributeId);
                 
                 // Prepare where
                 AppCriterium criterium = new AppCriterium();
                 // The criterion maps the quick find's OIDs to the ancestor's sub OID using the
                 // configured operator, stored at key 1 of a fresh where.
                 criterium.putValue(customQuickFind.getAppOids(), itemOID);
                 criterium.setCriteriumOperator(customQuickFind.getOpCriterium());
     
                 AppWhere where = new AppWhere();
                 where.putValue(1, criterium);
                 setWhere(where);
                 find();
                 // The where is set only for this one find and cleared afterwards, so later
                 // searches are not restricted by it.
                 setWhere(null);
             }
             // The loop stops at the first matching quick find whose ancestor entity was found.
             if (found)
                 break;
       	     }
      }
   }
   
   /**
    * Returns entity contained own attribute
    * @param attributeId
    * @return
    */
   private IAppEntity getItemEntity(long attributeId)
   {
   	  // Walks from the field's entity up the getParent chain until it reaches an entity whose type
   	  // ID equals the type that owns the attribute. Returns null when a parent is not an
   	  // IAppEntity. Example: if the field's own entity does not own the attribute but its parent
   	  // does, the parent is returned after one step.
   	  boolean found = false;
      IAppEntity itemEntity;
      AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(attributeId);
      
      // Searching correct entity for main SearchAttribute
      itemEntity = getEntity();
      do
      {
      	if (attribute.getEntityInfo().getID().equals(itemEntity.getEntityInfo().getID()))
      	{
      		found = true;
      		break;
      	}
      	Object parent = itemEntity.getParent();
      	if (parent instanceof IAppEntity)
      		itemEntity = (IAppEntity)parent;
      	else
      		break;
      } while(!found);
      
      if (found)
         return itemEntity;
      else
         return null;
   }

   /**
    * Executes the command of the given action. On failure, focus returns to the edit box and the
    * error is shown under the field's label.
    */
   private void handleActions(IAppActionInfo actionInfo)
   {
      if(actionInfo != null)
      {
         try
         {
            actionInfo.getCommand().execute(actionInfo);
         } catch (Throwable e)
         {
            focusToDelegate();
            AppMessageBox.showError(getLabelText(), e);
         }
      }
   }

   /**
    * Open new Item in an AppDataForm
    */
   private void openNew()
   {
      onNewItem();
   }

   /**
    * Window has closed, so set the new Value to lookup field
    * @param event
    */
   private void openNewFormClosing(Event event)
   {
		// Reacts only when the form allows closing. The listener is then detached, and a saved
		// form's entity is adopted as the value and marked changed, so validation treats it as a
		// user change. When closing is not allowed, the listener stays attached and handles the
		// next closing attempt.
		Object obj = event.data;
		if(obj instanceof IAppDataWindow)
      {
         try
         {
            IAppDataWindow form = (IAppDataWindow)obj;
            if(form.getAllowClosing())
            {
               form.removeOnClosing(cehOpenNewFormClosing);
               if(form.isSaved())
               {
                  if(form.getEntity() != null)
                  {
                     setValue(form.getEntity());
                     // set changed to true and validate again
                     setChanged(true);
                     validate();                     
                  }
               }
            }
         } catch (Throwable e)
         {
            AppMessageBox.showError(e);
         }
		}
   }

   /**
    * Opens a data window for a new item and takes it over when it is saved.
    */
	protected void onNewItem() {
		try {
			// A null form from createDataWindow means nothing is opened and no listener is
			// attached.
			IAppDataWindow form = AppUIManager.createDataWindow(getShell(), getEntityInfo());
			if (form != null) {
			   form.setOnlyTransferChangesWhenSave(false);
			   // Registers cehOpenNewFormClosing so the saved new entity flows back into this
			   // field through openNewFormClosing.
			   form.addOnClosing(cehOpenNewFormClosing);

               Window window = getForm();
               IAppEntity parent = null;
               if(window instanceof IAppDataWindow)
                  parent = ((IAppDataWindow)window).getEntity();
               
               // When the hosting form is a data window whose entity type is a master, the new
               // item is opened with that entity as its parent; otherwise it opens on its own. If
               // openNew fails, the form is closed without being shown.
               if(parent != null && parent.getEntityInfo().isMaster())
               {
                  if(form.openNew(parent, null, true))
                     form.show();
                  else
                     form.close();
               }
               else
               {
                  if(form.openNew())
                     form.show();
                  else
                     form.close();
               }
			}
		} catch (Throwable e) {
			AppMessageBox.showError(getLabelText(), e);
		}
	}

   private void open()
   {
      try
      {
         if(getEntityInfo() == null) {
				return;
			}

         IAppDataWindow form = AppUIManager.createDataWindow(getShell(), getEntityInfo());
         form.setOnlyTransferChangesWhenSave(false);
         boolean bOK = false;
         // An entity still marked new is opened by object; an existing one is opened by targetID.
         // The field's readonly state is passed through in both cases.
         if(targetEntity != null && targetEntity.isNew()) {
            bOK = form.open(targetEntity, getReadonly());
         } else {
            bOK = form.open(targetID, getReadonly());
         }

         if(bOK)
         {
            // For an AppAbstractForm the field listens to the opened entity, so entityEvent picks
            // up a save. Other windows only copy the default show attribute text into the display
            // box once.
            if(form instanceof AppAbstractForm) {
               form.getEntity().addEntityListener(this);
            } else {
               IAppEntity ent = form.getEntity();
               if(ent != null) {
                  Object oShowText = ent.getValue(getEntityInfo().getDefaultShowAttributeID());
                  eShowText.setText((String)oShowText);
               }
            }
            form.show();
         } else {
            form.close();
         }
      } catch (Throwable e)
      {
         AppMessageBox.showError(getLabelText(), e);
      }
   }

   private void quickView()
   {
      // The original cursor is saved and restored in finally instead of calling closeWaitCursor.
      // The quick view is anchored at the edit box.
      Cursor cursor = this.getCursor();
      try
      {
         AppCursor.openWaitCursor(this);
         if(targetID != null && getEntityInfo() != null) {
            focusToDelegate();
            AppQuickView.showEntity(eEditText, getEntityInfo(), targetEntity, targetID);
         }
      } catch (Throwable e)
      {
         AppMessageBox.showError(e);
      } finally
      {
         this.setCursor(cursor);
      }
   }

   private void clearField()
   {
      clear();
   }

   /**
    * Blanks both boxes, drops targetID and the value, and notifies listeners. validate calls it
    * when the search text is null and no chooser is wanted.
    */
   protected void clear()
   {
   	eEditText.setText(""); //$NON-NLS-1$
   	eShowText.setText(""); //$NON-NLS-1$
      targetID = null;
      this.setValue(null);
      this.fireValueChanged();
   }

   private boolean getViewAllowed()
   {
      AppEntityInfo entityInfo = getEntityInfo();
      if(entityInfo != null)
      {
          // The entity type with ID 102 is viewable only for application designers. All other
          // types use the session entity home's viewAllowed; without an entity type the result is
          // false.
          if (entityInfo.getID().equals(102L) && !AppRoleInfo.isApplicationDesigner())
        	  return false;
          else
        	  return AppUIManager.getSession().getEntityHome(entityInfo.getID()).viewAllowed();
      } else {
         return false;
      }
   }

   public boolean getAvancedSearchAllowed()
   {
       // Advanced search is hidden when the field already lives inside an AppAdvancedFind dialog,
       // and in any mode other than 0.
       return !(getForm() instanceof AppAdvancedFind) && getMode() == 0;
   }

   private boolean getAvancedSearchEnabled()
   {
       return getMode() == 0 && getViewAllowed() && !getReadonly() && getEntityInfo() != null;
   }

   protected boolean getNewItemAllowed()
   {
      return !getReadonly() &&
         AppUIManager.getSession().getEntityHome(getEntityInfo().getID()).insertAllowed();
   }

   private void advancedSearch()
   {
       showAdvancedFind();
   }

   public void showAdvancedFind()
   {
       // The dialog title is the label plus " of <parent representation>", or plus a single space
       // when the representation is blank. Example: label "Customer" with parent "Order 7" gives
       // "Customer of Order 7". The current where is passed on to the dialog.
       String parentRep = getParentRep(getEntity());
       String suffix = 0 == parentRep.trim().length()? " " : (" of " + parentRep);
       oAdvancedFind = new AppAdvancedFind(getShell(), getLabelText() + suffix);
       startChooser(oAdvancedFind, getWhere());
   }

   /**
    * Opens the chooser only when a data provider, an entity type and an editable field are
    * present. Validation is switched off while the chooser is open and switched back on by
    * chooserClosingEvent. The current value is preselected, and the where passes through the data
    * provider's getListWhere before use.
    */
   private void startChooser(IAppChooser chooser, AppWhere where)
   {
      Cursor cursor = getCursor();
      try
      {
         AppCursor.openWaitCursor(this);

         if(  getDataProvider() != null
            && !getReadonly()
            && getEntityInfo() != null) {
            setValidation(false);
            chooser.setEntityInfo(getEntityInfo());
            chooser.setMultiSelect(getMultiSelect());
            chooser.setSelectedID(getValueAsOID());

            AppWhere createdWhere = getDataProvider().getListWhere(this, where);
            chooser.setWhere(createdWhere);
            chooser.addOnClosing(chooserClosing);
            chooser.show();
         }
      } finally {
         setCursor(cursor);
      }
   }

   /**
    * Re-enables validation on every close and detaches this listener. A result is adopted only
    * when the chooser is a TrayDialog closed with Window.OK; a cancel leaves the value unchanged.
    */
   private void chooserClosingEvent(Event ev) {
      Object obj = ev.data;
      if(obj instanceof IAppChooser) {
         setValidation(true);
         IAppChooser chooser = (IAppChooser)obj;
         chooser.removeOnClosing(chooserClosing);
         if(chooser instanceof TrayDialog && ((TrayDialog)chooser).getReturnCode() == Window.OK) {
            setValidation(true);

            setFindResult(chooser.getResultSet(), chooser.getSelectedID());
         }
      }
   }

   /**
    * Entering the field always shows the edit box in place of the display box.
    */
   protected void onEnter()
   {
      super.onEnter();
      eShowText.setVisible(false);
      eEditText.setVisible(true);
   }

   /**
    * Resolves the current edit text, where empty text means clear, and stores targetID as the base
    * value only on success. It always returns true, because validate itself reports errors and
    * moves focus back.
    */
   protected boolean onValidate() throws Exception
   {
      if (validate(getEditText()))
      {
         if (!isDisposed())
            super.setValue(targetID);
      }
      return true;
   }

   /**
    * Looks for the first default custom quick find whose ancestor entity exists and sets a where
    * from it before running find(). Unlike quickFind, that where is left in place afterwards. If
    * the ancestor lacks the sub OID, an AppMsg is thrown out of this method.
    */
   protected void onChoose()
   {
      AppAttributeInfo attributeInfo = getAttributeInfo();
      if (attributeInfo != null)
      {
          long attributeId = attributeInfo.getID().longValue();
          Vector customQuickFinds = CustomQuickFindHook.getCustomQuickFindManager().getCustomQuickFinds(attributeId);
          
          // Searching default CustomQuickFind action
          for (int i = 0; i < customQuickFinds.size(); ++i)
          {
              CustomQuickFind action = (CustomQuickFind)customQuickFinds.elementAt(i);
              if (action.isDefault())
              {
                  long selectAttributeId = action.getSelectAttribute();
                  IAppEntity itemEntity = getItemEntity(selectAttributeId);
                  if (itemEntity != null)
                  {
                      // Need to refactor own subOID to self
                      AppOID itemOID = itemEntity.getSubOID(selectAttributeId);
                      if (itemOID == null)
                         throw AppMsg.create(281480018132996L, getEntityInfo().getID());
                      
                      // Prepare where
                      AppCriterium criterium = new AppCriterium();
                      criterium.putValue(action.getAppOids(), itemOID);
                      criterium.setCriteriumOperator(action.getOpCriterium());

                      AppWhere where = new AppWhere();
                      where.putValue(1, criterium);
                      setWhere(where);
                      break;
                  }
              }
          }
      }
      find();
   }

   protected IAppChooser getChooser()
   {
       return getChooser(null);
   }

   protected IAppChooser getChooser(String title)
   {
       String parentRep = getParentRep(getEntity());
       // A null title stays null; otherwise it gets the same " of <parent>" or single-space suffix
       // that showAdvancedFind uses.
       title = null == title? null : (title + (0 == parentRep.trim().length()? " " : (" of " + parentRep)));
       return new AppQuickFind(getShell(), title);
   }

   public final void find()
   {
       find(null);
   }

   public final void find(String title)
   {
      // Does nothing on a readonly field. Errors are shown under the label, and the cursor is
      // restored in finally.
      if(!getReadonly()) {
         Cursor cursor = getCursor();
         AppCursor.openWaitCursor(this);
          try
          {
             focusToDelegate();
             // Passing the title as a StringBuffer keeps it out of the AppOID and String branches
             // of validate, so no criterion is built from it. The search then uses only the
             // current where, with the chooser forced on.
             validate((null == title)? null : new StringBuffer(title), true);
          } catch (Throwable e) {
             focusToDelegate();
             AppMessageBox.showError(getLabelText(), e);
          }
          finally
          {
              setCursor(cursor);
          }
      }
   }

   /**
    * Applies the entity type's query restriction before a chooser opens. With maxCount >= 0 and
    * count >= maxCount, a warning may be shown; its message depends on which of the functional ID
    * and search attribute exist. A result of 1 opens the quick chooser. Example: maxCount 500,
    * count 800, advanced search allowed, and the user picks the advanced button (result 10): the
    * advanced find opens, result becomes 2, and the quick chooser is skipped. The method always
    * returns true.
    */
   private boolean find(String title, int count, AppWhere where)
   {
       // Chooser anzeigen
       if(getEntityInfo() != null && !getReadonly())
       {
           Cursor cursor = getCursor();
           try
           {
               AppCursor.openWaitCursor(this);
               AppResourceManager rscMan = AppUIManager.getUserResources();

               int maxCount = getEntityInfo().getQueryRestriction();
               // Holds the remembered "start advanced find" preference; the dialog below may
               // overwrite it with the user's choice.
               Boolean[] startDlg = new Boolean[] { new Boolean(rscMan.getProperty("QueryRestriction.StartAdvancedFind", false)) }; //$NON-NLS-1$

               int result = 1;
               boolean isAdvancedFindV = getAvancedSearchAllowed();

               // A maxCount of -1 disables the restriction, because of the maxCount > -1 test.
               if(count >= maxCount && maxCount > -1)
               {
                   //Dialog anzeigen
                   if(rscMan.getProperty("QueryRestriction.ShowDialogWhenExceeded", true) && !(startDlg[0].booleanValue() && isAdvancedFindV))
                   {
                       AppAttributeInfo searchAttrInfo = AppObjectModel.getAttributeInfo(getEntityInfo().getSearchAttributeID());
                       AppAttributeInfo foIdAttrInfo = AppObjectModel.getAttributeInfo(getEntityInfo().getFunctionalIDAttributeID());

                       long msgId = 281478751780866L;
                       Object[] values = new Object[] {new Integer(maxCount), null, null};
                       if(null != foIdAttrInfo && null != searchAttrInfo)
                       {
                           values[1] = foIdAttrInfo.toString();
                           values[2] = searchAttrInfo.toString();
                       }
                       else if(null != foIdAttrInfo && null == searchAttrInfo)
                       {
                           msgId = 281478937968641L;
                           values[1] = foIdAttrInfo.toString();
                       }
                       else if(null == foIdAttrInfo && null != searchAttrInfo)
                       {
                           msgId = 281478937968643L;
                           values[1] = searchAttrInfo.toString();
                       }
                       else
                       {
                           msgId = 281478937968645L;
                       }

                       if(!isAdvancedFindV)
                         result = AppMessageBox.showError(getLabelText(), AppMsg.create(msgId, getEntityInfo().getID(), values), AppMessageBox.Type.OKCANCEL, AppMessageBox.Severity.WARNING);
                       else
                       {
                           String sDontRemind = AppUIManager.getLabelText(281478751780868L);
                           String sAdvSearch = AppUIManager.getLabelText(1000004L);
                           AppMessageBox.Parameter dontRemind = new AppMessageBox.Parameter(sDontRemind, false);

                           result = AppMessageBox.showError(getLabelText(), AppMsg.create(msgId, getEntityInfo().getID(), values), AppMessageBox.Type.OKCANCEL, AppMessageBox.Severity.WARNING, sAdvSearch, new AppMessageBox.Parameter[] {dontRemind});

                           // Schreiben von Propertie
                           rscMan.setProperty("QueryRestriction.StartAdvancedFind", dontRemind.isSelected()); //$NON-NLS-1$
                           // The dialog's extra advanced-search button returns 10; the "don't
                           // remind" checkbox is stored as the preference for the next time.
                           startDlg[0] = new Boolean(result == 10);
                       }
                   }

                   //Advanced Find anzeigen
                   if(startDlg[0].booleanValue() && isAdvancedFindV) {
                      showAdvancedFind();
                      result = 2;
                   }
               }

               if(result == 1)
                   startChooser(getChooser(title), where);
           } finally
           {
               setCursor(cursor);
           }
       }

       return true;
   }

   protected void editTextChanged(ModifyEvent event)
   {
      // Ignored while validation is off (onFormat and startChooser turn it off), so only user
      // edits mark the field changed or drop the where.
      if(getValidation()) {
         setChanged(true);

         if(clearWhereOnTextChange)
            setWhere(null);
      }
   }

   private String getEditText()
   {
       String edit = eEditText.getText();
       // Empty text becomes null, which validate treats as a request to clear the field.
       return edit.length() == 0 ? null : edit;
   }
   
   private void enableLabel()
   {
       boolean enabled = true;
       if (getLabel() != null)
       {
           // The label is greyed out when the field is disabled, or when it is readonly with no
           // value to show.
           if ((this.getValueAsOID() == null && this.getReadonly()) || !this.getEnabled())
           {
               enabled = false;
           }
           getLabel().setEnabled(enabled);
       }
   }
   
   private void fieldKeyPress(KeyEvent ev)
   {
      onKeyPress(ev);
   }

   protected void onFormat()
   {
      Object value = getValue();
      // An entity value fills targetEntity and targetID. Other value kinds update only the texts
      // and targetID, or trigger a lookup.
      if(value instanceof IAppEntity)
      {
         //entität
         targetEntity = (IAppEntity)value;     
         targetID = targetEntity.getID();
         // An entity without an ID blanks every box.
         if(targetID == null)
         {
        	 	if (! eEditText.getText().equals(""))
        	 		eEditText.setText("");
        	 	
        	 	if (! eShowText.getText().equals(""))
        		 	eShowText.setText("");
        	 
        	 	if(eRelatedData != null && ! eRelatedData.getText().equals("")) //$NON-NLS-1$
                  	eRelatedData.setText(""); //$NON-NLS-1$
         }
         else 
         {       
	         // The edit box shows the search attribute value, falling back to the functional ID
	         // when that is empty, then to the show value. Example: empty search value and
	         // functional ID 4711 put "4711" in the edit box, while the display box shows the
	         // default show attribute.
	         String searchText = null; 
	         if(bHasSearchAttribute)
	         	 searchText = targetEntity.getValue(getEntityInfo().getSearchAttributeID()) instanceof String? (String)targetEntity.getValue(getEntityInfo().getSearchAttributeID()) : targetEntity.getValueAsString(getEntityInfo().getSearchAttributeID());
	         if((searchText == null || searchText.length() == 0) && bHasFunctionalId)
	         {
	         	Object fnIdValue = targetEntity.getValue(getEntityInfo().getFunctionalIDAttributeID());
	         	if(fnIdValue != null) {
	         		searchText = fnIdValue.toString();
	         	}
	         }
	             
	         Object showValue = targetEntity.getValue(getEntityInfo().getDefaultShowAttributeID());         
	         // Validation is off around these setText calls, so editTextChanged neither marks the
	         // field changed nor drops the where.
	         setValidation(false);
	         String showEntry= showValue == null ? "" : showValue.toString();
	         // Texts are set only when they differ, which avoids extra modify events.
	         if (! eShowText.getText().equals(showEntry))
	        	 eShowText.setText(showEntry);
	         final String editEntry = (searchText == null ? (showValue == null ? "" : showValue.toString()) : searchText);
	         if (! eEditText.getText().equals(editEntry))
	        	 eEditText.setText(editEntry);
	         setValidation(true);
	         
	         if(eRelatedData != null && targetEntity.getID() != null)
	         {
	            try
	            {
	               // Related-data loading errors are swallowed, so formatting never shows a
	               // message box.
	               final String relData = AppQuickView.loadData(getEntityInfo(), targetEntity, targetEntity.getID());
	               if (! eRelatedData.getText().equals(relData))
	            	   eRelatedData.setText(relData);
	            } catch (RuntimeException e) {
	               // do not display exception when field is formated
	            }
	         }
         }

         // The superclass value receives the ID, not the entity.
         super.setValue(targetID);
      } else if(value instanceof AppOID) {
         // An OID equal to targetID needs no lookup. A different one is resolved by validate
         // through a primary-key query.
         if(!Utils.equals(targetID, value)) {
            validate(value);
         }
      } else if(value != null) {
         try {
            // Any other value is treated as search text. If an exception escapes, both boxes are
            // blanked.
            validate(value);
         }
         catch(Exception e) {
            if (! eEditText.getText().equals(""))
     			eEditText.setText("");
     		
     		if (! eShowText.getText().equals(""))
    	 		eShowText.setText("");
         }
      } else {
      	// A null value blanks all boxes and clears targetID.
      	if (! eEditText.getText().equals(""))
     			eEditText.setText("");
     		
     		if (! eShowText.getText().equals(""))
    	 		eShowText.setText("");
         
         targetID = null;
         if(eRelatedData != null && ! eRelatedData.getText().equals(""))
         	eRelatedData.setText("");
      }
      enableLabel();
      
      // prüfen ob parent übergiebt --> group vorhanden
      if ( getParent() != null && getParent().getParent() != null )
      {
    	  // Relayout of the grandparent lets size changes, such as the related-data box, take
    	  // effect in an enclosing group.
    	  getParent().getParent().layout();
      }        
   }

   private boolean validate(Object value)
   {
      // Resolves without forcing a chooser; more than one hit still opens one through the default
      // branch of validate.
      return validate(value, false);
   }

   public void setEntityInfo(AppEntityInfo entityInfo)
   {
      super.setEntityInfo(entityInfo);

      // The flags come from the entity type. The focus listener added below selects the whole text
      // on focus, so typing replaces the old search text.
      if(entityInfo != null) {
         bHasFunctionalId = entityInfo.getFunctionalIDAttributeID() != null;
         bHasSearchAttribute = entityInfo.getSearchAttributeID() != null;

         if(bHasFunctionalId || bHasSearchAttribute) {
            eEditText.addFocusListener(new FocusAdapter() {
               public void focusLost(FocusEvent e) {
                  editTextLostFocus();
               }

               public void focusGained(FocusEvent e) {
                  editTextGotFocus();
               }
            });

            if(bHasSearchAttribute) {
               AppAttributeInfo beanAttr = AppObjectModel.getAttributeInfo(entityInfo.getSearchAttributeID());
               // When the search attribute's system type equals this constant, character casing is
               // switched on for the edit box. Its maximum length, if positive, becomes the text
               // limit.
               if(beanAttr.getSystemType() == 372965383L) {
                  WidgetUtil.setCharacterCasing(eEditText, true);
               }
               if(beanAttr.getMaxLength() > 0)
                  eEditText.setTextLimit(beanAttr.getMaxLength());
            } else if(bHasFunctionalId) {
               // set text limit automatically by length of functional ID
               AppAttributeInfo beanAttr = AppObjectModel.getAttributeInfo(entityInfo.getFunctionalIDAttributeID());
               if(beanAttr.getMaxLength() > 0)
                  eEditText.setTextLimit(beanAttr.getMaxLength());
            }
         }
      }
      
     // Without an entity type both boxes are disabled, because no lookup is possible.
     boolean enabled = entityInfo != null;
     eEditText.setEnabled(enabled);
     eShowText.setEnabled(enabled);
   }

   private void editTextGotFocus()
   {
       // forceFocus is used together with selectAll so the entire search text is replaced by the
       // next keystroke.
       eEditText.forceFocus();
       eEditText.selectAll();
   }

   private void editTextLostFocus()
   {
      if(getValidation() && !getChanged()) {

      }
   }

   public void focusToDelegate()
   {
      // When the edit box is enabled, the swap from display box to edit box and the focus change
      // happen later on the UI thread. Otherwise the superclass handles focus.
      if(eEditText.getEnabled()) {
         try {
            setValidation(false);
            getDelegate().getDisplay().asyncExec(new Runnable()
            {
				public void run()
				{
            	  if(!isDisposed())
            	  {
                  eShowText.setVisible(false);
                  eEditText.setVisible(true);
                  eEditText.forceFocus();
            	  }
				}
			});
         } finally {
            setValidation(true);
         }
      } else {
         super.focusToDelegate();
      }
   }

   public void setIcon(String iconName)
   {
      // An image is set only when forms show pictures and the provider finds the icon; in every
      // other case the image is cleared.
      if(AppDataForm.getShowPicturesInForms() && null != iconName)
      {
         Image img = AppUIManager.getImageProvider().getIcon(iconName);
         if(null != img)
         {
            setImage(img);
         }
         else
         {
            setImage(null);
         }
      }
      else
      {
         setImage(null);
      }
   }

   private void setFindResult(IAppEntitySet rs, AppOID selectedID)
   {
       // Without an entity set, only the OID is stored. With one, the entity is opened from the
       // set and stored as the value, so onFormat gets the full entity. A null ID clears the
       // value. On failure the value is cleared, listeners are still notified, and validation,
       // which startChooser turned off, is switched back on.
       if(null == rs)
           setFindResult(selectedID);
       else
       {
           try
           {
               targetID = selectedID;
               if(null != targetID)
               {
                   IAppEntity entity = rs.open(targetID, false);
                   this.setValue(entity);
               }
               else
               {
                   setValue(null);
               }
               fireValueChanged();
           }
           catch(Throwable e)
           {
               AppMessageBox.showError(getLabelText(), e);
               setValue(null);
               fireValueChanged();
               setValidation(true);
           }
       }
   }

   private void setFindResult(AppOID selectedID)
   {
       try
       {
           // targetID is assigned before setValue, so if onFormat runs for this OID its equality
           // check finds them equal and skips another lookup.
           targetID = selectedID;
           setValue(targetID);
           fireValueChanged();
       }
       catch(Throwable e)
       {
           AppMessageBox.showError(getLabelText(), e);
           setValidation(true);
       }
   }

   protected Button getButton()
   {
       return chooser;
   }

   /**
    * Resolves search input into a selection. Null input without a chooser clears the field. An
    * AppOID gives a primary-key criterion. A String is first parsed as a numeric functional ID; if
    * there is no functional ID attribute or parsing fails, it becomes a prefix match on the search
    * attribute. Example: "42" looks up functional ID 42, while "ABC" searches the search attribute
    * for "ABC*". Any exception is shown, focus returns to the edit box, and false is returned.
    */
   private boolean validate(Object findText, boolean showChooser) throws RuntimeException {
      AppOID search_attr_oid = null;
     try {
         if (findText == null && !showChooser)
         {
            clear();
            return true;
         }

         AppEntityInfo entityInfo = getEntityInfo();
         if(entityInfo == null)
            return true;

         AppWhere where = getWhere();
         if(where == null)
            where = new AppWhere();
         boolean doSaerchAttr = false; // first try functional ID
         boolean findByFctIdAvailable = true;

         try {
           if(findText instanceof AppOID) {
              targetID = (AppOID)findText;
              search_attr_oid = entityInfo.getPrimaryKeyID();
              where.putValue(1, new AppCriterium(search_attr_oid.longValue(), targetID));
           } else if(findText instanceof String) {
            if(entityInfo.getFunctionalIDAttributeID() == null) {
              // Throwing here sends String input straight to the search-attribute branch when the
              // entity type has no functional ID.
              throw new NumberFormatException();                       
            }
              search_attr_oid = entityInfo.getFunctionalIDAttributeID();
              String value = (String)findText;
              value = value.trim();
              where.putValue(1, new AppCriterium(search_attr_oid.longValue(), new Long(value)));
           }
         } catch(NumberFormatException e) {
            findByFctIdAvailable = false;
              
            // With neither a usable functional ID nor a search attribute, the input cannot be
            // searched, and an AppMsg is raised.
            if(entityInfo.getSearchAttributeID() == null) {
               throw AppMsg.create(9L, getEntityInfo().getID());
            }
            
           search_attr_oid = entityInfo.getSearchAttributeID();
           if(findText instanceof String) {
              String value = (String)findText;
              value = value.trim();
              where.putValue(1, new AppCriterium(search_attr_oid.longValue(), value + '*'));
           } else {
              where.putValue(1, new AppCriterium(search_attr_oid.longValue(), findText + "*")); //$NON-NLS-1$
           }              
           doSaerchAttr = true;
         }

         // whereFind is a merged copy used for the main query; where itself is passed on to the
         // chooser.
         AppWhere whereFind = new AppWhere();
         whereFind.merge(where);
         boolean doesFctIdExsits = false;

         if(AppGeneralSettings.getValueAsBoolean(633318783779316L) && doesFctIdExsits) {
           findByFctIdAvailable = false;
         }

         // Requests the key, show, search and functional ID attributes, so onFormat has every
         // value it reads once a hit is adopted.
         AppAttributeSelection valuesA = new AppAttributeSelection();
         valuesA.putValueIfNotExists(entityInfo.getPrimaryKeyID());
         valuesA.putValueIfNotExists(entityInfo.getDefaultShowAttributeID());
         valuesA.putValueIfNotExists(entityInfo.getSearchAttributeID());
         valuesA.putValueIfNotExists(entityInfo.getFunctionalIDAttributeID());

         // When this general setting is on and a chooser is requested without text or search
         // criterion, only the count is fetched, and find(title, count, where) decides which
         // dialog appears.
         if(AppGeneralSettings.getValueAsBoolean(633318783779316L) && 
            showChooser && null == findText && ! doSaerchAttr) {
              IAppEntitySet es = getDataProvider().find(this, valuesA, where);
            return this.find(null != getLabel()? ((Label) getLabel()).getText() : null, es.getEntityCount() , where);
           }

         // The query runs only when the where carries criteria or a chooser is forced. Otherwise
         // an empty where with no chooser returns true without changing anything.
         if(where.getSize() > 0 || showChooser) {
            IAppEntitySet rs = getDataProvider().find(this, valuesA, whereFind);
            int count = rs != null ? rs.getEntityCount() : 0;
            AppOID[] idList = rs != null ? rs.getIdList() : new AppOID[0];
          
            switch(count) {
               case 0:
                  // No hit clears targetID and the display box, then raises a message. On the
                  // functional-ID path the message depends on whether text was given; on the
                  // search path it names the search attribute when that is known.
                  targetID = null;
                  eShowText.setText("");
      
                  AppOID entityId = getEntityInfo().getID();
                  if(doesFctIdExsits) {
                    IAppEntitySet es = getDataProvider().find(this, valuesA, where);
                     if(es.getEntityCount() > 0) {
                        throw AppMsg.create(3L, entityId);
                     }
                  }

                  if(findByFctIdAvailable) {
                     if(findText == null) {
                        throw AppMsg.create(281480018132996L, entityId);
                     } else {
                        throw AppMsg.create(4474929155L, entityId);
                     }
                  } else {
                     AppAttributeInfo att = AppObjectModel.getAttributeInfo(search_attr_oid);
                     if(att != null) {
                        throw AppMsg.create(10L, entityId, att.getText());
                     } else {
                        throw AppMsg.create(281480018132996L, entityId);
                     }
                  }
               // Exactly one hit is adopted directly, without any chooser.
               case 1:
               {
                 if(null == idList || idList.length <= 0)
                   throw AppMsg.create(3L, getEntityInfo().getID());

                   setFindResult(rs, idList[0]);
                   return true;
               }
               default:
               {
                 // A count above one with an empty ID list is reported as an error. A list of
                 // exactly one ID is still adopted directly.
                 if(null != idList && idList.length == 0) {
                   throw AppMsg.create(3L, getEntityInfo().getID());
                 }               
                 
                 if(null != idList && idList.length == 1)
                 {
                        setFindResult(rs, idList[0]);
                     return true;
                   }

               // The chooser button is disabled while the dialog logic runs, so a second click
               // cannot start another search. Its earlier state is restored only if the field
               // still exists.
               Button button = getButton();
               boolean buttonEnabled = button.getEnabled();
               button.setEnabled(false);
               try
               {
                    // Without a forced chooser the title is the label text; with one it is the
                    // given text, or null.
                    return find(!showChooser? (null != getLabel()? getLabelText() : null) : null == findText? null : findText.toString(), count, where);
                }
                finally
                {
                  if(!isDisposed())
                      button.setEnabled(buttonEnabled);
               }
             }
            }
         }
         
         return true;
      } catch(Exception e) {
         AppMessageBox.showError(getLabelText(), e);
         focusToDelegate();
         return false;
      }
   }

  public void setReadonly(boolean readonly) {
      if (getReadonly() != readonly) {
         // The drop-down's enabled state is captured before the superclass change and restored
         // afterwards, so a readonly field keeps its action menu (Quick View, Open) while typing
         // and the chooser are blocked.
         boolean actionsEnabled = dropDown.getEnabled();
         super.setReadonly(readonly);
         eEditText.setEditable(!readonly);
         chooser.setEnabled(!readonly);
         dropDown.setEnabled(actionsEnabled);
      }
   }

   public void entityEvent(IAppEntity source, AppEntityEvent ev) {
      super.entityEvent(source, ev);

      // Reason 2 with a source that has an ID adopts the source entity as the value. open() relies
      // on this when it listens to a form's entity.
      switch(ev.reason) {
        case 2:
          if(source != null && source.getID() != null) {
            setValue(source);
          }
          break;
      }
   }

   // Listeners
   private final Listener chooserClosing = new Listener() {
      // Kept as one field instance so chooserClosingEvent can remove exactly the listener that
      // startChooser added.
      public void handleEvent(Event ev) {
         chooserClosingEvent(ev);
      }
   };
   /**
    * One instance is shared by every form opened through onNewItem. openNewFormClosing removes it
    * by identity once the form may close.
    */
   protected Listener cehOpenNewFormClosing = new Listener()
   {
      public void handleEvent(Event ev)
      {
          openNewFormClosing(ev);
      }
   };
}
