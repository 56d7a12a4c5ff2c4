/*
 * Lists the UI rules that belong to the entity given as the view's filter value, and lets the user
 * add, edit, delete, paste copies of and reorder them. Whenever the view info is set, refreshed or
 * reloaded, entityValues is reset to that entity's rule IDs, and those IDs become the view's where
 * clause. Each grid column reads its text by key from the cached rule for the row's OID. The
 * dialogs are given the position part of a rule's sort order, which is the sort order modulo 1000.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleCategories;
import com.hp.ifc.rep.rules.AppRuleCategoryInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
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
import com.hp.ifc.ui.cpl.rules.uirule.AppUIRuleManagerDialog;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.IGridViewer;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.widgets.Composite;

public class AppUIRuleViewInfo extends AppTableViewInfo implements ISortableViewInfo {

    public AppUIRuleViewInfo() {
        super( new AppOID( 281481206431748L ), new AppOID( 281481206431748L ), AppUIManager.getSession().getRoleInfo() );

        // The view has a single field built from one OID path, and the group-by box is hidden.
        AppFieldInfo fld = new AppFieldInfo( new AppOID[]{ new AppOID( 28L ) } );
        setFields( new AppFieldInfo[]{ fld } );
        setShowGroupByBox( false );
    }

    public int getType() {
        return 8;
    }

    public static class TypeInfo
        extends AppAbstractViewInfo.TypeInfo {
        public Class getViewerClass()
        {
            return UIRuleTableView.class;
        }
    }

    public boolean isCustomizable(){
        return false;
    }

    static protected class UIRuleTableView extends AppTableView
    {
        /**
         * Holds the rule IDs of the filtered entity and is rebuilt before every where clause is
         * set. getLastRowSeq reads its last element, and resetSortOrder renumbers the rules in its
         * order.
         */
        protected AppOID[] entityValues;

        protected short shSortColumn = 0;

        public UIRuleTableView( Composite parent )
        {
            super( parent, false );
        }

        public void setViewInfo( IAppViewInfo viewInfo )
        {
            setViewInfo( viewInfo, true );
        }

        public void setViewInfo( IAppViewInfo viewInfo, boolean bSetWhere )
        {
            super.setViewInfo( viewInfo,bSetWhere );
            // With a null viewInfo nothing is filtered. Otherwise the filter value is taken from
            // the view info and the rule cache is reinitialized so newly saved rules are found.
            // The where clause set by super is then replaced with the current rule IDs, whatever
            // bSetWhere was.
            if( viewInfo != null )
            {
                setFilter( null,  viewInfo.getFilteredAttributeValue() );
                refreshRules();
                entityValues = AppUIRules.getRuleIDsFromAppEntity( (AppOID)getFilteredAttributeValue() );
                setWhere(new AppWhere( 21L, entityValues ));
            }
        }


        /**
         * Appends six columns after the inherited ones. Each key string must match a branch in
         * UIRuleColumn.getValue, or the column shows empty text. AppUIRuleCategoryViewInfo counts
         * four back from the end to find the category column, so this order matters.
         */
        protected void preLoadAutoFormat()
        {
            super.preLoadAutoFormat();

            // name
            UIRuleColumn column =  new UIRuleColumn( AppUIManager.getLabelText( 20L ), "RuleName" );
            column.setAutoFit(true);
            gCtrl.addColumns(  column );

            // blocked
            column =  new UIRuleColumn( AppUIManager.getLabelText( 281479617249281L ), "Blocked" );
            column.setAutoFit(true);
            column.setCheckable(true);

            gCtrl.addColumns( column );

            // category
            column = new UIRuleColumn(AppUIManager.getLabelText(281484156469561L), "Category");
            column.setAutoFit(true);
            gCtrl.addColumns(column);



            // conditions
            column =  new UIRuleColumn( AppUIManager.getLabelText( 1000092L ), "Condition" );
            column.setAutoFit(true);
            gCtrl.addColumns(  column );

            // actions
            column =  new UIRuleColumn( AppUIManager.getLabelText( 2671706115L ), "Action" );
            column.setAutoFit(true);
            gCtrl.addColumns(  column );

            // only show the sort order if debug
            column =  new UIRuleColumn( "Ordering", "SortOrder" );
            // The sort-order column is always added, because postLoadAutoFormat sorts on the last
            // column, but it stays hidden unless debug is on.
            if( !AppConsole.getDebug()) {
                column.setVisible( false );
            }
            gCtrl.addColumns(  column );
        }

        protected void postLoadAutoFormat(){
            super.postLoadAutoFormat();
            // Sorts ascending on the last column, which is the sort-order column appended last in
            // preLoadAutoFormat.
            IGridViewer gv = ((IGridViewer)gCtrl);
            gv.setColumnSorting(gCtrl.getColumnCount() - 1, IColumn.Order.ASC);
        }

        /**
         * Runs before each refresh and reinitializes the rule cache first, so the rule ID list and
         * where clause reflect rules saved elsewhere.
         */
        protected void onBeforeRefresh()
        {
            refreshRules();
            entityValues = AppUIRules.getRuleIDsFromAppEntity( (AppOID)getFilteredAttributeValue() );
            setWhere(new AppWhere(21L, entityValues ));
        }

        /**
         * Unlike onBeforeRefresh, this rebuilds the where clause from the current cache without
         * reinitializing it, then calls the inherited reload. It is used after this view has saved
         * or removed rules itself.
         */
        protected void Reload()
        {
            entityValues = AppUIRules.getRuleIDsFromAppEntity( (AppOID)getFilteredAttributeValue() );
            setWhere(new AppWhere(21L, entityValues ));
            reload();
        }

        /**
         * Opens the add dialog for the filtered entity with the next sequence from getLastRowSeq.
         * A null result means nothing was added, so the list is left as it is.
         */
        public void newItem()
        {
            AppEntityInfo ei= AppObjectModel.getEntityInfo((AppOID)getFilteredAttributeValue());
            AppUIRuleInfo ri= AppUIRuleManagerDialog.addRule(ei, getLastRowSeq(), null);
            if (ri != null) {
                // Reloading first puts the new rule's ID into the where clause before it is
                // selected.
                Reload();
                moveToID(ri.getID());
            }
        }

        /**
         * Edits the rules behind the selected rows. answer starts at 4, so an empty selection or a
         * single null ID does nothing. One ID goes straight to editing, while several need the
         * user's confirmation, which must return 3 to proceed. Errors are logged and shown instead
         * of thrown.
         */
        public void openItems(int row)
        {

            AppUIRuleInfo ri = null;

            try {
                AppOID[] items= getItems(row );
                if ((items == null)||getReadOnly()) return;
                int answer= 4;
                switch(items.length) {
                    case 0:
                        break;
                    case 1:
                        if (items[0] != null) {
                            answer = 3;
                        }
                        break;
                    default:
                        String f;
                        f= AppMsg.translate(155017L, null, null, new Integer(items.length));
                        answer= AppMessageBox.showConfirm( AppUIManager.getLabelProvider().getLabelText(1000076L), f, new Object[0] );
                        break;
                }

                if (answer == 3) {
                    AppCursor.openWaitCursor( this );
                    try {
                        // refresh the rules before any operation
                        refreshRules();
                        for (int k=0; k < items.length; k++) {
                            ri = AppUIRules.getRule(items[k]);
                            // The dialog gets the position part of the sort order, for example
                            // 2007 % 1000 = 7. After each returned rule the list is reloaded and
                            // that rule is selected.
                            ri = AppUIRuleManagerDialog.modifyRule(ri, ri.getSortOrder()%1000);
                            if (ri != null) {
                                reload();
                                moveToID(ri.getID());
                            }
                        }
                    }
                    finally {
                        AppCursor.closeWaitCursor(this);
                    }

                }


            } catch( Throwable ex ) {
                AppDebug.printStackTrace(ex);
                AppMessageBox.showError( ex );
            }
        }

        /**
         * Deletes the selected rules after a confirmation that must return 3. A read-only view or
         * a null selection does nothing. A failure on one rule is shown, and the loop goes on to
         * the next rule.
         */
        public void removeItems( int r )
        {
            try {
                if(!getReadOnly()) {
                    AppOID[] items= getItems(r);
                    if (items == null) return;

                    int answer= -1;
                    switch(items.length) {
                        case 0:
                            break;
                        case 1:
                            answer= AppMessageBox.showConfirm(1000037L, 17L, new Object[] {getEntityInfo().getText()});
                            break;
                        default:
                            String f;
                            f= AppMsg.translate(155020L, null, null, new Integer(items.length));
                            answer= AppMessageBox.showConfirm( AppUIManager.getLabelText(1000037L), f, new Object[0] );
                            break;
                    }

                    if (answer == 3) {
                        // save the ID of the next item for selection after deletion, if it exists
                        AppOID nextID = getNextID();
                        try {
                            AppCursor.openWaitCursor( this );
                            for (int k=0; k < items.length; k++) {
                                try {
                                    AppUIRuleInfo ruleInfo = AppUIRules.getRule(items[k]);
                                    if (ruleInfo != null) {
                                        AppUIRuleManagerDialog.removeRule(ruleInfo);
                                    }
                                }
                                catch (Throwable e) {
                                    AppMessageBox.showError(e);
                                }
                            }
                        }
                        finally {
                            AppCursor.closeWaitCursor( this );
                            // Reloading and reselecting happen in the finally block, so the list
                            // is refreshed even if removing a rule threw.
                            Reload();
                            if (nextID != null) {
                                moveToID(nextID);
                            }
                        }
                    }
                }
            }
            catch (Throwable thr) {
                AppMessageBox.showError(thr);
            }
        }

        /**
         * Pastes the rule IDs on the clipboard as copies, but only when the view is editable and
         * its home allows inserts. Each copy gets the next sequence and a translated prefix before
         * the original name, and is then saved. The list is reloaded after each copy so that copy
         * can be selected. IDs with no cached rule, or whose copy is null, are skipped.
         */
        public void editPaste() {
            if(!getReadOnly() && getEntitySet().getHome().insertAllowed()) {
                AppDataObject rd = DataObject.getDataObjectFromClipboard(getShell().getDisplay());
                if(rd == null){
                    return;
                }
                AppUIRuleInfo ruleInfo;
                for(int k=0; k < rd.getIDs().length; k++){
                    ruleInfo = AppUIRules.getRule(rd.getIDs()[k]);
                    if(ruleInfo != null){
                        AppUIRuleInfo copy = AppUIRuleManagerDialog.copyRule(ruleInfo, getLastRowSeq() );
                        if(copy != null){
                            copy.setName( AppUIManager.getLabelText(281478665404417L)+" "+ ruleInfo.getName() );
                            AppUIRuleManagerDialog.saveRule( copy );
                            Reload();
                            moveToID(copy.getID());
                        }
                    }
                }
            }
        }

        /**
         * Returns the sequence handed to the add and copy dialogs: the last listed rule's sort
         * order modulo 1000, so 3012 gives 12. When that reaches 999 (say from 3999), the item
         * count is used instead, for example 15. If the count is below 999, all listed rules are
         * renumbered first. With no rules it returns 0.
         */
        private int getLastRowSeq()
        {
            int seq=0;
            if (entityValues != null && entityValues.length > 0) {
                seq = (AppUIRules.getRule(entityValues[entityValues.length-1])).getSortOrder() % 1000;
                if (seq<999) return seq;
                seq = getItemCount();
                if (seq<999) resetSortOrder();
                return seq;
            }

            return 0;
        }

        /**
         * Gives each listed rule the sort order the dialog computes for position i+1 in
         * entityValues, and saves only the rules whose value changes.
         */
        private void resetSortOrder()
        {
            AppUIRuleInfo ri;
            int i, orgSeq, newSeq;
            for (i=0; i<entityValues.length; i++) {
                ri= AppUIRules.getRule(entityValues[i]);
                orgSeq= ri.getSortOrder();
                newSeq= AppUIRuleManagerDialog.getNewSortOrder(ri.getEntityID(), i+1, null);
                if (orgSeq != newSeq) {
                    ri.setSortOrder(newSeq);
                    AppUIRuleManagerDialog.saveRule(ri);
                }
            }
        }

        public void moveDown()
        {
            move(false, getNextID());
        }

        public void moveUp()
        {
            move(true, getPreviousID());
        }

        /**
         * Swaps the sort orders of the selected rule and the neighbour oid, saves both, reloads,
         * and keeps the moved rule selected. Nothing happens if either ID is null. When both
         * orders are equal, for example 1005, moving up gives the selected rule 1005 and the
         * neighbour 1006, so the swap still changes their order.
         */
        public void move(boolean up, AppOID oid) {
            try{
                AppCursor.openWaitCursor( this );
                AppOID oidSel = getSelectedID();
                if(oid!=null && oidSel!=null){
                    AppUIRuleInfo ruleInfoTo = AppUIRules.getRule(oid);
                    AppUIRuleInfo ruleInfoFrom = AppUIRules.getRule(oidSel);
                    int seqTo = ruleInfoTo.getSortOrder();
                    int seqFrom = ruleInfoFrom.getSortOrder();
                    if(seqTo==seqFrom) seqFrom=seqTo+((up)?1:-1);
                    // update rules
                    ruleInfoFrom.setSortOrder(seqTo);
                    ruleInfoTo.setSortOrder(seqFrom);


                    AppUIRuleManagerDialog.saveRule(ruleInfoFrom);
                    AppUIRuleManagerDialog.saveRule(ruleInfoTo);
                    Reload();
                    moveToID(ruleInfoFrom.getID());
                }

                }catch (Throwable thr) {
                    AppMessageBox.showError(thr);
                }
                finally
                {
                    AppCursor.closeWaitCursor( this );
                }

        }

        /**
         * Marks the cache under the same OID the view info is built with as stale, drops the
         * cached rule infos and reinitializes them from the session, so later getRule calls see
         * rules saved elsewhere.
         */
        private void refreshRules()
        {
            AppCacheManager.setAsUnFresh(281481206431748L);
            AppUIRules.getSingleton().setInfos( null );
            AppUIRules.getSingleton().initialize( AppUIManager.getSession() );
        }



        /**
         * A grid column whose cell text is chosen by key from the cached rule for the row's
         * GridRecordSet OID.
         */
        class UIRuleColumn extends AppGridView.GridViewColumn{
            private String key;
            UIRuleColumn(String translateString, String cacheCode){
                super(translateString);
                key = cacheCode;
            }

            /**
             * A row whose rule is not cached, or a key with no branch, yields an empty string.
             * Blocked shows one of two labels, and a category that cannot be found also yields an
             * empty string.
             */
            public Object getValue( Object obj )          {
                AppUIRuleInfo ruleInfo = AppUIRules.getRule(((GridRecordSet)obj).getOid());
                if( ruleInfo != null ) {
                    if("RuleName".equals( key ))
                        return ruleInfo.getName();
                    if("Blocked".equals( key )){
                        return (ruleInfo.getBlocked()==false)?AppUIManager.getLabelText( 1116405762L ):AppUIManager.getLabelText( 1116405761L );
                    }
                    if("Category".equals( key )){
                        AppRuleCategoryInfo category = AppRuleCategories.getCategory( ruleInfo.getCategory());
                        if(category == null) return "";

                        return category.getText();
                    }
                    if("Condition".equals( key ))
                        return ruleInfo.getConditionsString(AppUIManager.getSession());
                    if("Action".equals( key ))
                        return ruleInfo.getActionsString(AppUIManager.getSession());
                    if("SortOrder".equals( key )){
                        return String.valueOf(ruleInfo.getSortOrder());
                    }

                }
                return "";
            }
        }
    }



}
