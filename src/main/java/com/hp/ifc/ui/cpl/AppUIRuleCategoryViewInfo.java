/*
 * Sets up a table view of UI rules that users cannot customize, whose viewer groups the rows by
 * rule category. The view info passes two OIDs and the session's role info to its parent. Its
 * TypeInfo names AppUIRuleCategory as the viewer, which reuses the rule table from
 * AppUIRuleViewInfo but runs on the tree viewer.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridTreeViewer;

import org.eclipse.swt.widgets.Composite;

public class AppUIRuleCategoryViewInfo
    extends AppTableViewInfo
{

    public AppUIRuleCategoryViewInfo() {
        super( new AppOID( 281481206431748L ), new AppOID( 281481206431749L ), AppUIManager.getSession().getRoleInfo() );

        AppFieldInfo fld = new AppFieldInfo( new AppOID[]{ new AppOID( 28L ) } );
        setFields( new AppFieldInfo[]{ fld } );
        setShowGroupByBox( false );
        setName( AppUIManager.getLabelText( 281484455641410L ) );
    }

    public int getType() {
        return 8;
    }

    public static class TypeInfo
        extends AppAbstractViewInfo.TypeInfo
    {
        public Class getViewerClass()
        {
            return AppUIRuleCategory.class;
        }
    }


    public boolean isCustomizable(){
        return false;
    }

    protected static class AppUIRuleCategory extends AppUIRuleViewInfo.UIRuleTableView{
        public AppUIRuleCategory( Composite parent ){
            super( parent );
        }

        protected void preLoadAutoFormat(){
            // The parent call appends six columns that end with category, condition, action and
            // sort order, so the column count minus four is the category column, which is grouped
            // in ascending order.
            super.preLoadAutoFormat();
            ((GridTreeViewer)gCtrl).setCategoryColumns( new int[]{ gCtrl.getColumnCount() - 4 }, new IColumn.Order[]{IColumn.Order.ASC });
        }

        /**
         * The GridTreeViewer cast in preLoadAutoFormat depends on gCtrl being the tree viewer set
         * here.
         */
        protected void setCurrentControl() {
            gCtrl = gtreeViewer;
        }

    }


}
