package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.ViewUtils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppAbstractEntitySet;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Field listing a child entity set in which each row links to another entity through the reference
 * attribute. Add, modify, relate and drop all work through that reference rather than on the child
 * rows directly.
 */
public class AppMultipleRelationField extends AppParentChildRelationField {
	
	private AppOID referenceAttribute;
	
	private IAppViewInfo oViewInfo;
	
	private AppAdvancedFind oAdvancedFind;
	
	/**
	 * Listener which will update display when sub-entity changes.
	 */
	Listener rowSavListener =
	new Listener() {
		/**
		* This method conforms to the handleEvent(Event) method signature of the
		* SWT Listener interface. This listener eavesdrops on FormEvents and
		* updates a single record within the underlying dataset when a record has
		* changed.
		* @param evt Command from the user interface
		*/
		public void handleEvent(Event evt) {
			rowSaving((FormEvent) evt);
		}
	};
	
	/**
	* Responds to row adding when the add row form is closing.
	* If the form allows closing then remove all listeners on the form.
	* Also set necessary settings on the form. 
	*/
	private final Listener addRowFormClosing = new Listener() {
		public void handleEvent(Event evt) {
			addRowFormClosing(evt);
		}
	};
	
	public static final String REVISION = "$Revision: 22 $";
	
	/**
	 * Construct new AppMultipleRelationField (calls superclass constructor)
	 * @param oSession Session reference
	 * @param parent Parent SWT component
	 * @param iStyle swt component style
	 */
	public AppMultipleRelationField(AppSession oSession, Composite parent, int iStyle) {
		super(oSession, parent, iStyle);
		// The grid's default double-click is turned off, and a double-click opens the referenced
		// entity through onModifyRow instead.
		grid.setDoubleClick(false);
		grid.addDoubleClick(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent e) {
				onModifyRow();
			}
		});
		grid.setShowContextMenu(false);
		setButtonVisible(true,true,true,false,true,false,false);
	}
	
	/**
	 * From an attribute of the parent return the attribute selection of the child.
	 * @param oAttrInfo attribute info of parent
	 * @return AppAttributeSelection of child
	 */
	public AppAttributeSelection getSubSelection(AppAttributeInfo oAttrInfo) {
		// The view is built only once. Later calls ignore oAttrInfo and return the selection of
		// the cached view, which setViewInfo can also replace.
		if (oViewInfo == null) { // only create once
			AppOID referenceAttribute = getReferenceAttribute();
			AppEntityInfo subEntityInfo = AppObjectModel.getAttributeInfo(referenceAttribute).getEntityToInfo();
			AppOID guid = oAttrInfo.getEntityToInfo().getID();
			oViewInfo = new AppTableViewInfo(guid, oAttrInfo.getID(), AppUIManager.getSession().getRoleInfo());
			IAppViewInfo viewInfo = AppUIManager.getDataViewManager().getDefaultView(subEntityInfo);
			AppFieldInfo[] fields = viewInfo.getFields();
			// If the default view has no fields, the new view keeps the fields it was constructed
			// with.
			if (fields != null) {
				List list = new ArrayList();
				for (int i = 0; i < fields.length; i++) {
					AppOID[] attrOids = fields[i].getAttribute();
					// Each default-view column is prefixed with the reference attribute so it is
					// read through the related entity. For example, a field on attributes [A, B]
					// becomes [ref, A, B], which is one element longer.
					AppOID[] attrSelection = new AppOID[attrOids.length + 1];
					attrSelection[0] = referenceAttribute;
					for (int j = 0; j < attrOids.length; j++) {
						attrSelection[j + 1] = attrOids[j];
					}
					list.add(new AppFieldInfo(attrSelection));
				}
				AppFieldInfo[] fieldInfoArray = (AppFieldInfo[]) list.toArray(new AppFieldInfo[list.size()]);
				oViewInfo.setFields(fieldInfoArray);
			}
		}
		return oViewInfo.toAttributeSelection();
	}
	
	/**
	 * Register the reference attribute that links the child to the parent.
	 * @param oObject Value of field (IAppEntitySet)
	 * @see com.hp.ifc.ui.fld.AppField#setValue(Object)
	 */
	public void setValue(Object oObject) {
		// Detach from the previous set first so it no longer notifies this field after it is
		// replaced.
		if (oEntitySet != null) {
			oEntitySet.removeEntitySetListener(this);
		}
		if (oObject instanceof IAppEntitySet) {
			oEntitySet = (IAppEntitySet) oObject;
			if (oEntitySet != null) {
				oEntitySet.addEntitySetListener(this);
				// The view must exist before it is handed to the grid below.
				if (oViewInfo == null) {
					AppAttributeInfo oAttrInfo = getAttributeInfo();
					getSubSelection(oAttrInfo);
				}
				grid.setViewInfo(oViewInfo);
			}
			setChanged(false);
			grid.setEntitySet(oEntitySet);
			updatePreview();
		} else {
			super.setValue(null);
		}
		// Caches the reference so later getReferenceAttribute calls skip the attribute scan.
		referenceAttribute = getReferenceAttribute();
		
		enableButtons();
	}
	
	/**
	 * Return value of contained field
	 * @return IappEntitySet
	 * @see com.hp.ifc.ui.fld.AppField#getValue()
	 */
	public Object getValue() {
		return oEntitySet;
	}
	
	/**
	 * Get the reference of the child that relates to the field parent.
	 */
	private AppOID getReferenceAttribute() {
		// Returns the cached reference when there is one. Otherwise it scans the attributes of the
		// entity this field points to and returns the first one of the matching system type, or
		// null. Only setValue stores the result, so until then every call repeats the scan.
		AppOID oReferenceAttribute = referenceAttribute;
		if (oReferenceAttribute == null) {
			AppAttributeInfo oInfo = getAttributeInfo();
			if (oInfo != null) {
				AppEntityInfo oParentEntity = oInfo.getEntityToInfo();
				AppOID hierarchicalAttribute = oInfo.getRelationToParent();
				AppAttributeInfo[] attributes = oParentEntity.getAttributes();
				for (int i = 0; i < attributes.length; i++) {
					// The relation back to the parent is skipped, so it is never chosen as the
					// reference.
					if (attributes[i].getID().equals(hierarchicalAttribute) == false) {
						if (attributes[i].getID().longValue() != 25) // acl
						{
							if (attributes[i].getID().longValue() != 28) // attribute timestamp
							{
								if (attributes[i].getSystemType() == 372965377)
								{
									oReferenceAttribute = attributes[i].getID();
									return oReferenceAttribute;
								}
							}
						}
					}
				}
			}
		}
		return oReferenceAttribute;
	}
	
	/**
	 * Find and return the IAppEntitySetControl for the specified entity info.
	 * @param oEntityInfo - entity info to match with related entity form
	 */
	private IAppEntitySetControl getEntitySetControl(AppEntityInfo oEntityInfo) {
		IAppEntitySetControl entitySetControl = null;
		// A control is returned only when the owning form is an AppDataForm whose data entity is
		// of the given entity type. Otherwise the result is null and the caller opens the window
		// without a control.
		Window parent = getForm();
		if (parent instanceof AppDataForm) {
			AppDataForm parentForm = (AppDataForm) parent;
			if (parentForm.getDataEntity() != null) {
				if (parentForm.getDataEntity().getEntitySetControl() != null) {
					if (parentForm.getDataEntity().getEntityInfo().getID().longValue() == oEntityInfo.getID().longValue()) {
						entitySetControl = parentForm.getDataEntity().getEntitySetControl();
					}
				}
			}
		}
		return entitySetControl;
	}
	
	
	/**
	* Respond to an interactive row add.
	* Creates  new instance of the related entity, places it in the
	* entity set using the reference , and show a data window for data
	* entry. Adds listeners on the form as necessary to perform
	* insert and/or cancel operations when form is closing.
	*/
	protected void onAddRow() {
		Cursor curCursor = getCursor();
		AppCursor.openWaitCursor(this);

		AppEntityInfo oEntityInfo = AppObjectModel.getAttributeInfo(getReferenceAttribute()).getEntityToInfo();
		//Creating new form
		IAppDataWindow form = AppUIManager.createDataWindow(getShell(), oEntityInfo);
		if (form != null) {
			// don't transfer changes until user hits save
			form.setOnlyTransferChangesWhenSave(true);
			try {
				// addNew places a new row in the set before the form opens. If openNew declines,
				// the form is closed without any listeners attached.
				if (form.openNew(oEntitySet.addNew(oEntitySet.getAttributeSelection()), getReferenceAttribute())) {
					//add row saving listener to handle forms Save events
					form.addOnFormEvent(rowSavListener);
					//add form closing listener to handle forms Closing event
					form.addOnClosing(addRowFormClosing);
					//Show a data form
					form.show();
				} else {
					form.close();
				}
			} catch (Throwable t) {
				// The error is shown but not rethrown, so the cursor is still restored and the
				// buttons refreshed.
				AppMessageBox.showError(t);
			}
		}
		setCursor(curCursor);
		enableButtons();
	}
	
	/**
	* Responds to row adding when the add row form is closing.
	* @see AppField#onAddRow()
	* @param evt Command from the user interface
	*/
	protected void addRowFormClosing(Event evt) {
		Object data = evt.data;
		if (data instanceof IAppDataWindow) {
			IAppDataWindow form = (IAppDataWindow) data;
			// Listeners are removed only when the form really closes. A vetoed close keeps them,
			// so later saves still reach rowSaving.
			if (form.getAllowClosing()) {
				/*
				 * The form is closing so remove all from the form, including
				* the form listeners.
				*/
				form.removeOnClosing(addRowFormClosing);
				form.removeOnFormEvent(rowSavListener);
				// fire events when they occur
				form.setOnlyTransferChangesWhenSave(false);
			}
		}
	}
	/**
	 * Called when a form is saving.
	 * When a form is saving, the underlying entity set
	 * row is updated with field changes. This method
	 * ensures that the data in the form is reflected
	 * in the dataset.
	 * @param evt Command from the user interface
	 */
	protected void rowSaving(FormEvent evt) {
		IAppDataWindow form = evt.form;
			if (evt.type == 11) {
				AppEntityEvent entEvt = (AppEntityEvent)evt.data;
				if (entEvt.reason == 2) {
					if (entEvt.progress == 0) {
						if (form instanceof IAppDataWindow) {
							IAppEntity oChild = null;
							AppOID referenceAttribute = getReferenceAttribute();
							oChild = form.getEntity();
							// An unchanged child is skipped, so saving an unedited form leaves the
							// parent row alone.
							if (oChild!=null && oChild.isChanged()){
								AppEntity oParent = (AppEntity)oChild.getParent();
								// The order matters: the parent gets the child as its reference,
								// the child's edit is saved, and only then does the parent
								// transfer its changes into the set.
								oParent.setValue(referenceAttribute, oChild);
								oChild.saveEdit();
								oParent.transferChanges();
							}
						}
					}
				}
				if (entEvt.reason == 4) {
					if (form instanceof IAppDataWindow) {
						AppEntity oParent = (AppEntity)form.getEntity().getParent();
						oParent.cancelEdit();
					}
				}
			}
	}
	protected void rowModifying(FormEvent evt) {
		IAppDataWindow form = evt.form;
			if (evt.type == 11) {
				AppEntityEvent entEvt = (AppEntityEvent)evt.data;
				if (entEvt.reason == 2) {
					if (entEvt.progress == 100) {
						if (form instanceof IAppDataWindow) {
							AppEntity oParent = null;
							AppOID ref = getReferenceAttribute();
							IAppEntity oChild = form.getEntity();
							if (oChild!=null && oChild.getParent() instanceof AppEntity && grid.getEntitySet()!=null && grid.getEntitySet() instanceof AppAbstractEntitySet) {
								oParent = (AppEntity)oChild.getParent();
							}
						}
					}
				}
				if (entEvt.reason == 4) {
					if (form instanceof IAppDataWindow) {
						IAppEntity oChild = form.getEntity();
						if (oChild.getParent() instanceof IAppEntity) {
							IAppEntity oParent = (IAppEntity)oChild.getParent();
							oParent.cancelEdit();
						}
					}
				}
			}
	}
	/**
	 * Displays a form disconnected from the database but
	 * editable by the user. The user can then save or cancel
	 * the changes made. This works for related and relating entities.
	 * Cancel functionality is added to the new form created here.
	 * @see AppField#onModifyRow()
	 */
	protected void onModifyRow() {
		Cursor curCursor = getCursor();
		String entityName = null;
		
		try {
			AppCursor.openWaitCursor(this);
			AppOID[] selectedFormIDs = grid.getItems(2);
			AppOID ref = getReferenceAttribute();
			AppAttributeInfo attr = AppObjectModel.getAttributeInfo(ref);
			AppEntityInfo oEntityInfo = attr.getEntityToInfo();
			if (oEntityInfo != null) {
				entityName = oEntityInfo.getText();
			}
			// Permission is checked for the whole selection at once. If it is refused, no window
			// opens.
			boolean allow = ViewUtils.getAllowOpenItems(selectedFormIDs, oEntityInfo);
			if (allow) {
				for (int i = 0; i < selectedFormIDs.length; i++) {
					// One data window is opened for each selected row.
					IAppDataWindow appDataWindow = AppUIManager.createDataWindow(getShell(), oEntityInfo);
					if (appDataWindow != null) {
						IAppEntity oChild = oEntitySet.open(selectedFormIDs[i]);
						// The window shows the entity the child references, not the child row
						// itself.
						AppOID firstOID = oChild.getSubOID(ref.longValue());
						
						appDataWindow.addOnFormEvent(new Listener() {
							public void handleEvent(Event evt) {
								rowModifying((FormEvent) evt);
							}
						});
						// find using entity set listener and pass that down if it can be found
						IAppEntitySetControl entitySetControl = getEntitySetControl(oEntityInfo);
						oChild.getSession().getEntityHome(oEntityInfo.getID()).open(firstOID, new AppAttributeSelection());
						// A window that is already visible is only restored from minimized, not
						// opened again.
						if (appDataWindow.getVisible()) {
							if (appDataWindow instanceof Dialog) {
								org.eclipse.swt.widgets.Shell shell = ((Dialog) appDataWindow).getShell();
								shell.setMinimized(false);
							}
						} else {
							boolean dataWindowOpened = 0 == 1;
							if (entitySetControl != null) {
								// When the owning form offers an entity-set control for this
								// entity type, the window is opened with it.
								dataWindowOpened = appDataWindow.open(entitySetControl, getReadonly(), firstOID);
							} else {
								dataWindowOpened = appDataWindow.open(firstOID, getReadonly());
							}
							if (dataWindowOpened) {
								appDataWindow.show();
							} else {
								appDataWindow.close();
							}
						}
					}
				}
			}
			enableButtons();
		} catch (Throwable t) {
			// The error carries the entity name only if it was resolved before the failure.
			AppMessageBox.showError(entityName,t);
		} finally {
			setCursor(curCursor);
		}
	}
	
	/**
	 * Open the AdvancedFind dialog box. Do a multiselect find and then
	 * relate the end results to the parent entity set's primary entity.
	 * @see AppField#onRelateRow()
	 */
	protected void onRelateRow() {
		// A read-only field ignores relate requests.
		if (getReadonly() == false) {
			Cursor curCursor = getCursor();
			try {
				AppCursor.openWaitCursor(this);
				enableButtons();
				oAdvancedFind = new AppAdvancedFind(getShell());
				AppOID ref = getReferenceAttribute();
				AppAttributeInfo attr = AppObjectModel.getAttributeInfo(ref);
				AppEntityInfo oEntityInfo = attr.getEntityToInfo();
				oAdvancedFind.setEntityInfo(oEntityInfo);
				AppWhere oWhere = new AppWhere(3, 1);
				AppCriterium oCriterium = new AppCriterium(oEntitySet.getEntityInfo().getPrimaryKeyID().longValue(), oEntitySet.getParent().getID());
				oCriterium.setNegator(true);
				oWhere.putValue(1, oCriterium);
				/*
				 * Newly added entities have yet to be present in the underlying database,
				 * therefore, the Advanced Find call will not exclude these entities. In order
				 * to exclude the same, we need to filter them out explicitly.
				 */
				boolean remove = false;
				AppOID relatedOIDs[] = oEntitySet.getIdList();
				if (relatedOIDs != null && relatedOIDs.length > 0) {
					AppOID[] alreadyRelated = getTheRelatedOIDs();
					// If the query gave nothing, the reference is read from each set entity in
					// turn. Every entity is opened, so the cost grows with the size of the set.
					if (alreadyRelated == null || alreadyRelated.length <= 0) {
						// fall back to reading the reference of each entity in the set
						alreadyRelated = new AppOID[relatedOIDs.length];
						for (int i = 0; i < relatedOIDs.length; i++) {
							IAppEntity newEntity = oEntitySet.open(relatedOIDs[i]);
							alreadyRelated[i] = newEntity.getSubOID(ref.longValue());
							// List restrictions are taken from the first opened entity only. The
							// flag also skips the throwaway-entity block below.
							if (!remove) {
								newEntity.getListWhere(ref, oWhere);
								remove = true;
							}
						}
					}
					// allow only the unrelated entities to be displayed in related form
					// length depends on max criterium.
					AppOID[] oid = null;
					// It can also include entities contained in the oEntitySet
					// that is scheduled for adding.
					boolean notDone = true;
					for (int chunkIndex = 0; notDone == true; chunkIndex++) {
						// getChunk returns null past the last chunk, which ends the loop.
						oid = AppCriterium.getChunk(alreadyRelated, chunkIndex);
						if (oid != null) {
							AppCriterium oDisjunction = new AppCriterium(oEntityInfo.getPrimaryKeyID().longValue(), oid);
							oDisjunction.setNegator(true);
							oWhere.putValue(1, oDisjunction);
						} else {
							notDone = false;
						}
					}
				}
		/*
		 * If the entity set has not yet been saved to the database, it
		 * is possible that some of the related entities within it may
		 * be a 'Newly added' entity. Such entities do not have an
		 * OID associated with them until they are saved in the database.
		 * Thus, the exclusion criterium must be present to filter
		 * them out.
		 */
			if(!remove) {
					// When no set entity supplied the restrictions, a temporary parent holding a
					// ghost child is built only to collect them. It is then cancelled, so nothing
					// is added to the set.
					IAppEntity parentEntity =
					AppUIManager.getSession().getEntityHome(
					oEntitySet.getEntity()).openNew(
					oEntitySet.getAttributeSelection()
				);
				IAppEntity newChild =
				AppUIManager.getSession().getEntityHome(
					oEntityInfo.getID()
				).getGhostEntity();
				parentEntity.setValue(ref, newChild);
				parentEntity.getListWhere(ref, oWhere);
				parentEntity.cancelEdit();
			}
			if (oEntitySet.getParent() != null) {
				if(getAttributeInfo()!=null)
				oEntitySet.getParent().getListWhere(getAttributeInfo().getID(), oWhere);
			}
			//executes advanced find
			oAdvancedFind.setWhere(oWhere);
			oAdvancedFind.setMultiSelect(true);
			int result = oAdvancedFind.show();
			// The selection is related only when the dialog returns 0.
			if (result == 0) {
				AppOID[] selectedIDs = oAdvancedFind.getSelectedItems();
				if (selectedIDs != null) {
					// Called once for the whole selection, before any entity is added.
					checkSpecialSetBeforeAddEntity(selectedIDs);
					for (int selectedIDIndex = 0; selectedIDIndex < selectedIDs.length; selectedIDIndex++) {
						relateNewEntity(selectedIDs[selectedIDIndex]);
					}
					// The grid is sorted once, after all additions.
					grid.refreshSort();
				}
			}
			// release oAdvancedFind if forms are not cached
			if (!AppConsole.getFormCache())
				oAdvancedFind = null;
				enableButtons();
			} catch (Throwable t) {
				AppMessageBox.showError(getLabelText(),t);
			} finally {
				setCursor(curCursor);
			}
		}
	}
	
	// retrieves the OIDs referenced by the entities of the entity set, including added ones
	private AppOID[] getTheRelatedOIDs() {
		AppEntityInfo entityInfo = oEntitySet.getEntityInfo();
		AppEntityHome home = oEntitySet.getHome();
		AppAttributeSelection attributeSelection = new AppAttributeSelection();
		AppOID[] relatedOIDs= null;
		// Added records are not yet stored, so the query cannot return them. Their references are
		// read from the opened entities after the query.
		AppOID[]appendOIDs=oEntitySet.getAddedRecords();
		try{
			AppOID entityID=entityInfo.getID();
			if(entityID!=null && entityID.longValue()== 281478576734243L || entityID.longValue()== 281478574440477L){
				attributeSelection.putValue(getReferenceAttribute());
			}
		}catch(Exception e){
			//do nothing.
		}
		/*
		 * If the oEntitySet's related entity has one or more relating entities, then their related
		 * entities are also selected. This is necessary to prevent any deferred retrieval
		 * in this case and to avoid mnry to mnry duplication.
		 */
		AppAttributeInfo[]relatingEntities = entityInfo.isRelatingEntity();
		if(relatingEntities!=null && relatingEntities.length>0){
			for(int i=0;i<relatingEntities.length;i++){
				attributeSelection.putValue(relatingEntities[i].getID());
			}
		}
		AppOID referenceAttribute = getReferenceAttribute();
		AppWhere whereClause = new AppWhere();
		AppOID[] idList = oEntitySet.getIdList();
		boolean notDone = true;
		for(int chunkIndex=0;notDone==true;chunkIndex++){
			AppOID[]oids=AppCriterium.getChunk(idList,chunkIndex);
			if(oids!=null){
				AppCriterium where = new AppCriterium(entityInfo.getPrimaryKeyID().longValue(), oids);
				whereClause.putValue(2, where);
			} else notDone=false;
		}
		
		IAppEntitySet entitySet = home.find(attributeSelection, whereClause);
		// If the query's selection lacks the reference attribute, null is returned and the caller
		// falls back to opening entities.
		int reference = entitySet.getAttributeSelection().getPlace(referenceAttribute);
		if (reference < 0) return relatedOIDs;
		AppRecordset recordset = entitySet.getRecordset();
		recordset.moveFirst();
		// The array holds the found rows followed by the added ones. For example, 3 rows found
		// plus 2 added gives 5 slots.
		relatedOIDs=new AppOID[entitySet.getEntityCount()+appendOIDs.length];
		int index=0;
		while (!recordset.getEOF()) {
			Object value = recordset.getValue(reference);
			// Reference values may come from the recordset as Double or Long. Both are converted
			// to an AppOID.
			if (value instanceof Double) {
				Double id = (Double)value;
				relatedOIDs[index++]= new AppOID(id.longValue());
			} else if (value instanceof Long) {
				Long id = (Long)value;
				relatedOIDs[index++]= new AppOID(id.longValue());
			}
			recordset.moveNext();
		}
		for(int i=0;i<appendOIDs.length;i++){
			AppOID childID=appendOIDs[i];
			IAppEntity parentEntity =oEntitySet.open(childID);
			relatedOIDs[index++]=parentEntity.getSubOID(referenceAttribute.longValue());
		}
		return relatedOIDs;
	}
	
	// hook for special set handling before entities are added
	private void checkSpecialSetBeforeAddEntity(AppOID[] selectedIDs) throws Throwable{
	}
	
	/**
	 * Adds a new child row whose reference points at selectedID. If adding fails, the row is
	 * deleted again if it reached the set, so no half-built row stays.
	 */
	private void relateNewEntity(AppOID selectedID) {
		IAppEntity parentEntity =
			AppUIManager.getSession().getEntityHome(
				oEntitySet.getEntity()).openNew(
				oEntitySet.getAttributeSelection()
			);
		try {
			parentEntity.setValue(getReferenceAttribute(), selectedID);
			oEntitySet.addEntity(parentEntity);

		} catch (Throwable t) {
			AppMessageBox.showError(t);
			if (oEntitySet.containsOID(parentEntity.getID())) {
				oEntitySet.deleteEntity(parentEntity.getID());
			}
		}
	}
	
	/**
	 * Remove selected row from grid.
	 * This method is disabled for this field.
	 * @see #enableButtons()
	 */
	protected void onRemoveRow() {
	}
	
	/**
	 * Removes selected row from grid.
	 * And marks the entity set control as being changed.
	 * @see AppField#onUnrelateRow()
	 */
	protected void onUnrelateRow() {
		ViewUtils.removeItems(grid, 2, false);
	}
	
	/**
	 * Sets enabled status and text of all buttons.
	 * @see AppField#enableButtons()
	 */
	protected void enableButtons() {
		IAppEntitySet oEntitySet = (IAppEntitySet) getValue();
		if (oEntitySet != null) {
			// enable/disable buttons according to entity set is not null
			int isSelected = 0;
			int numRecords = 0;
			boolean modifyAllowed = false;
			boolean deleteAllowed = false;
			boolean roReadonly = getReadonly();
			AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(getReferenceAttribute());
			AppEntityInfo entityInfo = null;
			entityInfo = attrInfo.getEntityToInfo();
			AppEntityHome home = AppUIManager.getSession().getEntityHome(entityInfo.getID());
			boolean roInserting = home.insertAllowed();
			boolean roViewing = home.viewAllowed();
			setEnabledNew(roInserting && !roReadonly);
			// isSelected means the set is not empty. The grid selection only decides whether role
			// permissions are looked up.
			numRecords = oEntitySet.getIdList().length;
			isSelected = numRecords > 0 ? 1 : 0;
			try {
				AppOID selectedID = grid.getSelectedID();
				if (selectedID != null) {
					AppRoleInfo roleInfo = AppUIManager.getSession().getRoleInfo();
					modifyAllowed = roleInfo.modifyAllowed(entityInfo);
					deleteAllowed = roleInfo.deleteAllowed(entityInfo);
				}
			} catch (Throwable t) {
			}
			setEnabledRemove(isSelected != 0 && !roReadonly && deleteAllowed && roViewing);
			setEnabledModify(isSelected != 0 && roViewing && getEnabled());
			setEnabledUnrelate(isSelected != 0 && !roReadonly && getEnabled());
			setEnabledRelate(!roReadonly && getEnabled());
			// The modify text switches only when the field is editable and the role allows
			// modifying.
			setTextModify(!roReadonly && modifyAllowed ? 2245 : 2244, true);
			cbPreview.setEnabled(isSelected != 0 && roViewing);
		} else {
			super.enableButtons();
		}
	}
	
	/**
	 * Checks to see that the data being dragged onto a multiple relation
	 * field is of the related entity type.
	 *
	 * @param event Drop event carrying the dragged data
	 * @return the dragged data if its type matches, otherwise null
	 */
	protected AppDataObject checkForDrag(DropTargetEvent event) {
		AppDataObject result = (AppDataObject)event.data;
		if (result  != null) {
			IAppEntitySet entitySet = result.getEntitySet();
			AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(getReferenceAttribute());
			AppEntityInfo entityInfo = null;
			entityInfo = attrInfo.getEntityToInfo();
		  	// A drop is accepted only when this field has entity info and the dragged set holds
		  	// the entity type the reference points to.
		  	if (entitySet != null && this.getEntityInfo() != null && entitySet.getEntityInfo().getID().equals(entityInfo.getID())) {
				return result;
		    }
		}
		return null;
	}
	
	/**
	 * Performs the action when a drop target has an object dropped on it.
	 *
	 * The OIDs of the dragged object are found and retrieved. Then it adds the objects to the entity set.
	 *
	 * @param result		The data object being dropped
	 */
	protected void onFieldDragDrop(AppDataObject result) {
		try {
			AppCursor.openWaitCursor(this);
			if (result != null) {
				AppOID[] appOIDs = result.getIDs();
				// Add each of the oids to the set as an entity
				for (int index = 0; index < appOIDs.length; index++) {
					relateNewEntity(appOIDs[index]);
				}
				grid.refreshSort();
			}
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		} finally {
			// The wait cursor is closed even when relating fails.
			AppCursor.closeWaitCursor(this);
		}
	}
	
	 /**
	  * Setting a view here stops getSubSelection from building its own.
	  */
	 protected void setViewInfo( IAppViewInfo info ) {
		 oViewInfo = info;
	 }
}
