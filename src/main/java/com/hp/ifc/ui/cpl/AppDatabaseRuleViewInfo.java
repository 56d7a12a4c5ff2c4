package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleCategories;
import com.hp.ifc.rep.rules.AppRuleCategoryInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataObject;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.ISortableViewInfo;
import com.hp.ifc.ui.cpl.rules.dbrule.AppDBRuleManagerDialog;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.IGridViewer;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.widgets.Composite;

/**
 * AppDatabaseRuleViewInfo describes a view of all available Database Rules of
 * entity specified by attribute of record set
 */
public class AppDatabaseRuleViewInfo extends AppTableViewInfo
implements ISortableViewInfo
{
   /**
    * Creates the view info for the database rule module.
    */
   public AppDatabaseRuleViewInfo()
   {
      super(
            new AppOID(281481595191297L),
            new AppOID(281481595191297L),
            AppUIManager.getSession().getRoleInfo()
           );

      //make sure filtered fields are queried
      AppFieldInfo fReferenceField = new AppFieldInfo( new AppOID[] {new AppOID(28L)});
      // Field 28 is queried so the filtered attribute value is available when the view filters its
      // rows.
      super.setFields(new AppFieldInfo[]{fReferenceField});
   }

   /**
    * TableView specific implementation that displays certain type of UI marshal objects and allows to edit them.
    * Inner class of AppTableViewInfo allows to extend base functionality of table view.
    */
   protected static class DatabaseRuleTableView extends AppTableView
   {
      protected AppOID[] entityValues;
      protected short shSortColumn;
      /**
       * Default constructor that initializes the ctrl property.
       * @param parentComp parent container
       */
      public DatabaseRuleTableView(Composite parentComp)
      {
         super(parentComp, false);
      }
      
      /**
       * Set viewInfo on a viewer.
       * @param viewInfo view info
       */
      public void setViewInfo(IAppViewInfo viewInfo)
      {
         setViewInfo(viewInfo, true);
      }
      
      /**
       * Set viewInfo on a viewer.
       * @param viewInfo view info
       * @param fromCpl  is from CPL
       */
      public void setViewInfo(IAppViewInfo viewInfo, boolean fromCpl)
      {
         // The filter must be set before getFilteredAttributeValue is read below, and the rule
         // cache refreshed before the rule IDs are fetched. Otherwise the where clause could list
         // stale IDs.
         super.setViewInfo(viewInfo,fromCpl);
         setFilter(null, viewInfo.getFilteredAttributeValue());
         refreshRules();
         
         entityValues = AppDBRules.getRuleIDsFromAppEntity((AppOID)getFilteredAttributeValue());
         // Limits the rows to the IDs of the rules belonging to the filtered entity.
         setWhere(new AppWhere(21L,entityValues));
      }
      
      /**
       * Adds the rule columns before the viewer is loaded.
       */
      protected void preLoadAutoFormat()
      {
         super.preLoadAutoFormat();

         DBRuleColumn  colName = new DBRuleColumn(AppUIManager.getLabelText(20L), "RuleName"); // "[Rule Name]"
         colName.setAutoFit(true);
         gCtrl.addColumns(colName);

         DBRuleColumn  colBlocked = new DBRuleColumn(AppUIManager.getLabelText(281479617249281L), "Blocked"); // "[Blocked]"
         colBlocked.setAutoFit(true);
         colBlocked.setCheckable(true);
         gCtrl.addColumns(colBlocked);
         
         DBRuleColumn  colCategory = new DBRuleColumn(AppUIManager.getLabelText(281484156469561L), "Category"); // "[Category]"
         colCategory.setAutoFit(true);
         gCtrl.addColumns(colCategory);
         
         DBRuleColumn  colCondition = new DBRuleColumn(AppUIManager.getLabelText(1000092L), "Condition"); // "[Condition]"
         colCondition.setAutoFit(true);
         gCtrl.addColumns(colCondition);
         
         DBRuleColumn  colAction = new DBRuleColumn(AppUIManager.getLabelText(2671706115L), "Action"); // "[Action]"
         colAction.setAutoFit(true);
         gCtrl.addColumns(colAction);
         
         // sort order column is only visible in debug mode
         DBRuleColumn colSortOrder = new DBRuleColumn("Ordering", "SortOrder");
         if( !AppConsole.getDebug() )
            colSortOrder.setVisible(false);
         gCtrl.addColumns(colSortOrder);
      }
      
      protected void postLoadAutoFormat()
      {
         super.postLoadAutoFormat();
         ((IGridViewer)gCtrl).setColumnSorting(gCtrl.getColumnCount() - 1, IColumn.Order.ASC);
      }
      
      /**
       * Extensibility point to allow for refresh after add, delete operations.
       */
      protected void onBeforeRefresh()
      {
         refreshRules();
         
         entityValues = AppDBRules.getRuleIDsFromAppEntity((AppOID)getFilteredAttributeValue());
         setWhere(new AppWhere(21L,entityValues));
      }
      
      /**
       * Unlike reload, this recomputes entityValues and the where clause first, so rules just
       * added or reordered appear.
       */
      protected void Reload()
      {
         entityValues = AppDBRules.getRuleIDsFromAppEntity((AppOID)getFilteredAttributeValue());
         setWhere(new AppWhere(21L,entityValues));
         super.reload();
      }
   
      /**
       * Create new rule.
       */
      public void newItem()
      {
         // The dialog receives the current last sequence, so the new rule is placed after the
         // existing ones.
         AppDBRuleInfo aInfo = AppDBRuleManagerDialog.addRule(AppObjectModel.getEntityInfo((AppOID)getFilteredAttributeValue()), getLastRowSeq());
         if (aInfo != null)
         {
            Reload();
            moveToID(aInfo.getID());
         }
      }
   
      /**
       * Modify selected rule(s).
       * @param selIdx - index of selected item.
       */
      public void openItems(int selIdx)
      {
         try
         {
            AppOID[]    oids = getItems(selIdx);
            if ( oids == null || getReadOnly() )
               return;
   
            int answer;
            // 3 is the value treated as confirmation below. An empty selection or a single null
            // OID never opens a dialog, and several selected rules require confirming first.
            switch (oids.length)
            {
            case 0:
               // do nothing;
               answer = -1;
               break;
   
            case 1:
               // for single rule open the rule dialog
               if (oids[0] != null)
                  answer = 3;
               else
                  answer = 4;
               break;
   
            default:
            {
               String s = AppMsg.translate(155017L, null, null, new java.lang.Integer(oids.length));
               answer = AppMessageBox.showConfirm(AppUIManager.getLabelProvider().getLabelText(1000076L), 
                                                  s, new Object[]
                                                  {} );
               break;
            }
            }
            if (answer ==  3)
            {
               // create cursor
               AppCursor.openWaitCursor(this);
               try
               {
                  refreshRules();
                  // Create rule dialog(s).
                  for(int i = 0; i < oids.length; ++i)
                  {
                     int iIndex = 0;
                     int[] iSelected = gCtrl.getSelectedIndex();
                     if ( iSelected.length > 0 )
                        iIndex = iSelected[0];
                     else
                        iIndex = getItemCount();
                     
                     AppDBRuleInfo aRuleInfo = AppDBRules.getRule(oids[i]);
                     // The dialog receives only the three-digit sequence part of the sort order.
                     AppDBRuleInfo aInfo = AppDBRuleManagerDialog.modifyRule(aRuleInfo,aRuleInfo.getSortOrder() % 1000);
                     if(aInfo != null)
                     {
                        reload();
                        moveToID(aInfo.getID());
                     }
                  }
               }
               finally
               {
                  // close cursor
                  AppCursor.closeWaitCursor(this);
               }
            }
         }
         catch (java.lang.Throwable e)
         {
            AppDebug.printStackTrace(e);
            AppMessageBox.showError(e);
         }
      }
   
      /**
       * Delete object(s) from repository.
       * @param selIdx - index of selected item.
       */
      public void removeItems(int selIdx)
      {
         try
         {
            // dont remove if view IS readOnly
            if ( getReadOnly() )
               return;
            
            // retrieve selected oids
            AppOID[] oids = getItems(selIdx);
            if (oids == null)
               return;
   
            int answer = -1;
            switch(oids.length)
            {
            case 0:
               // nothing to delete
               break;
            
            case 1:
               // show single confirmation MB referencing object name
               answer = AppMessageBox.showConfirm(
                              1000037L,
                              17L,
                              new Object[]
                                 {
                                    getEntityInfo().getText()
                                 } );  
               break;
   
            default:
            {
               // show multiple confirmation MB of multiple objects between
               String s = AppMsg.translate(155020L, null, null, new java.lang.Integer(oids.length));
               answer = AppMessageBox.showConfirm(AppUIManager.getLabelText(1000037L),
                                                  s, new Object[]
                                                     {
                                                     } );
               break;
            }
            }
   
            if(answer == 3)
            {
               // The neighbour is captured before deleting so the selection can land on the row
               // after the removed ones.
               AppOID nextOid = this.getNextID();
               try
               {
                  AppCursor.openWaitCursor(this);
                  // do the delete
                  for (int i = 0; i < oids.length; i++)
                  {
                     // A failure on one rule is reported and the loop continues with the remaining
                     // rules.
                     try
                     {
                        AppDBRuleInfo rInfo = AppDBRules.getRule(oids[i]);
                        if( rInfo != null )
                           AppDBRuleManagerDialog.removeRule(rInfo);
                     }
                     catch( Throwable x )
                     {
                        AppMessageBox.showError(x);
                     }
                  }
               }
               finally
               {
                  AppCursor.closeWaitCursor(this);
                  // Runs even when deletion throws, so the list and where clause always reflect
                  // what was actually removed.
                  Reload();
                  if( nextOid!=null )
                     moveToID(nextOid);
               }
            }
         }
         catch(Throwable x)
         {
            AppMessageBox.showError(x);
         }
      }

      /**
       * Paste copies of the rules from the clipboard
       */
      public void editPaste() 
      {
         // dont paste if view IS readOnly
         if (!getReadOnly() && getEntitySet().getHome().insertAllowed() )
         {
            AppDataObject  dataObj = DataObject.getDataObjectFromClipboard(getShell().getDisplay());
            if (dataObj == null)
               return;

            // Reload after each copy refreshes entityValues, so the next getLastRowSeq call places
            // the following copy after the one just pasted.
            for(int i=0; i < dataObj.getIDs().length; i++)
            {
               AppDBRuleInfo aRuleInfo = AppDBRules.getRule(dataObj.getIDs()[i]);
               // Clipboard IDs that no longer resolve to a rule are skipped.
               if (aRuleInfo != null)
               {
                  // copy the rule and give it a new name
                  AppDBRuleInfo aInfo = AppDBRuleManagerDialog.copyRule(aRuleInfo, getLastRowSeq());
                  if( aInfo!=null )
                  {
                     // The label text is prefixed to the original name, separated by a space, to
                     // tell the copy from its source.
                     aInfo.setName(AppUIManager.getLabelText(281478665404417L) + " " + aRuleInfo.getName());
                     AppDBRuleManagerDialog.saveRule(aInfo);
                     Reload();
                     moveToID(aInfo.getID());
                  }
               }
            }
         }
      }
      
      /**
       * Returns the per-entity sequence of the last rule in entityValues, which is the lower three
       * digits of its sort order (for example 5012 gives 12). If entityValues is null or empty it
       * returns 0.
       */
      private int getLastRowSeq()
      {
         int nLastRowNumber = 0;
         if (entityValues != null)
         {
            if( entityValues.length > 0 )
            {
               AppDBRuleInfo aLastInfo = AppDBRules.getRule(entityValues[entityValues.length -1]);
               nLastRowNumber = aLastInfo.getSortOrder() % 1000;
               // The sequence tops out at 999. The rules are renumbered 1..n only when fewer than
               // 999 exist, so that the item count becomes the last sequence in use. At 999 or
               // more rules the count is returned without renumbering.
               if( nLastRowNumber >= 999 )
               {
                  // sequence space exhausted, renumber the rules
                  int nCnt = getItemCount();
                  if( nCnt < 999 )
                     resetSortOrder();
                  return nCnt;
               }
               return nLastRowNumber;
            }
         }
         return 0;
      }
      
      /**
       * Assigns sequences 1..n in entityValues order, keeping the entity part from
       * getNewSortOrder. Only rules whose sort order actually changes are saved.
       */
      private void resetSortOrder()
      {
         for(int i=0;i<entityValues.length;++i)
         {
            AppDBRuleInfo aRuleInfo = AppDBRules.getRule(entityValues[i]);
            int nSortOrder = aRuleInfo.getSortOrder();
            int nNewSortOrder = AppDBRuleManagerDialog.getNewSortOrder(aRuleInfo.getEntityID(), i+1);
            if( nSortOrder != nNewSortOrder )
            {
               aRuleInfo.setSortOrder(nNewSortOrder);
               AppDBRuleManagerDialog.saveRule(aRuleInfo);
            }
         }
      }
      
      /**
       * Folder View Information specific implementation to run executables.
       * @param exeValues values/objects used to execute an object
       */
      public void execute(Object exeValues)
      {
         super.execute(exeValues);
         // open the busy cursor and get ready for execution
         try
         {
            // open the busy cursor
            AppCursor.openWaitCursor(this);
            
         }
         finally
         {
            // close the busy cursor
            AppCursor.closeWaitCursor(this);
         }

      }
      
      /**
       * Method for moving down current selection by one
       */
      public void moveDown()
      {
         move(false, getNextID());
      }
      
      /**
       * Method for moving up current selection by one
       */
      public void moveUp()
      {
         move(true, getPreviousID());
      }
      
      /**
       * Swaps the sort order of the selected rule with the given neighbouring rule
       */
      private void move(boolean isMoveUp, AppOID aRuleInfoId)
      {
         try
         {
            AppCursor.openWaitCursor(this);
            AppOID aSrcFolderId = getSelectedID();
            if( aRuleInfoId==null || aSrcFolderId==null )
               return;
            
            AppDBRuleInfo aSrcInfo = AppDBRules.getRule(aSrcFolderId);
            AppDBRuleInfo aTragetRuleInfo = AppDBRules.getRule(aRuleInfoId);
            
            int nSrcSeq = aSrcInfo.getSortOrder();
            int nTargetSeq = aTragetRuleInfo.getSortOrder();
            
            // Equal sort orders would make the swap a no-op, so the source is first nudged one
            // step past the target. For example, with both at 7, moving up gives the source 7 and
            // the target 8.
            if( nSrcSeq == nTargetSeq)
               nSrcSeq = nTargetSeq + (isMoveUp ? 1 : -1);
            
            // Swaps the two sort orders. Both rules are saved before Reload so the rebuilt where
            // clause and the grid see the new order.
            aSrcInfo.setSortOrder(nTargetSeq);
            aTragetRuleInfo.setSortOrder(nSrcSeq);
            
            AppDBRuleManagerDialog.saveRule(aSrcInfo);
            AppDBRuleManagerDialog.saveRule(aTragetRuleInfo);
            
            Reload();
            moveToID(aSrcInfo.getID());
         }
         catch(Throwable e)
         {
            AppMessageBox.showError(e);
         }
         finally
         {
            AppCursor.closeWaitCursor(this);
         }
      }
      
      /**
       * Method refreshes rules from db
       */
      private void refreshRules()
      {
         // Marks the cache stale and clears the held infos, so initialize reloads the rules from
         // the database rather than reusing old entries.
         AppCacheManager.setAsUnFresh(281481595191297L);
         AppDBRules.getSingleton().setInfos(null);
         AppDBRules.getSingleton().initialize(AppUIManager.getSession());
      }
      
      class DBRuleColumn extends AppGridView.GridViewColumn
      {
         private String  key;

         DBRuleColumn(String label, String key)
         {
            super(label);

            this.key = key;
         }

         /**
          * A missing rule or an unrecognised key yields an empty string rather than null.
          */
         public Object getValue(Object fObj)
         {
            AppDBRuleInfo aAppDBRuleInfo = AppDBRules.getRule(((GridRecordSet)fObj).getOid());
            if( aAppDBRuleInfo != null )
            {
               if( "RuleName".equals(this.key) )
                  return aAppDBRuleInfo.getName();
               else
               if( "Blocked".equals(this.key) )
               {
                  // The check column shows label text, not a boolean.
                  return !aAppDBRuleInfo.getBlocked() ? AppUIManager.getLabelText(1116405762L) : AppUIManager.getLabelText(1116405761L);
               }
               else
               if( "Category".equals(this.key) )
               {
                  AppRuleCategoryInfo aCatInf = AppRuleCategories.getCategory(aAppDBRuleInfo.getCategory());
                  // A rule whose category cannot be found shows an empty cell.
                  return aCatInf==null ? "" : aCatInf.getText();
               }
               else
               if( "Condition".equals(this.key) )
                  return aAppDBRuleInfo.getConditionsString( AppUIManager.getSession() );
               else
               if( "Action".equals(this.key) )
               {
                  return aAppDBRuleInfo.getActionsString( AppUIManager.getSession() );
               }
               else
               if( "SortOrder".equals(this.key) )
                  return String.valueOf(aAppDBRuleInfo.getSortOrder());
            }
            return "";
         }
      }
   }
   
   /**
    * Information class used to register primary object as attribute. It serves
    * also as a possible creator of viewers for any ViewInfo objects (instances)
    * that are of that type.
    */
   public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
   {
      /**
       * Return the viewer class used for views of this type.
       * @return viewer class
       */
      public Class getViewerClass()
      {
         return DatabaseRuleTableView.class;
      }
   }
   
   /**
    * Get the type of ViewInformation.
    * @return type
    */
   public int getType()
   {
      return 8;
   }

   public boolean isCustomizable()
   {
      return false;
   }
}
