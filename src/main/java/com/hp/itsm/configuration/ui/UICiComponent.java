package com.hp.itsm.configuration.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.itsm.configuration.cl.WFCiComponents;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Defines a custom field that displays the components of a Configuration Item (CI).
 */
public class UICiComponent extends AppGridPaneField
{
  /** Defines the source revision. **/
  public static final String REVISION = "$Revision: 11 $";

  /**
   * Creates a Java representation of the component and adds the necessary event listeners.
   * @param oSession
   *   The framework Java representation of the current user session.
   * @param oParent
   *   The control for the parent component.
   * @param iStyle
   *   The SWT style for the field.
   */
  public UICiComponent(AppSession oSession, Composite oParent, int iStyle)
  {
    // The parent constructor must run first because it creates the grid that the following lines
    // configure.
    super(oSession, oParent, iStyle);
    setUseDefaultView(false);
    grid.setShowContextMenu(false);
    // A double-click on a row opens the related item for editing, in the same way as the Modify
    // button.
    grid.addDoubleClick(new IDoubleClickListener()
    {
      public void doubleClick(DoubleClickEvent event)
      {
        onModifyRow();
      }
    });
    setButtonVisible(true, true, true, false, true, false, false);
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
    return new CiRelationView(oParent);
  }

  /**
   * Creates a new Configuration Item.
   */    
  protected void onAddRow()
  {
    // open a non-modal window for editing the new row's data
    IAppDataWindow dataWindow = AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(796000260L)));

    if ( dataWindow != null )
    {
      dataWindow.setOnlyTransferChangesWhenSave(true);

      try
      {
        boolean bNew;
        IAppEntitySetControl oEntitySetControl = null;

        if ( getForm() instanceof AppDataForm )
        {
          oEntitySetControl = ((AppDataForm)getForm()).getDataEntity().getEntitySetControl();
        }

        // The new item is opened inside the form's own entity set only when that set holds the
        // same entity type as the data window. In every other case it is opened standalone.
        if ( (oEntitySetControl != null) && (oEntitySetControl.getEntitySet() != null) && (oEntitySetControl.getEntityInfo().getID().longValue() == 796000260L) )
        {
          // open a new Configuration Item so that we can fill out the data later
          bNew = dataWindow.openNew(oEntitySetControl);
        }
        else
        {
          // open a new Configuration Item so that we can fill out the data later
          bNew = dataWindow.openNew();
        }
        // When openNew reports failure, the window is closed again so that no empty window is left
        // behind.
        if ( bNew )
        {
          // be notified if the user is trying to close the form. (see addRowFormClosing())
          dataWindow.addOnClosing(addRowFormClosingListener);

          // show the form to the user
          dataWindow.show();

          // preset some data on the form
          IAppEntity oEntity = dataWindow.getEntity();

          long lWhereId = getAttributeInfo().getID().longValue();

          // The Unique value is preset and then locked only in two cases. For 801767442 it is
          // forced to TRUE when the parent is unique. For 801767444 it is forced to FALSE when the
          // parent is not unique. In all other cases the user may set it.
          if ( lWhereId == 801767442L )
          {
            if ( isParentUnique() )
            {
              // Check if the "UNIQUE" flag on the parent item is set to "TRUE"
              oEntity.setValue(796000273L, Boolean.TRUE);
              oEntity.setEnabled(new AppOID(796000273L), false);
            }
          }
          else
          if ( lWhereId == 801767444L )
          {
            if ( !isParentUnique() )
            {
              // Check if the "UNIQUE" flag on the parent item is set to "FALSE"
              oEntity.setValue(796000273L, Boolean.FALSE);
              oEntity.setEnabled(new AppOID(796000273L), false);
            }
          }
        }
        else
        {
          dataWindow.close();
        }
      }
      catch (Throwable oThrowable)
      {
        AppMessageBox.showError(oThrowable);
      }
    }
    // This runs on every path, including after an error or a cancelled window, so the button
    // states always match the grid.
    enableButtons();
  }

  /**
   * This method is called if the user tries to close the form. It will create a component relation
   *   if the new Configuration Item has been saved.
   *
   * @param oEvent
   *   The event which triggered this method.
   */
  protected void addRowFormClosing(Event oEvent)
  {
    Object oObject = oEvent.data;

    if ( oObject instanceof IAppDataWindow )
    {
      try
      {
        IAppDataWindow dataWindow = (IAppDataWindow)oObject;

        // The handler acts only when the window is really allowed to close. It then detaches
        // itself, so each data window creates at most one relation.
        if ( dataWindow.getAllowClosing() )
        {
          dataWindow.removeOnClosing(addRowFormClosingListener);

          // get the entity from data window
          IAppEntity oNewEntity = dataWindow.getEntity();

          // A relation row is added only if the user saved the new item. Any edits still pending
          // are saved first, so the relation never points to unsaved data.
          if ( (oNewEntity != null) && (dataWindow.isSaved()) )
          {
            if ( oNewEntity.isChanged() )
              oNewEntity.saveEdit();

            // set up the component relation
            IAppEntity oRelation = oEntitySet.addNew(oEntitySet.getAttributeSelection());
            // The field's attribute ID decides which side of the relation receives the new item.
            // For any other ID the row is transferred without a link.
            long lWhereId = getAttributeInfo().getID().longValue();

            if ( lWhereId == 801767442L )
            {
              // Set relation to the new Configuration Item
              oRelation.setValue(801767440L, oNewEntity);
            }
            else if ( lWhereId == 801767444L )
            {
              // Set relation to the new Configuration Item
              oRelation.setValue(801767438L, oNewEntity);
            }
            oRelation.transferChanges();
          }
        }
      }
      catch (Throwable oThrowable)
      {
        AppMessageBox.showError(oThrowable);
      }
    }
  }

  private boolean isParentUnique()
  {
    // This reads the Unique attribute of the parent that owns the grid's entity set.
    IAppEntity oParent = oEntitySet.getParent();

    return oParent.getValueAsBoolean(796000273L);
  }

  /**
   * Allows for the modification of the components of a Configuration Item.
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

        long lWhereId = getAttributeInfo().getID().longValue();

        // get the Configuration Item of the selected row
        Object oCustomer = grid.getSelectedValue(1);
        // Column 1 of the grid holds the related item's ID in raw form. It is converted to an
        // AppOID before use.
        AppOID oCustomerId = (AppOID)AppDataTypes.get(AppOID.class).toObject(AppUIManager.getSession(), oCustomer);

        if ( oCustomerId != null )
        {
          // open non-modal window to edit the Configuration Item
          IAppDataWindow dataWindow = AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(796000260L)));
          IAppEntity oCiComponent = null;

          if ( dataWindow != null )
          {
            // get the selected component relation
            IAppEntity oRelation = oEntitySet.open(oId);

            // If the attribute ID matches neither branch, oCiComponent stays null and no window is
            // shown.
            if ( lWhereId == 801767442L )
            {
              oCiComponent = (IAppEntity)oRelation.getValue(801767440L);
            }
            else if ( lWhereId == 801767444L )
            {
              oCiComponent = (IAppEntity)oRelation.getValue(801767438L);
            }

            boolean bNew;

            if ( oCiComponent != null )
            {
              // When the entity is in state 0, the entity object itself is opened. In any other
              // state the item is reloaded by the ID taken from the grid.
              if ( (oCiComponent.getEntityState() == 0) )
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
   * Removes the association between a Configuration Item and Component.
   */
  protected void onUnrelateRow()
  {
    super.onRemoveRow();
  }

  /**
   * Defines a relationship between a Configuration Item and a Component.
   */
  protected void onRelateRow()
  {
    IAppEntity oRelation;
    long lWhereId = getAttributeInfo().getID().longValue();

    try
    {
      // create a new Advanced Query window
      oAdvancedFind = new AppAdvancedFind(getShell());

      // which Configuration Items can we choose from ?
      AppWhere oWhere = new AppWhere(3, 1);
      IAppEntity oParent = oEntitySet.getParent();
      AppOID oThisCiId = oParent.getID();
      Boolean oThisCiUnique = (Boolean)oParent.getValue(796000273L);

      // The candidate filter depends on the direction: 801767444 uses the child filter and
      // 801767442 uses the parent filter. Both take the parent's ID and its Unique value.
      if ( lWhereId == 801767444L )
        WFCiComponents.getWhereCiChild(oWhere, oThisCiId, oThisCiUnique);
      else
      if ( lWhereId == 801767442L )
        WFCiComponents.getWhereCiParent(oWhere, oThisCiId, oThisCiUnique);

      oAdvancedFind.setWhere(oWhere);
      oAdvancedFind.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(796000260L)));
      oAdvancedFind.setMultiSelect(true);

      if ( oAdvancedFind.show() == 0 )
      {
        // OK was pressed - get the selected Configuration Items
        AppOID[] aOids = oAdvancedFind.getSelectedItems();
        AppOID oRelatedCiId;

        // The selection is accepted only when checkParent approves it. If it refuses, no rows are
        // added.
        if ( aOids != null && WFCiComponents.checkParent(oWhere, oThisCiId, oParent, aOids, lWhereId))
        {
          // for all selected Configuration Items do
          for ( int i=0; i<aOids.length; i++ )
          {
            // add a new row
            oRelation = oEntitySet.addNew(oEntitySet.getAttributeSelection());

            // Each selected item gets its own relation row. If one row fails, only that row is
            // cancelled and the loop goes on with the remaining items.
            try
            {
              // relate selected Configuration Item
              if ( lWhereId == 801767442L )
              {
                oRelatedCiId = aOids[i];
                oRelation.setValue(801767440L, oRelatedCiId);
              }
              else if ( lWhereId == 801767444L )
              {
                oRelatedCiId = aOids[i];
                oRelation.setValue(801767438L, oRelatedCiId);
              }

              // and save the new relation row
              oRelation.transferChanges();
            }
            catch (Throwable oThrowable)
            {
              oRelation.cancelEdit();
              AppMessageBox.showError(getLabelText(), oThrowable);
            }
          }
        }
      }
      // The chooser is released and the button states are refreshed only when no exception was
      // thrown.
      oAdvancedFind = null;
      enableButtons();
    }
    catch (Throwable oThrowable)
    {
      AppMessageBox.showError(796000265L, oThrowable);
    }

  }

  /**
   * Returns the attribute selection for the grid, including the detail attributes of the related Configuration Item.
   * @param oAttributeInfo
   *  The framework representation of the control attributes.
   * @return
   *  An attribute selection representing the entity definition.
   */
  public AppAttributeSelection getSubSelection(AppAttributeInfo oAttributeInfo)
  {
    // Only attribute 21 and a nested detail selection are loaded. The detail selection sits under
    // the relation attribute that matches this field. For any other ID, only 21 is selected.
    long lWhereId = oAttributeInfo.getID().longValue();
    AppAttributeSelection oGridSelection = new AppAttributeSelection();

    oGridSelection.putValue(21L);

    // detail attributes
    AppAttributeSelection oSelection = new AppAttributeSelection();
    // This detail list is the same one used in UICiRelation.getSubSelection.
    oSelection.putValue(21L);
    oSelection.putValue(796000274L);
    oSelection.putValue(797704214L);
    oSelection.putValue(797704216L);
    oSelection.putValue(801767462L);
    oSelection.putValue(80059L);
    oSelection.putValue(796000273L);            // Unique
    oSelection.putValue(80462L);

    if ( lWhereId == 801767444L)
      oGridSelection.putValue(801767438L, oSelection);
    else
    if ( lWhereId == 801767442L)
      oGridSelection.putValue(801767440L, oSelection);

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
      boolean bInsertAllowed = oEntityHome.insertAllowed();
      boolean bViewAllowed = oEntityHome.viewAllowed();
      boolean bExistingEntities = (oEntitySet.getIdList().length > 0);
      long lWhereId = getAttributeInfo().getID().longValue();
      // For 801767442, a unique parent that already has rows blocks any further additions. Because
      // Relate also uses bEnabledNew, it is blocked by the same rule.
      boolean bNotPossibleToAdd = ((lWhereId == 801767442L) && bExistingEntities && isParentUnique());
      boolean bEnabledNew = true;

      if ( bNotPossibleToAdd ) bEnabledNew = false;

      setEnabledNew(bEnabledNew && bInsertAllowed && !bReadOnly);

      // determine correct ENABLED states if a row has been selected
      boolean bUnrelateAllowed;

      try
      {
        AppOID oOid = grid.getSelectedID();

        if ( oOid != null )
        {
          // Rights on the selected row can only narrow the field's read-only state, never widen
          // it. If they cannot be read, unrelating stays allowed.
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

      // all buttons except new are disabled if the table is empty
      setEnabledUnrelate(bExistingEntities && !bReadOnly && bUnrelateAllowed && bViewAllowed);
      // Remove and Modify ignore the read-only state, so rows can still be opened for viewing.
      setEnabledRemove(bExistingEntities && bViewAllowed && getEnabled());
      setEnabledModify(bExistingEntities && bViewAllowed && getEnabled());
      setEnabledRelate(bEnabledNew && !bReadOnly && getEnabled());

      // depending on readonly, use other caption
      setTextModify(bReadOnly ? 2244L : 2245L, true);
    }
  }

  /**
   * This view is also used by UICiRelation.
   */
  protected static class CiRelationView extends AppTableView
  {
    /**
      * Creates the table view without its own double-click handling.
      * @param oParent
      *   The control for the parent component.
      */
    CiRelationView(Composite oParent)
    {
      super(oParent);
      // The view's own double-click handling is switched off so that the field's listener is the
      // only handler.
      setDoubleClick(false);
    }

    public void preLoadAutoFormat()
    {
      super.preLoadAutoFormat();
    }

    protected MenuManager createContextMenu()
    {
      // Returning null leaves the table without a context menu.
      return null;
    }

  }

  /**
   * A single listener instance is kept in a field so that removeOnClosing can detach exactly the
   * object that addOnClosing attached.
   */
  private Listener addRowFormClosingListener = new Listener()
  {
    public void handleEvent(Event event)
    {
      addRowFormClosing(event);
    }
  };

  /** The advanced find form used to display the list of possible items. **/
  private IAppChooser oAdvancedFind;
}
