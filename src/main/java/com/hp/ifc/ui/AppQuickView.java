/*
 * Shows one shared SWT tooltip that describes an entity. The showEntity overloads work out a
 * screen point and pass it to the five-argument version. That version builds the message with
 * loadData, disposes any tooltip still open and opens a new one. loadData takes attribute values
 * either from the in-memory entity or from a fresh open through the entity home by ID or oid. It
 * then drops attributes the session role may not view and translates the names, and formatData
 * joins the results into "name: value" lines. The static tip field is the state every call shares.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

public final class AppQuickView {

	/**
	 * Holds the tooltip currently shown; each showEntity call disposes it and replaces it, so at
	 * most one is open at a time.
	 */
	private static ToolTip tip;
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static final String REVISION = "$Revision: 41 $";

	public static void showEntity(Control control, AppEntityInfo entityInfo, IAppEntity entity, AppOID oid) {
		Point location = control.toDisplay(control.getLocation());
		// Moves the anchor from the control's top-left corner, in display coordinates, right by
		// half the control's width and down by half the height of a line of text.
		location.x = location.x + control.getSize().x/2;
		location.y = location.y + SWTUtils.getTextSize(control, "ABC").y/2;
		
		showEntity(control.getShell(), entityInfo, entity, oid, location);
	}
	public static void showEntity(Shell shell, AppEntityInfo entityInfo, IAppEntity entity, AppOID oid) {
		showEntity(shell, entityInfo, entity, oid, null);
	}
	public static void showEntity(Shell shell, AppEntityInfo entityInfo, IAppEntity entity, AppOID oid, Point location) {
		// With no point given, the tooltip is anchored at the shell's own location.
		if (location == null) location = shell.getLocation();
		
		String message = loadData(entityInfo, entity, oid);

		if (tip != null && !tip.isDisposed()) {
			tip.setVisible(false);
			tip.dispose();
		}
		
		// A true user resource property gives a balloon with an information icon; otherwise a
		// plain tooltip with the same icon is used.
		int style  = AppUIManager.getUserResources().getProperty("QuickView.BalloonStyle", true) 
			? SWT.BALLOON | SWT.ICON_INFORMATION
			: SWT.ICON_INFORMATION;

		tip = new ToolTip(shell, style);

		tip.setLocation(location);
		
		// A title is set only when an entity is present and the entity info names a default
		// attribute; otherwise the tooltip has no title.
		if(entity != null && entityInfo.getDefaultShowAttributeID() != null) {
			tip.setText(entity.getValueAsString(entityInfo.getDefaultShowAttributeID()));	
		}
		
		tip.setMessage(message);

		tip.setVisible(true);
	}
	
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * load the quick view attributes and return the formatted text
	 */
	public final static String loadData(AppEntityInfo info, IAppEntity entity, AppOID oid) {
		// the quick view selection
		AppAttributeSelection sel = info.getQuickViewSelection();

		// if the source is available
		IAppEntity source = null;
		// If no source is found, names stay empty and values stay null, so formatData returns an
		// empty message without reading values.
		String[] attrNames = new String[0];
		String[] attrVals = null;
		if (entity != null && entity.getID() != null) {
			if (entity.isNew()) {
				source = entity;
				// since this object is not persistent -- the data has to be already in memory
				AppAttributeSelection newSel = new AppAttributeSelection();
				for (int cntAtt = 0; cntAtt < sel.getSize(); cntAtt++) {
					// Attributes that carry a sub-selection are left out, so only the entity's own
					// attribute values are read.
					if (!sel.containsSubSelection(cntAtt)) {
						newSel.putValue(sel.getAttributeId(cntAtt));
					}
				}
				
				// reassign
				sel = newSel;
			}
			else {
				sel = sel.condense();

				// if the entity already holds the selection -- use it directly
				if (entity.getSelection().hasSubSet(sel)) {
					source = entity;
				}
				else {
					source = AppUIManager.getEntityHome(info.getID()).open(entity.getID(), (AppAttributeSelection) sel.clone());
				}
			}
		}
		// search using the oid and at least these attributes
		else if (oid != null) {
			sel = sel.condense();
			source = AppUIManager.getEntityHome(info.getID()).open(oid, (AppAttributeSelection) sel.clone());
		}
		
		if (source != null) {
			// filter this selection so that the client only shows data that it has
			// permission to view
			for (int cntAtt = 0; cntAtt < sel.getSize(); cntAtt++) {
				if (!AppUIManager.getSession().getRoleInfo().viewAllowed(info, AppObjectModel.getAttributeInfo(sel.getAttributeId(cntAtt)))) {
					// get rid of it
					sel.delete(cntAtt);
				}
			}
			
			// Values are stored by position, so row i of this array must line up with translated
			// name i; a null row leaves that value null, which prints as empty.
			AppOID[][] allAtts = sel.getAttribsSet();
			// the literals
			attrNames = AppUIManager.getSession().getDictionary().translateAttributeSelection(sel);
			// copy over
			attrVals = new String[attrNames.length];
			
			for (int cntAtt = 0; cntAtt < allAtts.length; cntAtt++) {
				if (allAtts[cntAtt] != null) {
					attrVals[cntAtt] = source.getValueAsString(allAtts[cntAtt]);
				}
			}
		}

		return formatData(attrNames, attrVals);
	}//loadData 

	/**
	 * Values must have at least as many entries as names; for example, names {"Name","Status"}
	 * with values {"Pump", null} give "Name: Pump", a line separator, then "Status: ".
	 */
	private static String formatData(String[] names, Object[] values) {
		StringBuilder master = new StringBuilder();
		
		for (int x = 0; x < names.length; x++) {
			if (x > 0) master.append(LINE_SEPARATOR);
			Object o = values[x];
			master.append(names[x]).append(": ").append(o == null ? "" : o.toString());
		}
		
		return master.toString();
	}
}
