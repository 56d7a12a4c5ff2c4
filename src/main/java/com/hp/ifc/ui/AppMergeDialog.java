/*
 * Compares the attributes of a source entity with those of a target entity, copies into the target
 * the changes that were made only on the source side, and lists each changed or conflicting
 * attribute in a grid. The constructor defines seven recordset fields (icon, attribute name,
 * target value, source value, target-changed flag, source-changed flag, status) and creates the
 * dialog, whose grid gets one column per field. The public merge walks the source selection,
 * expands dependent sub-selections into two-element OID paths, and has the private merge append
 * one row for each relevant attribute. The recordset is then copied into GridRecordSet rows as the
 * grid model, and the active data form may be closed.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.widgets.grid.AbstractColumn;
import com.hp.ifc.ui.widgets.grid.GridTreeViewer;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityCheck;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppMergeDialog extends AppDialog {
	
	private GridTreeViewer listview;
	private final AppRecordset rs = new AppRecordset();
	/**
	 * This is set by any attribute that cannot be merged and is never reset, so it persists across
	 * merge calls on the same dialog and prevents the auto-close.
	 */
	private boolean mergeImpossibleOccurs = false;
	private AppAbstractForm activeForm = null;
	
	private boolean autoCloseDataForm = true;
	
	private AppField[] tableFields = null;

	public AppMergeDialog(Shell shell_, AppAbstractForm activeForm) {
		super(shell_);
		
		this.activeForm = activeForm;
		setOnlyCloseButton();
		setResizable();
		setHelpAvailable(false);
		setShowStatusBar(false);
		setText(281478459490397L);
		setIcon("commands\\Reference");
		// initialize recordset for Merge data
		AppFieldFactory ff = AppFieldFactory.getInstance();
		// The type codes are used as they stand: the fields written with setString use 7 or 8,
		// while the two written with setBoolean use 1, and createDialogArea makes type-1 columns
		// checkable.
		tableFields = new AppField[7];
		tableFields[0] = ff.createField(7, AppUIManager.getLabelText(738983945L), 255);
		tableFields[1] = ff.createField(7, AppUIManager.getLabelText(2464153907L), 255);
		tableFields[2] = ff.createField(8, AppUIManager.getLabelText(281478459490400L), 65535);
		tableFields[3] = ff.createField(8, AppUIManager.getLabelText(281478459490403L), 65535);
		tableFields[4] = ff.createField(1, AppUIManager.getLabelText(281478459490406L), 0);
		tableFields[5] = ff.createField(1, AppUIManager.getLabelText(281478459490409L), 0);
		tableFields[6] = ff.createField(7, AppUIManager.getLabelText(281478459490397L), 255);

		rs.setFields(tableFields);
		rs.open();
		// tableFields must be filled before create, because createDialogArea reads it; create also
		// builds listview, so merge can be called right after construction.
		create();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		
		listview = new GridTreeViewer(comp);
		listview.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		listview.setUseHashlookup(true);
		
		for(int colId = 0; colId < tableFields.length; colId++) {
			final String colName = tableFields[colId].getName();
			AbstractColumn col = new AbstractColumn() {
				
				// The column index is recovered from the header text: an empty header means column
				// 0, which is given empty text below; otherwise the first field with the same name
				// wins, and -1 means no match.
				private int getCurrentColumn() {
					if(getColumnHeaderText().equals(""))
						return 0;
					for(int i = 0; i < tableFields.length; i++) {
						if(getColumnHeaderText().equals(tableFields[i].getName()))
							return i;
					}
					return -1;
				}
				
				public Object getValue(Object obj) {
					int colId = getCurrentColumn();
					if(colId >= 0) {
						GridRecordSet rec = (GridRecordSet)obj;
						return rec.getValue(colId);
					}
					else
						return "";
				}
				
				@Override
				public String getLabel(Object elem) {
					int colId = getCurrentColumn();
					if(colId == 0 || 
						tableFields[colId].getType() == 1) {
						return "";
					}
					else
						return super.getLabel(elem);
				}
				
				@Override
				public Image getImage(Object element) {
					int colId = getCurrentColumn();
					if(colId == 0) {
						GridRecordSet rec = (GridRecordSet)element;
						String name = (String)rec.getValue(0);
						// An empty icon name, used when no entity icon was found, falls back to
						// the default image.
						if(name != null && name.length() > 0)
							return AppUIManager.getImageProvider().getIcon(name);
					}
					return super.getImage(element);
				}
			};
			
			// Column 0 gets an empty header so that getCurrentColumn maps it back to index 0.
			col.setColumnHeaderText(colId != 0 ? colName : "");
			col.setResizable(true);
			if(tableFields[colId].getType() == 1)
				col.setCheckable(true);
			listview.addColumns(col);
		}
		
		return comp;
	}

	public void merge(IAppEntity sourceEntity, IAppEntity targetEntity) {
		AppAttributeSelection sel = sourceEntity.getSelection();
		int len = sel.getSize();
		for(int i = 0; i < len; i++) {
			AppAttributeSelection subSel = sel.getSubSelection(i);
			AppOID oid = sel.getAttributeId(i);
			AppAttributeInfo aInfo = AppObjectModel.getAttributeInfo(oid);
			// A dependent attribute of this system type that has a sub-selection is merged once
			// per sub-attribute as the path {oid, subOID}; every other attribute is merged as a
			// one-element path.
			if(aInfo.isDependent() && aInfo.getSystemType() == 372965377L && subSel != null) {
				int l2 = subSel.getSize();
				for(int j = 0; j < l2; j++) {
					AppOID subOID = subSel.getAttributeId(j);
					merge(sourceEntity, targetEntity, new AppOID[] { oid, subOID} );
				}
			}
			else {
				merge(sourceEntity, targetEntity, new AppOID[] {oid});
			}
		}
		
		// rs is never cleared, so rows from earlier merge calls on this dialog are shown again
		// together with the new ones.
		buildGridRecordSet();
		
		if(autoCloseDataForm) {
			// Only an AppDataForm is closed, and only when no attribute in any merge so far was
			// impossible.
			if(!mergeImpossibleOccurs && activeForm instanceof AppDataForm) {
				activeForm.close();
			}
		}
	}
		
	private void merge(IAppEntity sourceEntity, IAppEntity targetEntity, AppOID[] oids) {
		// The last OID names the compared attribute; in a two-element path the first OID is its
		// parent reference.
		AppAttributeInfo ai = AppObjectModel.getAttributeInfo(oids[oids.length-1]);
		boolean sourceIsVisible = sourceEntity.getProperties().isViewable(oids[oids.length-1]); 
		// Computed attributes, attributes of the excluded system type and attributes not viewable
		// on the source produce no row at all.
		if(!ai.isComputed() && ai.getSystemType() != 372965379L && sourceIsVisible) {
			String attrName = AppDictionary.getInstance().getAttributeText(oids,false);
			String sourceValue = sourceEntity.getValueAsString(oids);
			String targetValue = "";

			boolean innerModifySource = false;
			boolean innerModifyTarget = false;
			boolean wasMerged = false;
			boolean mergeWasImpossible = false;
			String additionalInfo = "";
			
			if(ai.getSystemType() == 372965378L) {
				// step into
				IAppEntity check_entity = 2 == oids.length ? sourceEntity.getValueAsEntity(oids[0].longValue()) : sourceEntity;
				IAppEntitySet entity_set = check_entity.getValueAsSet(oids[oids.length-1].longValue());
				
				// A changed entity set on the source cannot be merged, so its row is marked
				// impossible and shows empty values.
				if(entity_set != null && entity_set.isChanged()) {
					innerModifySource = true;
					mergeWasImpossible = true;
					mergeImpossibleOccurs = true;
					sourceValue = "";
					targetValue = "";
				}
			} 
			else {
				// Values are first read by the first OID; for a two-element path they are replaced
				// below by the referenced entity's values when that entity is an IAppEntity.
				Object oldOriginalSourceValue = sourceEntity.getOriginalValue(oids[0]);
				Object sourceValue_ = sourceEntity.getValue(oids[0]);
				Object targetValue_or = targetEntity.getOriginalValue(oids[0]);
				boolean targetIsReadOnly = targetEntity.getProperties().isReadOnly(oids[0]);
				
				if(2 == oids.length) {
					if(sourceValue_ instanceof IAppEntity) {
						IAppEntity sourceEntityRef = (IAppEntity)sourceValue_;
						oldOriginalSourceValue = sourceEntityRef.getOriginalValue(oids[1]);
						sourceValue_ = sourceEntityRef.getValue(oids[1]);
					}
					if(targetValue_or instanceof IAppEntity) {
						IAppEntity targetEntityRef = (IAppEntity)targetValue_or;
						targetValue_or = targetEntityRef.getOriginalValue(oids[1]);
						targetIsReadOnly = targetEntityRef.getProperties().isReadOnly(oids[1]);
					}
				}
				
				innerModifySource = AppEntityCheck.isChanged(oldOriginalSourceValue, sourceValue_);

				if(oldOriginalSourceValue == null && sourceValue_ instanceof Boolean) {
					if( ! ((Boolean)sourceValue_).booleanValue() ) {
						// special fix for issues with calculation boolean types
						innerModifySource = false;
					}
				}
									
				// The target counts as changed when its original value differs from the source's
				// original value. Example: source original "A", source now "B", target "A" gives a
				// copy; target "C" is a conflict because "B" differs from "C"; target "B" leaves
				// both flagged but records no action.
				innerModifyTarget = AppEntityCheck.isChanged(oldOriginalSourceValue, targetValue_or);
				
				if(oldOriginalSourceValue == null && targetValue_or instanceof Boolean) {
					if( ! ((Boolean)targetValue_or).booleanValue() ) {
						// special fix for issues with calculation boolean types
						innerModifyTarget = false;
					}
				}

				if(innerModifySource) {
					// special case for Precedence and ApplicationID
					if(2 == oids.length && (oids[1].longValue() == 555024389L || oids[1].longValue() == 647823361L)) {

					}
					else {
						if(innerModifyTarget) {
							// check, if source and target values identical
							if(AppEntityCheck.isChanged(sourceValue_, targetValue_or)) {
								// impossible to merge
								mergeWasImpossible = true;
								mergeImpossibleOccurs = true;
							}
						}
						else {
							if(!targetIsReadOnly) {
								// attributes, which modified in source, but not in target,
								// may be updated in target:
								try {
									if(sourceValue_ instanceof IAppEntity) {
										// An entity reference is copied by its ID rather than as
										// the entity object.
										targetEntity.setValue(oids, ((IAppEntity)sourceValue_).getID(), true);
									} else {
										targetEntity.setValue(oids, sourceValue_, true);
									}
									wasMerged = true;
								} catch(Throwable t) {
									mergeWasImpossible = true;
									mergeImpossibleOccurs = true;
									additionalInfo += " : " + t.getMessage();
								}
							} else {
								// read-only attributes cannot be updated, but should be added to grid,
								// because attribute is changed in source.
								mergeWasImpossible = true;
								mergeImpossibleOccurs = true;
							}
						}
					}
				}
				if(innerModifySource || innerModifyTarget || wasMerged || mergeWasImpossible) {
					// The target value shown is the target's original value, not the value just
					// copied into it.
					targetValue = ai.valueToString(AppUIManager.getSession(),targetValue_or);
				}
			}
			
			if(innerModifySource || innerModifyTarget || wasMerged || mergeWasImpossible) {
				// add icon in first table column
				String iconName = "";
				// The icon comes from the attribute's target entity, otherwise from the parent
				// attribute of a two-element path, and otherwise stays empty.
				if(ai.getEntityToInfo() != null && ai.getEntityToInfo().getIconName() != null) {
					iconName = ai.getEntityToInfo().getIconName();
				} else {
					if(oids.length == 2) {
						AppAttributeInfo parentAI = AppObjectModel.getAttributeInfo(oids[0]);
						if(parentAI.getEntityToInfo() != null && parentAI.getEntityToInfo().getIconName() != null)
							iconName = parentAI.getEntityToInfo().getIconName();
					}
				}
				// The status is the merged label, the impossible label, or empty for rows that
				// changed without any action being taken.
				String mergeStatusText = wasMerged ? AppUIManager.getLabelText(281478459490415L) :
										(mergeWasImpossible ? AppUIManager.getLabelText(281478459490412L) : "");
				mergeStatusText += additionalInfo;
	
				// addNew appends a record that the following setters fill; the field order matches
				// the grid columns.
				rs.addNew();
				rs.getField(0).setString(iconName);
				rs.getField(1).setString(attrName);
				rs.getField(2).setString(targetValue);
				rs.getField(3).setString(sourceValue);
				rs.getField(4).setBoolean(innerModifyTarget);
				rs.getField(5).setBoolean(innerModifySource);
				rs.getField(6).setString(mergeStatusText);
			}
		}
	}
	
	private void buildGridRecordSet() {
		// With an empty recordset the grid model is left as it was.
		if(rs.getRecordCount() > 0) {
			
			// build a GridRecordSet from DataRecordSet
			List<GridRecordSet> model = new ArrayList<GridRecordSet>();
			AppField[] f = rs.getFields();
			int len = rs.getRecordCount();
			
			// The cursor is rewound, and each record is copied field by field in field order, so
			// index j in a GridRecordSet matches the column index from getCurrentColumn.
			rs.moveFirst();
			for(int i = 0; i < len; i++) {
				GridRecordSet rec = new GridRecordSet(f.length);
				for(int j = 0; j < f.length; j++) {
					rec.setField(f[j].getValue(), j);
				}
				model.add(rec);
				rs.moveNext();
			}
			
			// set it as model
			listview.setModel(model);
		}
	}

	/**
	 * Sets whether the active data form is closed automatically after a merge without conflicts.
	 * 
	 * @param autoCloseDataForm - the switcher
	 */
	public void setAutoCloseDataForm(boolean autoCloseDataForm) {
		// This is read at the end of merge, so it must be set before merge is called to take
		// effect.
		this.autoCloseDataForm = autoCloseDataForm;
	}	
}
