package com.hp.itsm.configuration.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Hashtable;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This class defines a custom field that displays CI Relations.
 */
public class UICiRelation extends AppGridPaneField
{
  /** Defines the source revision. **/
  public static final String REVISION = "$Revision: 11 $";

  /**
   * Creates the custom field and adds the necessary event listeners.
   * @param oSession
   *   The framework Java representation of the current user session.
   * @param oParent
   *   The control for the parent component.
   * @param iStyle
   *   The SWT style for the field.
   */
  public UICiRelation(AppSession oSession, Composite oParent, int iStyle)
  {
    super(oSession, oParent, iStyle);
    setUseDefaultView(false);
    // use a different caption for the 'Remove' button
    setTextRemove(281478889996752L, true);
    grid.setShowContextMenu(false);
    grid.addDoubleClick(new IDoubleClickListener()
    {
      public void doubleClick(DoubleClickEvent event)
      {
        onModifyRow();
      }
    });
    setButtonVisible(false, true, true, true, true, false, false);
    grid.addDropListener(new DropTargetAdapter()
    {
      public void drop(DropTargetEvent oEvent)
      {
        AppDataObject oObject = checkForDrag(oEvent);

        // If a drop is rejected, the operation is marked DROP_NONE so the source does not treat it
        // as a move or a copy.
        if ( oObject != null )
          onFieldDragDrop(oObject);
        else
          oEvent.detail = DND.DROP_NONE;
      }
    });
  }

  /**
   * Relates the dropped Configuration Items using a relation type chosen by the user.
   * @param event
   *   The data of the drag-drop operation.
   */  
  protected void onFieldDragDrop(AppDataObject event)
  {
    try
    {
      AppCursor.openWaitCursor(this);
      AppOID aOids[] = event.getIDs();
      AppAttributeSelection oAttributeSelection = new AppAttributeSelection();

      ChooseRelationTypeDialog oDialog = new ChooseRelationTypeDialog(getShell());
      if ( oDialog.open() == Window.OK )
      {
        AppOID oRelationType = oDialog.getRelationType();
        // The existing relation IDs are captured once, before any new rows are added.
        AppOID aRelationOids[] = oEntitySet.getIdList();
        // Opened relations are cached under the decimal string of their ID. Each existing relation
        // is therefore opened only once, no matter how many items were dropped.
        Hashtable oRelatedEntities = new Hashtable();

        for ( int index = 0; index < aOids.length; index++ )
        {
          boolean bRelationExists = false;

          // check whether the relation already exists
          for ( int index2 = 0; index2 < aRelationOids.length; index2++ )
          {
            AppOID oRelationId = aRelationOids[index2];
            String sRelationId = oRelationId.longValue() + "";
            IAppEntity oEntity = null;

            // get relation from local list.
            if ( oRelatedEntities.containsKey(sRelationId) )
              oEntity = (IAppEntity)oRelatedEntities.get(sRelationId);
            else // not in list yet
            {
              oEntity = oEntitySet.open(oRelationId);
              oRelatedEntities.put(sRelationId, oEntity);
            }
            // see if the relation has the chosen type and target
            if ( AppUtilities.equals(((AppEntity)oEntity.getValue(1137770515L)).getID(), oRelationType) &&
                 AppUtilities.equals(((AppEntity)oEntity.getValue(1137770506L)).getID(), aOids[index])
               )
            {
              bRelationExists = true;
              break;
            }
          }
          if ( !bRelationExists )
          {
            // oAttributeSelection is empty, so the new row starts without preloaded attributes.
            IAppEntity oEntity = getEntitySet().addNew(oAttributeSelection);

            oEntity.beginEdit();
            oEntity.setValue(1137770515L, oRelationType);
            oEntity.setValue(1137770506L, aOids[index]);
            oEntity.transferChanges();
          }
        }
        grid.refreshSort();
      }
    }
    catch (Throwable oThrowable)
    {
      AppMessageBox.showError(oThrowable);
    }
    finally
    {
      // The wait cursor is closed on every path, including when the dialog is cancelled.
      AppCursor.closeWaitCursor(this);
    }
  }

  /**
   * Check's whether the drop operation allows dropping of the dragged item on the field.
   * @param event
   *   The event for the drag-drop operation.
   * @see DropTargetEvent.
   * @return
   *   The object involved in the drag operation, if successful; otherwise <b>null</b>.
   */  
  protected AppDataObject checkForDrag(DropTargetEvent event)
  {
    AppDataObject oObject = (AppDataObject)event.data;

    if ( oObject != null )
    {
      IAppEntitySet oEntitySet = oObject.getEntitySet();

      // A drop is accepted only from an entity set of type 796000260, and only while this field is
      // editable.
      if ( oEntitySet != null
           && !getReadonly()
           && oEntitySet.getEntityInfo().getID().longValue() == 796000260L
         )
        return oObject;
    }
    return null;
  }
  
  /**
   * Creates a table view for the custom field. In this case a <code>CIRelationView</code> instance is created.
   * @param oParent
   *   The control for the parent component.
   * @return
   *   The table view.
   */
  public AppTableView createTableView(Composite oParent)
  {
    return new UICiComponent.CiRelationView(oParent);
  }

  /**
   * Process keystrokes for the table view.
   *
   * @param e - key info
   */
  protected void keyDown(KeyEvent e)
  {
    switch ( e.keyCode )
    {
      // Delete removes the selected relation, and Enter opens its target.
      case SWT.DEL:
        onUnrelateRow();
        break;
      case SWT.CR:
      case SWT.KEYPAD_CR:
        onModifyRow();
      break;
      default:
        break;
    }
  }


  /**
   * Removes the association between a Configuration Item and Relation.
   */
  protected void onUnrelateRow()
  {
    // This calls the base removal directly, because this class overrides onRemoveRow with the
    // modify action.
    super.onRemoveRow();
  }

  /**
   * Handles the 'Remove' button by running the default modify action.
   */
  protected void onRemoveRow()
  {
    // This calls the base modify behaviour, not this class's onModifyRow override.
    super.onModifyRow();
  }

  /**
   * Allows for the modification of the field.
   */
  protected void onModifyRow()
  {
    // get the selected row
    AppOID oId = grid.getSelectedID();

    if ( oId != null )
    {
      Cursor oOldCursor = getCursor();

      try
      {
        AppCursor.openWaitCursor(this);

        // get the related Configuration Item of the selected row
        Object oCustomer = grid.getSelectedValue(2);
        // Column 2 of the grid holds the relation target's ID.
        AppOID oCustomerId = (AppOID)AppDataTypes.get(AppOID.class).toObject(AppUIManager.getSession(), oCustomer);

        if ( oCustomerId != null )
        {
          // open non-modal window to edit the Configuration Item
          IAppDataWindow dataWindow = AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(796000260L)));

          if ( dataWindow != null )
          {
            // get the selected CI relation
            IAppEntity oRelation = oEntitySet.open(oId);
            IAppEntity oCiComponent = (IAppEntity)oRelation.getValue(1137770506L);
            boolean bNew;

              // If the target is null, or its state is not 0, the item is reopened by the ID taken
              // from the grid.
              if ( (oCiComponent != null) && (oCiComponent.getEntityState() == 0) )
                bNew = dataWindow.open(oCiComponent, getReadonly());
              else
                bNew = dataWindow.open(oCustomerId, getReadonly());

              if ( bNew )
                dataWindow.show();
              else
                dataWindow.close();
            }
          }
      }
      catch (Throwable oThrowable)
      {
        AppMessageBox.showError(getLabelText(), oThrowable);
      }
      finally
      {
        setCursor(oOldCursor);
      }
    }
  }

  /**
   * Allows for defining a relationship.
   */
  protected void onRelateRow()
  {
    AppCursor.openWaitCursor(this);

    try
    {
      // insert a new row into the local grid
      grid.newItem();

      // update button enable states
      enableButtons();
    }
    catch (Throwable oThrowable)
    {
      AppMessageBox.showError(796000265L, oThrowable);
    }
    finally
    {
      AppCursor.closeWaitCursor(this);
    }
  }

  /**
   * Returns the attribute selection for the grid, including the relation type and the detail attributes of the related Configuration Item.
   * @param oAttributeInfo
   *  The framework representation of the control attributes.
   * @return
   *  An attribute selection representing the entity definition.
   */
  public AppAttributeSelection getSubSelection(AppAttributeInfo oAttributeInfo)
  {
    AppAttributeSelection oGridSelection = new AppAttributeSelection();

    oGridSelection.putValue(21L);

    // detail attributes
    AppAttributeSelection oSelection = new AppAttributeSelection();
    oSelection.putValue(21L);
    oSelection.putValue(796000274L);
    oSelection.putValue(797704214L);
    oSelection.putValue(797704216L);
    oSelection.putValue(801767462L);
    oSelection.putValue(80059L);
    oSelection.putValue(796000273L);            // Unique
    oSelection.putValue(80462L);

    // add attribute selection for relation
    oGridSelection.putValue(1137770515L, new AppAttributeSelection(281478465519712L));
    oGridSelection.putValue(1137770506L, oSelection);

    // return grid selection
    return oGridSelection;
  }

  /**
   * Determine what rights the current user has on the entity set.
   */  
  protected void enableButtons()
  {
    if ( oEntitySet != null )
    {
      boolean bReadOnly = getReadonly();
      AppSession oSession = AppUIManager.getSession();
      AppEntityHome oEntityHome = oSession.getEntityHome(new AppOID(796000260L));
      boolean bViewAllowed = oEntityHome.viewAllowed();
      boolean bExistingEntities = (oEntitySet.getIdList().length > 0);

      // determine correct ENABLED states if a row has been selected
      boolean bUnrelateAllowed;

      try
      {
        AppOID oOid = grid.getSelectedID();

        if ( oOid != null )
        {
          bReadOnly = bReadOnly || !oEntitySet.getProperties(oOid).modifyAllowed();
          bUnrelateAllowed = oEntitySet.getProperties(oOid).deleteAllowed();
        }
        else
          bUnrelateAllowed = true;
      }
      catch (Exception _e)
      {
        bUnrelateAllowed = true;
      }

      // all buttons except relate are disabled if the table is empty
      setEnabledUnrelate(bExistingEntities && !bReadOnly && bUnrelateAllowed && bViewAllowed);
      setEnabledRemove(bExistingEntities && bViewAllowed && getEnabled());
      setEnabledModify(bExistingEntities && bViewAllowed && getEnabled());
      // Relate does not depend on existing rows, so the first relation can be added to an empty
      // table.
      setEnabledRelate(!bReadOnly && getEnabled());

      // depending on readonly, use other caption
      setTextModify(bReadOnly ? 2244L : 2245L, true);
    }
  }


    /**
     * Opens a dialog for choosing the types of relations between CIs.
     * <p>
     * This dialog is invoked whenever a CI is dragged onto the relation table.
     * <dl class="extends">
     * <dt>Extends:</dt>
     * <dd>{@link com.hp.ifc.ui.AppDialog}</dd>
     * </dl>
     */
    private static class ChooseRelationTypeDialog extends AppDialog
    {
      private AppComboBoxField relationTypes;

      public ChooseRelationTypeDialog(Shell oParent)
      {
        super(oParent);
        setIcon("Relation");
        setResizable();
        setText(281478889996755L);
        setHelpContextID(51);
      }

      protected Control createDialogArea(Composite oParent)
      {
        Composite oComp = (Composite)super.createDialogArea(oParent);
        RowLayout oLayout = new RowLayout();
        oLayout.marginWidth = 10;
        oLayout.marginHeight = 10;
        oLayout.spacing = 5;
        oComp.setLayout(oLayout);

        relationTypes = new AppComboBoxField(AppUIManager.getSession(), oComp, SWT.NONE);
        relationTypes.setLabelText(923336714L);
        relationTypes.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(1137770510L)));
        relationTypes.setRequired(true);
        // preset the default relation type
        AppOID defaultID = AppUIManager.getSession().getRoleInfo().getDefaultTemplate(
                               AppObjectModel.getEntityInfo(new AppOID(1137770499L)));
        if (defaultID != null)
        {
          com.hp.ifc.rep.templates.AppTemplateInfo tmp = AppTemplates.getTemplate(defaultID);
          Object value = tmp.getValue(1137770515L);
          relationTypes.setValue(value);
        }
          
        return oComp;
      }

      public AppOID getRelationType()
      {
          // This is only valid after open() has run, because relationTypes is created in
          // createDialogArea.
          return relationTypes.getValueAsOID();
      }

    } // class ChooseRelationTypeDialog

}
