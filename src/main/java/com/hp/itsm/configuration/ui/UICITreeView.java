/*
 * Shows the entities of a view as a tree in which each node's linked items appear as child nodes,
 * loaded lazily. load finds the root records, then buildMultipleParentRelation makes one node per
 * record and calls queryNode on each. queryNode runs two lookups keyed by the node's ID and
 * attaches one blank child per result. fillAddedNodes then loads display fields for all new
 * children in one batch. The static fields vQueriedNodes, mAddedNodes and bAfterSelect are shared
 * by every instance. Selecting a node repeats the query-then-label cycle below it, and dragging a
 * node onto another rewrites its stored parent link.
 */
package com.hp.itsm.configuration.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTreeView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.ViewUtils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntitySet;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Composite;

public class UICITreeView extends AppTreeView {

	/**
	 * Icon names returned by getIconName; the relation icon is given to children found by the
	 * second lookup in queryNode.
	 */
	private static String sIconNonUniqueCI = "NotUnique";
	private static String sIconUniqueCI = "Unique";
	private static String sIconRelation = "Relation";
	/**
	 * Set false while load and onTreeDragDrop rebuild the tree, so the selection events they fire
	 * do not start queries; restored in their finally blocks.
	 */
	private static boolean bAfterSelect = true;
	/**
	 * Nodes queryNode has already expanded, so a node is not queried twice; cleared when
	 * buildMultipleParentRelation rebuilds the tree.
	 */
	private static List<TreeViewModelElement>         vQueriedNodes = new ArrayList<TreeViewModelElement>();
	/**
	 * Children created by queryNode that still need display text, keyed by ID; the value is a list
	 * because the same ID can sit under several parents, and each copy must be labelled.
	 */
	private static Map<AppOID, List<TreeViewModelElement>> mAddedNodes = new HashMap<AppOID, List<TreeViewModelElement>>();

	public UICITreeView(Composite c) {
		super(c);
		// Each selection change expands the selected node through afterSelect.
		addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				afterSelect();			
			}
		});
	}

	/**
	 * Queries the selected node at depth 0, labels the nodes that created, then refreshes only
	 * that node's subtree rather than the whole viewer.
	 */
	private void afterSelect() {
		if (bAfterSelect){
			TreeViewModelElement node = getSelectedElement();
			queryNode(node, 0);
			fillAddedNodes();
			treeviewer.refresh(node);
		}
	}
	
	private void fillAddedNodes() {
		// The keys are copied into an array so they can form one filter and all pending nodes load
		// in a single request.
		AppOID[] ids = new AppOID[mAddedNodes.size()];
		int count = 0;
		Set<AppOID> keys = mAddedNodes.keySet();
		Iterator<AppOID> iter = keys.iterator();
		while(iter.hasNext()){
			ids[count++] = iter.next();
		}
		AppWhere where = new AppWhere(21L, ids);
		AppEntityInfo eInfo = getViewInfo().getEntityInfo();
		// Uses the same selection as the main view, so field positions match those getShowCurrent
		// and getIconName expect.
		AppRecordset rs = AppUIManager.getSession().getEntityHome(eInfo.getID()).load(getSelection(), where);
		AppOID[] oids = getSelection().getAttributesArray();
		// Positions of the key, default display attribute and the 796000273 flag within the
		// selection; the flag index may be -1, which getIconName handles.
		int pkIndex = getIndexForAttribute(oids, eInfo.getPrimaryKeyID());
		int defaultIndex = getIndexForAttribute(oids, eInfo.getDefaultShowAttributeID());
		int uniqueIndex = getIndexForAttribute(oids, new AppOID(796000273L));
		AppField[] fields = rs.getFields();
		if (rs != null && rs.getRecordCount() > 0){
			rs.moveFirst();
			while(!rs.getEOF()){
				// A record's key can map to several pending nodes; each of them gets the same
				// text.
				AppOID id = new AppOID(fields[pkIndex].getLong());
				String showCurrent = getShowCurrent(eInfo, fields, defaultIndex, id);
				String iconName = 	null;
			    if (ViewUtils.getShowPicturesInViews()){
			    	iconName = getIconName(eInfo, fields, uniqueIndex, id);
			    }
			    List tnodes = mAddedNodes.get(id);
				for (int i = 0; i < tnodes.size(); i++){
					TreeViewModelElement node = (TreeViewModelElement)tnodes.get(i);
					// Relation children already carry a name, so the record text is appended, for
					// example "Name" becomes "Name: Server01"; they also keep their relation icon.
					if (node.getShowText() != null && node.getShowText().length() > 0){
						node.setShowText(node.getShowText() + ": " + showCurrent);
					}
					else{
						node.setShowText(showCurrent);
						node.setSIconName(iconName);
					}
				}
				rs.moveNext();
			} 
		}
		// Emptied so the next cycle labels only nodes it creates itself.
		mAddedNodes.clear();
	}

	/**
	 * Depth limits the walk: from depth 0 a node without children gets children and grandchildren,
	 * while buildMultipleParentRelation starts roots at depth 1 so they get one level only. At
	 * depth 2 nothing is queried or recorded. A depth 0 node that already has children is not
	 * queried itself; each child is expanded one level instead.
	 */
	private void queryNode(TreeViewModelElement node, int depth) {
		try {
			AppCursor.openWaitCursor(this);
			if (node != null && depth < 2){
				
				if (depth == 0 && node.getChildren().length > 0){
					//only go one level down when the node already has at least one child
					TreeViewModelElement[] children = node.getChildren();
					for (int i = 0; i < children.length; i++){
						queryNode(children[i], depth+1);
					}
				}
				else if (!vQueriedNodes.contains(node)){
					AppOID id = (AppOID)node.getKey();   
					AppAttributeSelection asel = new AppAttributeSelection();
					// The single selected attribute is read back as field 0 below.
					asel.putValue(801767438L);
					AppWhere where = new AppWhere(801767440L, id);
					AppRecordset rs = AppUIManager.getEntityHome(new AppOID(801767433L)).load(asel, where);
					if (rs.getRecordCount() > 0){
						AppField af = rs.getField(0);
						while(!rs.getEOF()){
							AppOID idChild = new AppOID(af.getLong());
							// Text and icon stay empty until fillAddedNodes sets them from the
							// batch load.
							TreeViewModelElement child = new TreeViewModelElement(idChild, "", "");
							createNode(child);
							List tnodes = (List)mAddedNodes.get(idChild);
							if (tnodes == null){
								tnodes = new ArrayList();
								mAddedNodes.put(idChild, tnodes);
							}
							tnodes.add(child);
							node.addChild(child);
							child.setParent(node);
							queryNode(child, depth+1);
							rs.moveNext();
						}
					}	
					// also for relationships
					asel = new AppAttributeSelection();
					asel.putValue(1137770506L);
					
					// Nested selection so the linked item's name arrives as field 1 of the
					// relation records.
					AppAttributeSelection namesel = new AppAttributeSelection(281478465519712L);
					
					asel.putValue(1137770515L, namesel);
					
					where = new AppWhere(1137770502L, id);
					
					rs = AppUIManager.getEntityHome(new AppOID(1137770499L)).load(asel, where);
					if (rs.getRecordCount() > 0){
						AppField afId = rs.getField(0);
						AppField afName = rs.getField(1);
						while(!rs.getEOF()){
							AppOID idChild = new AppOID(afId.getLong());
							String name = afName.getString();
							// The name is set now; fillAddedNodes later appends the record's own
							// text after it.
							TreeViewModelElement child = new TreeViewModelElement(idChild, name, sIconRelation);
							createNode(child);
							List tnodes = (List)mAddedNodes.get(idChild);
							if (tnodes == null){
								tnodes = new ArrayList();
								mAddedNodes.put(idChild, tnodes);
							}
							tnodes.add(child);
							node.addChild(child);
							child.setParent(node);
							queryNode(child, depth+1);
							rs.moveNext();
						}
					}
					
				}
				// Recorded even when only the children were expanded, so reselecting a node does
				// not repeat the query.
				vQueriedNodes.add(node);
			}
		} 
		catch (Throwable ex) {
			// Errors are shown to the user and the walk stops; each recursive call opens and
			// closes its own wait cursor.
			AppMessageBox.showError(ex);
		} finally {
			AppCursor.closeWaitCursor(this);
		}
	}


	public String getText() {
		return AppUIManager.getLabelProvider().getLabelText(281479002587137L);
	}

	/**
	 * View fields come first and in view order, so recordset field i matches view field i, which
	 * getShowCurrent relies on. The key, the flag attribute and fixed attributes follow. The
	 * parent attribute is added unless its system type is 372965378. putValueIfNotExists avoids
	 * duplicating a view field.
	 */
	private AppAttributeSelection getSelection() {
		AppEntityInfo eInfo = getViewInfo().getEntityInfo();
		AppAttributeSelection asel = new AppAttributeSelection();
		AppFieldInfo[] fields = getViewInfo().getFields();
		for (int i = 0; i < fields.length; i++){
			asel.putValue(fields[i].getAttribute());
		}
		asel.putValue(eInfo.getPrimaryKeyID());
		asel.putValueIfNotExists(new AppOID(796000273L));
		if (eInfo.getParentAttributeID() != null){
			if (AppObjectModel.getAttributeInfo(eInfo.getParentAttributeID()).getSystemType() != 372965378L){
				asel.putValue(eInfo.getParentAttributeID());
			}
		}
		asel.putValueIfNotExists(new AppOID[]{new AppOID(801767462L), new AppOID(281480895201285L)});
		if (eInfo.getOrderingAttributeID() != null){
			asel.putValue(eInfo.getOrderingAttributeID());			
		}
		return asel;
	}

	
	
	
	/**
	 * Rebuilds from the data source.
	 */
	public synchronized void refresh() {
		load();
	}



	public void load() {
		AppCursor.openWaitCursor(this);
		try{
			// Keeps setInput and moveFirst from triggering afterSelect queries while the tree is
			// rebuilt.
			bAfterSelect = false;
			AppWhere where = new AppWhere();
			// The caller's filter and the view's stored filter are merged into one condition.
			if (getWhere() != null){
				where.merge(getWhere());
			}
			if (getViewInfo().getFilterInfo() != null){
				where.merge(getViewInfo().getFilterInfo().getWhere(AppUIManager.getSession()));				
			}
			setEntitySet(AppUIManager.getSession().getEntityHome(getViewInfo().getEntityInfo().getID()).find(getSelection(), where));
			treeviewer.setInput(model);
			expandOrCollapseTree();
			moveFirst();
			updateStatus();
		} 
		catch (Throwable ex) {
			AppMessageBox.showError(ex);
		} finally {
			AppCursor.closeWaitCursor(this);
			bAfterSelect = true;
		}
	}

	
	/**
	 * Both caches are cleared first because the node objects are replaced. Each record becomes a
	 * root, placed under the top node with key 0 when that node is included. Roots are only
	 * expanded once all exist, then labelled if any children were added.
	 */
	protected void buildMultipleParentRelation(AppEntityInfo eInfo,
			AppRecordset rs) {
		vQueriedNodes.clear();
		mAddedNodes.clear();
		AppOID[] oids = oEntitySet.getAttributeSelection().getAttributesArray();
		int pkIndex = getIndexForAttribute(oids, eInfo.getPrimaryKeyID());
		int defaultIndex = getIndexForAttribute(oids, eInfo.getDefaultShowAttributeID());
		int uniqueIndex = getIndexForAttribute(oids, new AppOID(796000273L));
		AppField[] fields = rs.getFields();
		List<TreeViewModelElement> roots = new ArrayList<TreeViewModelElement>();
		rs.moveFirst();
		while(!rs.getEOF()){
			AppOID id = new AppOID(fields[pkIndex].getLong());
			String showCurrent = getShowCurrent(eInfo, fields, defaultIndex, id);
			String iconName = 	null;
		    if (ViewUtils.getShowPicturesInViews()){
		    	iconName = getIconName(eInfo, fields, uniqueIndex, id);
		    }
		    TreeViewModelElement information = new TreeViewModelElement(id, showCurrent, oEntitySet.getEntityInfo().getIconName());
			createNode(information);
			roots.add(information);
			if (getIncludeTopNode()) {
				TreeViewModelElement top = getNode(new AppOID(0L));
				top.addChild(information);
				information.setParent(top);
			}
			rs.moveNext();
		} 
		// the components and related CIs of each CI are shown under it
		for (int i = 0; i < roots.size(); i++){
			queryNode(roots.get(i), 1);
		}
		if (!mAddedNodes.isEmpty()){
			fillAddedNodes();
		}
	}


	/**
	 * Without view fields, the default display attribute is shown. Otherwise the display text of
	 * each view field except the 796000273 flag is joined with " / ". For example, Name "PC1" and
	 * Serial "S42" give "PC1 / S42". A null text after the first field is skipped.
	 */
	protected String getShowCurrent(AppEntityInfo eInfo, AppField[] fields, int defaultIndex, AppOID id) {
		if (getViewInfo() == null || getViewInfo().getFields() == null){
			return fields[defaultIndex].getValue().toString();
		}
		else{
			AppFieldInfo[] finfos = getViewInfo().getFields();
			String showCurrent = "";
			for (int i = 0; i < finfos.length; i++){
				if (finfos[i].getAttributeInfo().getID().longValue() != 796000273L){
					String valueStored = fields[i].getString();
					Object value = finfos[i].getAttributeInfo().toObject(AppUIManager.getSession(), valueStored);
					String showText = finfos[i].getAttributeInfo().valueToString(AppUIManager.getSession(), value);
					if (i == 0){
						showCurrent = showText;
					}
					else if (showText != null){
						showCurrent += " / " + showText;
					}
				}
			}
			return showCurrent;

		}
	}


	/**
	 * A false flag gives the non-unique icon. A true flag checks the field selected just after it:
	 * a value there gives the entity's own icon, and an empty one gives the unique icon. With no
	 * flag column, the unique icon is used.
	 */
	protected String getIconName(AppEntityInfo eInfo, AppField[] fields, int uniqueIndex, AppOID id) {
	    if (uniqueIndex != -1){
		    if (!fields[uniqueIndex].getBoolean()){
		    	return sIconNonUniqueCI;
		    }
		    else{
		    	String valueStored = fields[uniqueIndex + 1].getString();
		    	if (valueStored != null && valueStored.length() > 0){
		    		return eInfo.getIconName();
		    	}
		    	else{
		    		return sIconUniqueCI;
		    	}
		    }
	    }
	    //uniqueIndex == -1 not available
	    return sIconUniqueCI;
	}

	
	/**
	 * A drop is accepted only on an editable view whose entity has a parent attribute, and only
	 * for exactly one non-null ID of that same entity type; otherwise null.
	 */
	protected AppDataObject checkForDrag(DropTargetEvent event) {
		AppEntityInfo eInfo = getEntityInfo();
		if (eInfo != null && !getReadOnly() && eInfo.getParentAttributeID() != null) {
			Object o = event.data;
			if (o instanceof AppDataObject){
				AppDataObject dataObject = (AppDataObject)o;
				IAppEntitySet eSet = dataObject.getEntitySet();
				if (eSet != null && eSet.getEntityInfo().getID().equals(eInfo.getID())){
					if (dataObject.getIDs() != null && 	dataObject.getIDs().length == 1 && dataObject.getIDs()[0] != null){
						return dataObject;
					}	
				}
			}
		}
		return null;
	}

	
	
	/**
	 * Rewrites where the dragged entity hangs. With no old parent, a link record to the target is
	 * added. Otherwise the record in the first child set that points at the old parent is
	 * replaced; failing that, the matching record in the second set is replaced, keeping its
	 * 1137770515 value. Dropping a node onto itself does nothing.
	 */
	protected void onTreeDragDrop(AppDataObject dObject, TreeViewModelElement node) {
		bAfterSelect = false;
		try{
			AppOID newParentID = (AppOID)node.getKey();   
			if (dObject != null){
				AppOID id = dObject.getIDs()[0];
				TreeViewModelElement nodeToMove = getNode(id);
				TreeViewModelElement parent = nodeToMove == null ? null : nodeToMove.getParent();
				AppOID oldParentID = parent == null ? null : (AppOID)parent.getKey();   
				if (nodeToMove != null && !id.equals(newParentID)){
					AppCursor.openWaitCursor(this);
					AppAttributeSelection aselPI = new AppAttributeSelection();
					aselPI.putValue(801767440L);
					
					AppAttributeSelection aselR = new AppAttributeSelection();
					aselR.putValue(1137770506L);
					aselR.putValue(1137770515L);
					
					AppAttributeSelection asel = new AppAttributeSelection();
					asel.putValue(801767442L, aselPI);
					asel.putValue(1137770517L, aselR);
					
					IAppEntity value = AppUIManager.getEntityHome(getEntityInfo().getID()).open(id, asel);
					value.beginEdit();
					AppEntitySet sPI = (AppEntitySet)value.getValue(801767442L);
					AppEntitySet sR = (AppEntitySet)value.getValue(1137770517L);

					if (oldParentID == null) {
						IAppEntity eNew = sPI.addNew(aselPI);
						eNew.beginEdit();
						eNew.setValue(801767440L, newParentID);
						eNew.transferChanges();
					}
					else{
						AppOID recordID = sPI.getRecordID(new AppOID(801767440L), oldParentID);
						if (recordID != null){
							sPI.delete(recordID);
							IAppEntity eNew = sPI.addNew(aselPI); 
							eNew.beginEdit();
							eNew.setValue(801767440L, newParentID);
							eNew.transferChanges();
						}
						else{
							recordID = sR.getRecordID(new AppOID(1137770506L), oldParentID);								
							if (recordID != null){
								// The 1137770515 value is read before the delete so the new record
								// can carry it over.
								IAppEntity eR = sR.open(recordID);
								Object typeID = eR.getValue(1137770515L);
								sR.delete(recordID);
								IAppEntity eRNew = sR.addNew(aselR); 
								eRNew.beginEdit();
								eRNew.setValue(1137770506L, newParentID);
								eRNew.setValue(1137770515L, typeID);
								eRNew.transferChanges();
							}
						}
					}
					// Saves and reloads only when a link record actually changed, then selects the
					// new parent.
					if (value.isChanged()){
						value.saveEdit(); 
						reload();
						moveToID(newParentID);
					}
				}
			}
		} 
		catch (Throwable ex) {
			AppMessageBox.showError(ex);
		} finally {
			AppCursor.closeWaitCursor(this);
			bAfterSelect = true;
		}
	}
}
