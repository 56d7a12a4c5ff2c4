/*
 * Defines a table view over entity 102 that shows an icon attribute and a two-step name path,
 * sorted by name. It also defines the widgets that display this view. ItemTableView limits the
 * rows to master entities the current role may view. It hides the icon column and draws each icon
 * inside the name cell instead. Opening an item shows IconsForm, a dialog with a single
 * icon-attribute field; a saved dialog refreshes the table and reselects the item. TypeInfo links
 * the definition to ItemTableView.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.IGridViewer;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.wf.AppAudit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppIconsViewInfo extends AppTableViewInfo {
	
 /*
  * Icon View Info
  */
	public AppIconsViewInfo() {
		super(new AppOID(102L),new AppOID(281479176585217L),AppUIManager.getSession().getRoleInfo());
		AppFieldInfo icon=new AppFieldInfo(new AppOID[]{new AppOID(281478647382017L)});    
		// The name field is a two-step attribute path. ItemTableView builds the same path arrays
		// to find its columns, so any change here needs the matching change there.
		AppFieldInfo name=new AppFieldInfo(new AppOID[]{new AppOID(236781569L),new AppOID(281478465519712L)});    
		setFields(new AppFieldInfo[]{icon,name});
		setSortKeys(new AppOrderInfo[]{new AppOrderInfo(name,1,0)});
	}

	/* (non-Javadoc)
	 * @see com.hp.ifc.rep.views.AppAbstractViewInfo#getType()
	 */
	public int getType() {
		return 8;
	}
	 /**
	  * Dialog that edits the icon attribute of one entity record.
	  */
	 public static class IconsForm extends AppDataDialog {

		 /*
		  * Icons Form
		  */
		    public IconsForm(Shell parent) 
		    {
		    	super(parent, AppObjectModel.getEntityInfo(new  AppOID(102L)),new AppAttributeSelection(),AppUIManager.getCaptionText(281479176585217L,false));
		    	this.setHelpContextID(41);	    	
		    }
			protected Control createDataPane(Composite parent, AppDataBinder d) {
				RowLayout rowLayout = new RowLayout();
				rowLayout.marginHeight = 10;
				rowLayout.marginWidth = 10;
				rowLayout.spacing = 5;
				AppDataPane dPane = new AppDataPane(parent);		
				dPane.setLayout(rowLayout);			
				// Prepares the attribute selection for the dialog's entity before addToPane adds
				// the icon attribute field.
				createBaseSelection(this.getAttributeSelection(),this.getEntityInfo());
				addToPane(dPane, 281478647382017L, d);
				return dPane;		
			}
			protected void okPressed() {
				// The audit context and setting are static fields. They are set only for the span
				// of super.okPressed and cleared afterwards, so later saves elsewhere do not
				// inherit them.
				AppAudit.PROPERTYSHEET_CONTEXT = AppUIManager.getLabelText(281479176585217L);
				AppAudit.setting = AppAudit.IconSetting;
				super.okPressed();
				AppAudit.PROPERTYSHEET_CONTEXT = null;
				AppAudit.setting = null;
			}
		}
		
		/**
		 * Grid view over AppIconsViewInfo rows. It shows only viewable master entities, with each
		 * icon drawn inside the name cell.
		 */
		public static class ItemTableView extends AppTableView implements IEntityInfoView {
		/*
		 * Item Table View - uses the special view info AppIconsViewInfo
		 */
			private int iconColumnIndex;
			private int nameColumnIndex;
			public ItemTableView(Composite parent) {
				super(parent);	
				//Only view allowed master items
				AppEntityInfo[] entities=AppObjectModel.getAllEntities();
				List<AppOID> reduced=new ArrayList<AppOID>();
				for (int i = 0; i < entities.length; i++) {
					AppEntityInfo appEntityInfo = entities[i];
					// Keeps an entity only if the current role may view it and it is a master. If
					// no entity qualifies, the where clause gets an empty ID list.
					if (AppUIManager.getSession().getRoleInfo().viewAllowed(appEntityInfo)&&appEntityInfo.isMaster())
						reduced.add(appEntityInfo.getID());
				}	
				AppOID[] used=reduced.toArray(new AppOID[reduced.size()]);		
				setWhere(new AppWhere(21L,used));		
				this.setShowContextMenu(false);
			}		
			protected void preLoadAutoFormat() {
				super.preLoadAutoFormat();
				// Computed after the base auto-format has built the columns.
				iconColumnIndex=getIColumnIndexForAttribute(new AppOID[]{new AppOID(281478647382017L)});
				nameColumnIndex=getIColumnIndexForAttribute(new AppOID[]{new AppOID(236781569L),new AppOID(281478465519712L)});
				// The caption is replaced only when the name column exists.
				if (nameColumnIndex!=-1)
					((IGridViewer)gCtrl).setColumnCaption(nameColumnIndex,AppUIManager.getCaptionText(20L,false));
			}
			protected IColumn formatColumn(String columnName, AppEntityInfo ei, AppFieldInfo fi, AppAttributeSelection as) {
				AppGridView.GridViewColumn column=(AppGridView.GridViewColumn)super.formatColumn(columnName,ei,fi, as);
				// Only the first attribute of the field's path is compared, so any field whose
				// path starts with the icon attribute is hidden.
				if (fi.getAttribute()[0].longValue()==281478647382017L)
				{
					column.setVisible(false);
					column.setAutoFit(false);
				}		
				return column;
			}
			protected void copyValue(GridRecordSet grs,AppField[] values, int destinationIndex) {
				// For the name cell, when an icon column exists, icon and name are merged. Their
				// raw record positions come from getColumnIndexForAttribute, which is separate
				// from the display index. The icon string is resolved to an image through the
				// image provider. All other cells are copied normally.
				if (destinationIndex==this.nameColumnIndex&&iconColumnIndex!=-1)
				{
					short sourceIndex=getColumnIndexForAttribute(new AppOID[]{new AppOID(281478647382017L)});
					short sourceIndex2=getColumnIndexForAttribute(new AppOID[]{new AppOID(236781569L),new AppOID(281478465519712L)});
					AppField icon=values[sourceIndex];
					AppField name=values[sourceIndex2];
					String tmp=icon.getString();
					grs.setField(AppUIManager.getImageProvider().getIcon(tmp),name.getString(),destinationIndex);
				}
				else super.copyValue(grs, values, destinationIndex);
			}
			public void openItems(int sel) {
				// Does nothing when the selected ID has no entity info.
				if (AppObjectModel.getEntityInfo(getSelectedID())!=null)
				{
					IconsForm df = new IconsForm(this.getShell());
					df.setOnlyTransferChangesWhenSave(false);
					df.setText(AppObjectModel.getEntityInfo(getSelectedID()).getText());
					// open with the ID loads the record. If loading succeeds, the dialog is shown;
					// if it then returns 0 and reports a save, the table reloads and moves back to
					// the saved entity. If loading fails, the dialog is closed.
					if (df.open(this.getSelectedID(), false))
					{
						if (0 == df.open() && df.isSaved()) {
							this.refresh();
							this.moveToID(df.getEntity().getID());
						}
					} 
					else df.close();
				}
	  
			}
			public void setViewInfo(IAppViewInfo pw) {
				// The one-argument form always loads the data.
				setViewInfo(pw,true);
			}
			public void setViewInfo(IAppViewInfo pw, boolean load) {
				if (pw!=null)
					pw.getFields();
				super.setViewInfo(pw,load);
			}
			
			public String getText() {
				return AppUIManager.getLabelProvider().getLabelText(281479176585217L);
			}
			public String getImage() {
				// Returns the entity name of the selected row, or null when the selected ID has no
				// entity info.
				AppEntityInfo ei=AppObjectModel.getEntityInfo(getSelectedID());
				return (ei!=null)?ei.getName():null;	  	
			}
			public boolean insertAllowed() {
				// Rows cannot be inserted from this view.
				return false;
			}
			/* (non-Javadoc)
			 * @see com.hp.ifc.ui.AppAbstractEntityView#getHelpContextID()
			 */
			public int getHelpContextID() {
				return 41;
			}

		}
		
		/**
		 * Names ItemTableView as the widget class used for this view type.
		 */
		public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
			/**
			 * Constructor
			 */
			public TypeInfo() {
				super();
			}
			/**
			 * returns the widget class for this definition
			 */
			public Class getViewerClass() {
				return AppIconsViewInfo.ItemTableView.class;
			}
			
		}


}
