/*
 * Defines a custom code view whose grid tree groups rows by type. The constructor sets the ID and
 * name from pooled OID and label keys. TypeInfo returns the nested view class, which targets the
 * tree viewer and sorts ascending after auto formatting.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridTreeViewer;
import com.hp.ifc.util.AppOIDPool;

import org.eclipse.swt.widgets.Composite;

/**
 * Type view information 
 */
public class AppCustomCodeTypeViewInfo extends AppCustomCodeViewInfo 
{
	public AppCustomCodeTypeViewInfo() {
		setID(AppOIDPool.getOID(633318814646816L));
		setName(AppUIManager.getLabelText(633318814646820L));
	}

	protected static class AppCustomCodeTypeView extends AppCustomCodeView
	{
		/**
		 * 
		 * @param parent
		 */
		public AppCustomCodeTypeView(Composite parent) {
			super(parent);
		}
		
	    /**
		 * Finish
		 */ 	
		protected void postLoadAutoFormat(){
			// Superclass formatting runs first. The grouping column is three from the end, so with
			// 6 columns it is index 3.
			super.postLoadAutoFormat();
			
			//set up the category column
			((GridTreeViewer)gCtrl).setCategoryColumns(new int[]{gCtrl.getColumnCount()-3}, new IColumn.Order[]{IColumn.Order.ASC});
		}

		/**
		 * Grab the table control
		 */					
		protected void setCurrentControl(){
			// The cast to GridTreeViewer in postLoadAutoFormat depends on this assignment.
			gCtrl = gtreeViewer;
		}
	}
	
	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {

		public Class getViewerClass() {
			return AppCustomCodeTypeView.class;
		}
	}
}
