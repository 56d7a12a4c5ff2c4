package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AppCmdLineFillers {

	private IAppEntity         entity;
	private AppOID             attribute;
	private IAppEntity         refEnt;
	private AppEntityInfo      ei;
	private boolean            bAdvancedFill;
	private boolean			   bAggregation;
	private boolean			   bEntitySet;

	/**
	 * AppCmdLineFillers
	 * Constructor
	 * @param ent To fill required attributes of
	 * @param obj Object to parse parameters from
	 */
	public AppCmdLineFillers(IAppEntity ent, AppCmdLineCriteria obj) {
		this.entity = ent;
		AppCmdLineCriterium[] crits = obj.getCriteriumList();
		for (int x = 0; x < crits.length; x++)
			if (crits[x].getOids().length == 1)
				ent.setValue(crits[x].getMainOid(), crits[x].getValue());
		if (crits.length > 0 && crits[0].getOids().length > 1)
			fillAttributeWithReference(obj);
	}

	/**
	 * fillAttributeWithReference
	 * fill the specified reference attribute with the criteria information
	 * @param obj
	 */
	private void fillAttributeWithReference(AppCmdLineCriteria obj) {
		AppCmdLineCriterium   crit = obj.getCriteriumList()[0];
		AppCmdLineCriteria    childCrit = obj.getChildCriteria();
		AppCmdLineCriteria    advFillCrit = childCrit.getAdvFillCriteria();
		
		this.attribute = crit.getMainOid();
		bEntitySet = crit.isEntitySet();
		bAggregation = crit.isAggregation();
		bAdvancedFill = advFillCrit.getLength() > 0;
		AppAttributeInfo    ai = AppObjectModel.getAttributeInfo(attribute);
		this.ei = (!bEntitySet ? ai.getEntityToInfo() :
				   ((IAppEntitySet) entity.getValue(crit.getOid(0))).getEntityInfo());
		
		if (ei != null && ei.isUsedInDesigner() && !AppRoleInfo.isKernelDesigner()) {
			throw AppMsg.create(281480119844865L);
		}


		Shell shell = Display.getCurrent().getActiveShell();
		
		if (bAggregation) {									// Aggregation
			fillReferencedEntity(shell, childCrit);
			return;
		}
		
		AppWhere   ww = childCrit.getWhere();
	    AppAttributeSelection	refAttrs = new AppAttributeSelection(21L);
	    IAppEntitySet es = AppUIManager.getEntityHome(ai.getEntityToInfo().getID()).find(refAttrs, ww);
	    
	    int cnt = es.getEntityCount(); 			// number of returned entities
		if (cnt == 1)                           // only 1 entity found, fill the
		{                                       // attribute with refenced entity
		     entity.setValue(attribute, es.getIdList()[0]);
		}
		else if (cnt > 1 || bAdvancedFill)		// more than 1 entities found, we'll
		{ 										// have to show a selection dialog
			AppCmdLineSelectDialog dlg = new AppCmdLineSelectDialog(shell, ai, childCrit, bAdvancedFill);
			dlg.setModal();					// or present the searching possibilities
			switch (dlg.open()) {
				case 0 :
					AppOID selID = dlg.getSelectedID();
					if (selID != null) {
						entity.setValue(attribute, selID);
					}
					return;
				case 100	:		// Create new pushed
					break;			// entity.
				case 101	:
					refEnt = advancedFind(shell);
					if (refEnt == null) {
						return;		// No entity returned
					}
					break;
				default 	:		// Do nothing, attribute keeps
					return;			// it's default value
			}
			fillReferencedEntity(shell, advFillCrit);
		}
	}
	
	/**
	 * advancedFind
	 * @param shell
	 * @return refEnt
	 */
	private IAppEntity advancedFind(Shell shell) {
		IAppEntity refEnt = null;
		if (AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(ei)) {
			IAppChooser chooser = new AppAdvancedFind(shell);
			chooser.setEntityInfo(ei);
			chooser.setMultiSelect(false);
			switch(chooser.show()) {
				case 0 :
		    		AppOID[] selected = chooser.getSelectedItems();
		    		IAppEntitySet entitySet = chooser.getResultSet();
		    		if (selected != null && selected.length > 0) {
		    			refEnt = entitySet.open(selected[0]);
		    		}
			}			
		}
		return refEnt;
	}

	/**
	 * fillReferencedEntity
	 * fill the referenced entity for the given attribute
	 * @param shell
	 * @param obj
	 */
	private void fillReferencedEntity(Shell shell, AppCmdLineCriteria obj) {
		IAppDataWindow appDataWin;
		
		appDataWin = AppDataFormManager.get(shell, ei, null);
		
		if (appDataWin != null) {
			boolean result = false;
			
			if (bAggregation && !bEntitySet)
				// aggregation
				result = appDataWin.open((IAppEntity) entity.getValue(attribute), false);
			else if (refEnt != null)
				// predetermined referenced entity
				result = appDataWin.open(refEnt.getID(), false);
			else
				// new referenced entity
				result = appDataWin.openNew();

			if (result) {
				// the opened entity becomes the referenced entity
				refEnt = appDataWin.getEntity();
				
				if (refEnt != null) {
					// fill the referenced entity with the command line criteria
					appDataWin.addOnClosing(cehOnWindowClosing);
					new AppCmdLineFillers(refEnt, obj);
				}
				appDataWin.show();
			} 
			else
				appDataWin.close();
		}
	}

	/**
	 * cehOnWindowClosing
	 * define listener. Get the edited entity and transfer it's changes
	 */
	private Listener cehOnWindowClosing = new Listener() {
		public void handleEvent(Event e) {
			onDataWindowClosing(e);
		}
	};

	/**
	 * onDataWindowClosing
	 * fill reference attribute with referenced entity
	 * @param e
	 */
	private void onDataWindowClosing(Event e) {
		Object data = e.data;
		if (data instanceof IAppDataWindow) {
			try {
				IAppDataWindow appDataWin = (IAppDataWindow) data;

				if (appDataWin.getAllowClosing()) {
					appDataWin.removeOnClosing(cehOnWindowClosing);

					if (appDataWin.isSaved() && appDataWin.getEntity() != null) {
						if (refEnt != null) {		// if there is a refEnt to fill
							if (!bAggregation) {		// reference is only
								entity.setValue(attribute, refEnt);	// attribute
							} 
							else {
								if (bEntitySet) {
									IAppEntitySet refSet = (IAppEntitySet)entity.getValue(attribute);
									refSet.addEntity(refEnt);
								}					
								refEnt.transferChanges();
							}	
						}
					}
				}
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			}
		}
	}
}
