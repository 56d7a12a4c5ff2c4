/*
 * Defines a custom code view whose grid tree groups rows under one category column. The info
 * constructor sets its ID and display name from pooled OID and label keys. The nested TypeInfo
 * returns the nested view class. That view points gCtrl at the tree viewer, then sorts the
 * category ascending after auto formatting.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridTreeViewer;
import com.hp.ifc.util.AppOIDPool;

import org.eclipse.swt.widgets.Composite;

/**
 * Category type of view (table)
 */
public class AppCustomCodeCategoryViewInfo extends AppCustomCodeViewInfo{
	
	public AppCustomCodeCategoryViewInfo() {
		setID(AppOIDPool.getOID(633318814646815L));
		setName(AppUIManager.getLabelProvider().getLabelText(633318814646817L));
	}

	protected static class AppCustomCodeCategoryView extends AppCustomCodeView
	{
		/**
		 * 
		 * @param parent
		 */
		public AppCustomCodeCategoryView(Composite parent) {
			super(parent);
		}
		
	    /**
		 * Finish
		 */ 	
		protected void postLoadAutoFormat(){
			// The superclass formatting runs first. The category is then the column two from the
			// end, so with 6 columns it is index 4.
			super.postLoadAutoFormat();
			
			//set up the category column
			((GridTreeViewer)gCtrl).setCategoryColumns(new int[]{gCtrl.getColumnCount()-2}, new IColumn.Order[]{IColumn.Order.ASC});
		}

		/**
		 * Grab the table control
		 */					
		protected void setCurrentControl(){
			// postLoadAutoFormat casts gCtrl to GridTreeViewer, and this assignment is what makes
			// that cast hold.
			gCtrl = gtreeViewer;
		}
	}
	
	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {

		public Class getViewerClass() {
			return AppCustomCodeCategoryView.class;
		}
	}
}
