/*
 * Shows the records of one entity set as an SWT tree and keeps that tree in step with the set.
 * setViewInfo stores the view settings, and load builds an attribute selection and a where clause
 * to find the set. setEntitySet then fills htNodesRelations (node key to a list of nodes) through
 * buildNormalTree or buildMultipleParentRelation, and buildModel gathers the parentless nodes as
 * roots of a TreeViewModel that becomes the viewer input. Later entity set events change nodes one
 * at a time through the model, whose single listener is the content provider that refreshes the
 * viewer. Keyboard and mouse navigation, drag and drop reparenting, a context menu, XML printing
 * and a small customizer dialog sit around this core.
 */
package com.hp.ifc.ui;

import com.hp.ifc.io.AppXmlWriter;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cmd.ReportStyleAction;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class AppTreeView extends AppAbstractView implements IAppXMLPrintable,
		IAppDataViewer, IAppEntitySetControl, IAppChooserViewer,
		IExpandableDataView {	

	/**
	 * Set currently shown; setEntitySet registers this view as its listener, so set changes arrive
	 * in entitySetEvent.
	 */
	protected IAppEntitySet oEntitySet;

	/**
	 * A plain TreeViewer only for a style without CHECK and without MULTI, a CheckboxTreeViewer
	 * otherwise; the selection getters branch on which of the two it is.
	 */
	protected TreeViewer treeviewer;

	/**
	 * When true, a double click toggles expansion of any node instead of opening the record.
	 */
	protected boolean expandOnDoubleClick = false;
	
	/**
	 * Read by expandOrCollapseTree after each load or rebuild: true expands every node, false
	 * collapses them all.
	 */
	private boolean bExpandTree = true;

	/**
	 * When true, setEntitySet creates a synthetic top node keyed AppOID(0) that takes every record
	 * without a parent, and navigation starts at that node's children.
	 */
	private boolean bIncludeTopNode = true;

	/**
	 * Handed to every data window made in newItem and getDataWindow.
	 */
	private boolean bOnlyTransferChangesWhenSave = false;

	/**
	 * Compared in setShowContextMenu so the menu is only created or disposed when the value
	 * actually changes.
	 */
	private boolean bShowContextMenu = true;

	private boolean bEnableDoubleClick = true;

	/**
	 * view info
	 */
	private AppTreeViewInfo oViewInfo;

	/**
	 * Set false by buildNormalTree when an ordering attribute is loaded, so setEntitySet does not
	 * add a ViewerSorter over the recordset's own order.
	 */
	private boolean sorted = true;

	/**
	 * Maps a node key to every node built for it. Index 0 is the main node returned by getNode;
	 * more entries are copies placed under further parents by buildMultipleParentRelation. Wrapped
	 * as a synchronized map.
	 */
	protected final Map<Object, List<TreeViewModelElement>> htNodesRelations;

	/**
	 * model
	 */
	protected TreeViewModel model;

	/**
	 * When true, the next rebuild event (code 64) only resets this flag and leaves the tree as it
	 * is.
	 */
	private boolean deleteRefresh = false;
	
	/**
	 * Default double-click handler, kept so addDoubleClick can detach it.
	 */
	private IDoubleClickListener dcListener;

	/**
	 * Base name of the print stylesheet; createPrintInfo builds getStyleSheetFolder() + "tree" +
	 * ".xsl" from the default value.
	 */
	private String currentStyleSheet = "tree";
	
	/**
	 * Set only for the plain single-select viewer; drag and drop is set up only then.
	 */
	private boolean allowDrop;
	
	/**
	 * Built once in load and reused on later loads.
	 */
	private Menu contextMenu;
	
	/**
	 * Default drag source listener, kept so addDragSourceListener can swap it out.
	 */
	private DragSource source; 
	private DragSourceListener ds1; 
	/**
	 * Default drop target and its adapter, kept so addDropTargetListener can swap the adapter out.
	 */
	private DropTarget target; 
	private DropTargetAdapter dta; 

	/**
	 * Constructor
	 * 
	 * @param aParent
	 *            the parent widget
	 */
	public AppTreeView(Composite aParent) {
		// Defaults to a single-selection tree with a border.
		this(aParent, SWT.SINGLE | SWT.BORDER);
	}

	/**
	 * Constructor
	 * 
	 * @param aParent
	 *            the parent widget
	 * @param aStyle
	 *            the style
	 */
	public AppTreeView(Composite aParent, int aStyle) {
		super(aParent);

		// Runs before treeviewer is assigned, so the reflective style change in setMultiSelect is
		// skipped here and only the inherited flag is set.
		setMultiSelect((aStyle & SWT.MULTI) != 0);

		// A CHECK style or a MULTI style both give a CheckboxTreeViewer; for example SWT.MULTI
		// alone still builds the checkbox variant and leaves drag and drop off.
		if ((((aStyle & SWT.CHECK) == 0)) && ((aStyle & SWT.MULTI) == 0)) {
			treeviewer = new TreeViewer(this, aStyle | SWT.BORDER);
			allowDrop = true;
		} else {
			treeviewer = new CheckboxTreeViewer(this, aStyle | SWT.BORDER);
		}
		
		treeviewer.setContentProvider(new AppTreeContentProvider());
		treeviewer.setLabelProvider(new AppTreeLabelProvider());
		// Hash lookup uses TreeViewModelElement.hashCode and equals, which work on the key and the
		// parent chain, so copies of one key under different parents stay separate elements.
		treeviewer.setUseHashlookup(true);

		// Created only after the viewer is built; its initial capacity is 100 keys.
		htNodesRelations = Collections.synchronizedMap(new HashMap<>(100));
		
		// Toggles expansion when the view-wide flag or the element's own flag is set, or when the
		// element is the synthetic top node with key 0; otherwise it opens the selection, but only
		// when the entity info passes the same test that load uses to attach the context menu.
		dcListener = new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent evt) {
				IStructuredSelection sel = (IStructuredSelection) evt.getSelection();
				if (!bEnableDoubleClick || sel.isEmpty()) {
					return;
				}
				Object obj = sel.getFirstElement();

				if (obj instanceof TreeViewModelElement) {
					TreeViewModelElement element = (TreeViewModelElement) obj;
					
					if (expandOnDoubleClick || element.expandOnDoubleClick || element.key instanceof AppOID && element.key.equals(new AppOID(0L))) {
						treeviewer.setExpandedState(element, !treeviewer.getExpandedState(element));
					} else {
						if ((getEntityInfo() != null) &&
							(!getEntityInfo().isUsedInDesigner() ||
							(getEntityInfo().isCode() && AppUIManager.getSession().getRoleInfo().isSystemAdministrator()) ||
							AppCompilerDirectives.KERNELDESIGNER || 
							AppCompilerDirectives.APPDESIGNER)) {
							Shell shell = getShell();
							try {
								AppCursor.openWaitCursor(shell);
								// The wait cursor is closed in finally, so it is removed even when
								// opening fails.
								ViewUtils.openItems(AppTreeView.this, 2);
							} finally {
								AppCursor.closeWaitCursor(shell);
							}
						}
					}
				}
			}
		};
		treeviewer.addDoubleClickListener(dcListener);

		if (allowDrop) {
			source = new DragSource(treeviewer.getControl(), DND.DROP_MOVE); 		
			source.setTransfer(new Transfer[] {AppDataObjectTransfer.getInstance()});
			ds1 = new DragSourceAdapter() { 
				public void dragSetData(DragSourceEvent event) { 
					// Packs the selected OIDs together with the entity set; with nothing selected
					// event.data stays unset.
					AppOID[] clicks = getItems(2);
					if (clicks != null) {
						event.data = new AppDataObject(getEntitySet(), clicks);
					}
				} 
			};
			source.addDragListener(ds1); 
			
			target = new DropTarget(treeviewer.getControl(), DND.DROP_MOVE); 
			target.setTransfer(new Transfer[] {AppDataObjectTransfer.getInstance()}); 
			dta = new DropTargetAdapter() { 
	
				public void drop(DropTargetEvent event) { 
					// checkForDrag returns null for any drop that is not allowed, and the drop is
					// then marked DROP_NONE.
					AppDataObject iObj = checkForDrag(event);
					if (iObj != null) {
						// event.item is the tree item under the pointer; a drop on empty space
						// leaves it null and nothing happens.
						TreeItem treeItem = ((TreeItem)event.item);
						if (treeItem != null) {
							Object obj = treeItem.getData();
							if (obj instanceof TreeViewModelElement) {
								onTreeDragDrop(iObj, (TreeViewModelElement) obj);
							}
						}
					} else {
						event.detail = DND.DROP_NONE;
					}
				}  
			}; 	
			target.addDropListener(dta); 
		}
		
		treeviewer.getControl().addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent evt) {
				// Enter opens the selected items and character 127 (the Delete key) removes them,
				// both under a wait cursor.
				if (evt.character == '\r') {
					Shell shell = getShell();
					try {
						AppCursor.openWaitCursor(shell);
						openItems(2);
					} finally {
						AppCursor.closeWaitCursor(shell);
					}
				} else if(evt.character == 127){
					Shell shell = getShell();
					try {
						AppCursor.openWaitCursor(shell);
						removeItems(2);
					} finally {
						AppCursor.closeWaitCursor(shell);
					}
				}
			}

		});
	}

	/**
	 * Changes the selection mode of a tree that already exists by rewriting the private style
	 * field of the SWT Widget through reflection. Any failure is swallowed and leaves the widget
	 * style as it was.
	 */
	public void setMultiSelect(boolean bMultiSelect) {

		super.setMultiSelect(bMultiSelect);

		// switch the selection style bits of the existing tree
		try {
			if (treeviewer != null) {
				Field f = Widget.class.getDeclaredField("style");
				f.setAccessible(true);
				int v = f.getInt(treeviewer.getTree());
				// Clears both selection bits and then sets exactly one, so SINGLE|BORDER becomes
				// MULTI|BORDER when multi-select is switched on.
				v &= ~SWT.MULTI & ~SWT.SINGLE;
				f.setInt(treeviewer.getTree(), v
						| (bMultiSelect ? SWT.MULTI : SWT.SINGLE));
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * Moves the dragged entity under the drop target by writing the target's OID into the entity's
	 * parent attribute, then reloads and selects the moved entity. A drop on the top node (key 0)
	 * sets the parent to null, which makes the entity a root. Errors, including the refusal below,
	 * are shown in a message box.
	 */
	protected void onTreeDragDrop(final AppDataObject iObj, TreeViewModelElement entityTo) {
		
		try {
			AppOID pkTo = ((AppOID)entityTo.key).equals(new AppOID(0L)) ? null : (AppOID) entityTo.key;
			if (iObj == null) {
				return;
			}
			AppOID pkObject = iObj.getIDs()[0];
			TreeViewModelElement node = getNode(pkObject);
			// Dropping a node onto itself does nothing.
			if (pkObject.equals(pkTo)) {
				return;
			}
			// isChildOf(node, entityTo) is true when the target is the dragged node or lies below
			// it, which would form a cycle; that case, and a dragged OID with no node in this
			// tree, raise the message.
			if (node == null || isChildOf(node, entityTo)) {
				throw AppMsg.create(281479198146561L);
			}
			AppCursor.openWaitCursor(this);
			AppEntityInfo entityInfo = getEntityInfo();
			// Only the parent attribute is loaded, since it is the only value changed.
			AppAttributeSelection as = new AppAttributeSelection(entityInfo.getParentAttributeID());
			IAppEntity entity = iObj.getEntitySet().open(pkObject, as);
			entity.beginEdit();
			entity.setValue(entityInfo.getParentAttributeID(), pkTo);
			// Saves only when the parent really changed, so a drop onto the current parent costs
			// no save and no reload.
			if (entity.isChanged()) {
				entity.saveEdit();
				reload();
				moveToID(pkObject);
			}
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		} finally {
			AppCursor.closeWaitCursor(this);
		}
	}
	
	/**
	 * Accepts a drop only when the view is editable, the entity has a parent attribute of one
	 * specific system type code (the code updateNode reads through getSubOID), and the payload
	 * comes from a set of the same entity type with exactly one non-null OID; two dragged OIDs,
	 * for example, are refused.
	 */
	protected AppDataObject checkForDrag(DropTargetEvent event) {
		
		AppEntityInfo entityInfo = getEntityInfo();
		
		if (entityInfo == null || getReadOnly() || entityInfo.getParentAttributeID() == null) {
			return null;
		}
		
		if (AppObjectModel.getAttributeInfo(entityInfo.getParentAttributeID()).getSystemType() == 372965377L) {
			Object data = event.data;
			if (data instanceof AppDataObject) {
				AppDataObject iObj = (AppDataObject) data;
				IAppEntitySet entitySet = iObj.getEntitySet();
				if (entitySet != null && 
					entitySet.getEntityInfo().getID().equals(entityInfo.getID()) &&
					iObj.getIDs() != null &&
					iObj.getIDs().length == 1 &&
					iObj.getIDs()[0] != null) {
					return iObj;
				}
			}
		}
		return null;
	}	
	
	/**
	 * Walks up from parent through its ancestors and returns true on reaching child itself,
	 * comparing by reference. For a chain A above B above C, isChildOf(A, C) checks C, then B,
	 * then A and returns true, while isChildOf(C, A) reaches null and returns false.
	 */
	public static boolean isChildOf(TreeViewModelElement child, TreeViewModelElement parent) {
		boolean isChild = false;
		if (parent != null && parent != child) {
			isChild = isChildOf(child, parent.getParent());
		} else if (parent == child) {
			isChild =  true;
		}
		return isChild;
	}
	
	/**
	 * Replaces the default drag listener; does nothing when drag and drop was not set up. A second
	 * call removes only the default listener, so the earlier custom listener stays attached.
	 */
	public void addDragSourceListener(DragSourceListener dsl) { 
		if (source != null) {
			source.removeDragListener(ds1);
			source.addDragListener(dsl);
		}
	}
	
	/**
	 * Same replacement for the drop listener, with the same behaviour on repeated calls.
	 */
	public void addDropTargetListener(DropTargetListener dtl) { 
		if (target != null) {
			target.removeDropListener(dta);
			target.addDropListener(dtl);
		}
	}
	
	/**
	 * clears all
	 */
	public void clearAll() {
		// Empties the node map and gives the viewer a non-model input, for which getElements
		// returns no roots.
		htNodesRelations.clear();
		treeviewer.setInput(new ArrayList());
	}

	public final IAppViewInfo getViewInfo() {
		return oViewInfo;
	}

	/**
	 * load all entities 
	 */
	public void load() {

		// Merges the view's own where clause with the view filter's where clause, the latter
		// evaluated for the current session.
		AppWhere where = new AppWhere();

		// where for the view
		if (oWhere != null) {
			where.merge(oWhere);
		}	
		if (oViewInfo.getFilterInfo() != null) {
			where.merge(oViewInfo.getFilterInfo().getWhere(AppUIManager.getSession()));
		}

		AppEntityInfo oEntityInfo = oViewInfo.getEntityInfo();

		// Columns of the loaded recordset follow the order of this selection, and buildNormalTree
		// finds each one through getIndexForAttribute.
		AppAttributeSelection as = new AppAttributeSelection();

		// get attributes from FieldInfo
		AppFieldInfo[] fieldsinfos = getViewInfo().getFields();
		// View fields go in first and in order because getShowCurrent reads recordset column i as
		// view field i.
		for (int i=0; i<fieldsinfos.length; i++) {
			as.putValue(fieldsinfos[i].getAttribute());
		}

		// get the PK_ID
		as.putValue(oEntityInfo.getPrimaryKeyID());

		
		// get the Parent Attribute ID
		if ((oEntityInfo.getParentAttributeID() != null) && 
		    (AppObjectModel.getAttributeInfo(oEntityInfo.getParentAttributeID()).getSystemType() != 
			 372965378L)) {
			// A parent attribute of the system type code that leads to buildMultipleParentRelation
			// is left out, since that builder loads the parent links from the relation entity
			// itself.
			as.putValue(oEntityInfo.getParentAttributeID());
		}
		
		// get the icon pathname
		if (oEntityInfo.getIconAttributeID() != null) {
			as.putValue(oEntityInfo.getIconAttributeID());
		}

		// get the Ordering Attribute ID
		if (oEntityInfo.getOrderingAttributeID() != null) {
			as.putValue(oEntityInfo.getOrderingAttributeID());
		}

		AppEntityHome oEntityHome = AppUIManager.getSession().getEntityHome(oEntityInfo.getID());

		// setEntitySet rebuilds the node map and model, which must exist before the viewer input
		// is set below.
		setEntitySet(oEntityHome.find(as, where));

		// Setting the input makes the content provider register as the model's listener, which
		// updateNode and removeNode rely on.
		treeviewer.setInput(model);

		expandOrCollapseTree();

		// moveFirst reads tree items, so it has to run after the input is set.
		moveFirst();

		// Attaches the context menu under the same entity test that allows opening on double
		// click, and never replaces a menu already on the control.
		if ((getEntityInfo() != null) &&
			(!getEntityInfo().isUsedInDesigner() ||
			(getEntityInfo().isCode() && AppUIManager.getSession().getRoleInfo().isSystemAdministrator()) ||
			AppCompilerDirectives.KERNELDESIGNER || 
			AppCompilerDirectives.APPDESIGNER)) {
			if (contextMenu == null) {
				contextMenu = createContextMenu();
			}
			if (treeviewer.getControl().getMenu() == null) {
				treeviewer.getControl().setMenu(contextMenu);
			}
		}
		updateStatus();
	}
	
	public void reload() {

		load();
	}

	public synchronized void refresh() {
		
		// The selected OID is remembered first and reselected at the end, because reapplying the
		// view and refreshing the set can change the selection.
		AppOID _tmp_due = getSelectedID();
		
		onBeforeRefresh();
		AppCursor.openWaitCursor(this);
		try {
			try {
				// When any filter condition uses a date operator, the set is refreshed with the
				// filter's where clause rebuilt now; otherwise a plain refresh is used. A missing
				// filter or any failure in this lookup falls to the catch, which also does a plain
				// refresh.
				AppFilterInfo f = ((IAppDataViewer)this).getViewInfo().getFilterInfo();
				AppConditionInfo[] ca = f.getConditionInfo();
				boolean doFind = false;
				for (int i=0; i<ca.length; i++) {
					if (ca[i].isDateOperator()) {
						doFind = true;
						break;
					}
				}
				if (doFind) {
					oEntitySet.refresh(oEntitySet.getAttributeSelection(), f.getWhere(AppUIManager.getSession()));
				} else {
					oEntitySet.refresh();
				}	
			} catch(Exception e){	
				oEntitySet.refresh();
			}
			if (_tmp_due != null) {
				moveToID(_tmp_due);
			}
		} catch (Exception e) {
			AppDebug.printStackTrace(e);
		} finally {
			AppCursor.closeWaitCursor(this);
		}
	}
	

	/**
	 * Applies the view's expand setting to the whole tree.
	 */
	public void expandOrCollapseTree() {
		if (getExpandTree()) {
			treeviewer.expandAll();
		} else {
			treeviewer.collapseAll();
		}
	}
	
	/**
	 * Detaches only the default handler, so calling this twice leaves both custom listeners
	 * attached.
	 */
	public void addDoubleClick(IDoubleClickListener listener) {
		treeviewer.removeDoubleClickListener(dcListener);
		treeviewer.addDoubleClickListener(listener);
	}
	
	/**
	 * Builds the popup menu in this order: New, Open, report style submenu, print preview, print,
	 * multi update, delete and customize, with separators. Enablement is worked out again by the
	 * menu listener each time the menu is about to show.
	 */
	protected Menu createContextMenu() {
		MenuManager menuMgr  = new MenuManager();
			
		// New
		final IAction newAction = DataViewerActionFactory.createNewAction(this);
		menuMgr.add(newAction);
		menuMgr.add(new Separator());

		// Open
		final IAction openAction = DataViewerActionFactory.createOpenAction(this);
		menuMgr.add(openAction);
		menuMgr.add(new Separator());
		
		// Print
		IAction print = DataViewerActionFactory.createPrintAction(this);
		IAction printpreview = DataViewerActionFactory.createPrintPreviewAction(this);

		ReportStyleAction reportStyleAction = new ReportStyleAction(this);
		MenuManager reportStyleMenu = new MenuManager(reportStyleAction.getText());
		//attach
		reportStyleAction.attach(reportStyleMenu);
		menuMgr.add(reportStyleMenu);
	
		menuMgr.add(printpreview);

		menuMgr.add(print);
		menuMgr.add(new Separator());
		
		// Multi Update
		final IAction multiUpdateAction = DataViewerActionFactory.createMultiUpdateAction(this);
		menuMgr.add(multiUpdateAction);
		menuMgr.add(new Separator());

		// Delete
		final IAction deleteAction = DataViewerActionFactory.createDeleteAction(this);
		menuMgr.add(deleteAction);
		menuMgr.add(new Separator());
		
		// Customize
		IAction customize = DataViewerActionFactory.createCustomizeViewAction(this);
		menuMgr.add(customize);

		// add IMenuListener to the MenuManager
		menuMgr.addMenuListener(new IMenuListener() {
			
			public void menuAboutToShow(IMenuManager manager) {

				// determine enable status
				boolean bNewEnabled = false;			
				boolean bOpenEnabled = false;			
				boolean bDeleteEnabled = false;			

				AppTreeView view = AppTreeView.this;
				// Null when nothing or only the top node is selected, which disables Open and
				// Delete below.
				AppOID oid = getSelectedID();
				AppEntityHome oHome = null;
				if (view.getEntityInfo() != null) {	
					
					oHome = AppUIManager.getSession().getEntityHome(view.getEntityInfo().getID());
					boolean selection =(oid != null);
					// New needs a writable view, a non-abstract entity and insert rights from the
					// entity home, plus the view's own insertAllowed when it is an
					// IEntityInfoView; the action label and icon follow that view or else the
					// entity.
					bNewEnabled = !view.getReadOnly() && !view.getEntityInfo().isAbstract() && oHome.insertAllowed();
					if (view instanceof IEntityInfoView){
						IEntityInfoView newView = (IEntityInfoView) view;
						bNewEnabled = bNewEnabled && newView.insertAllowed();
						newAction.setText(AppUIManager.getLabelText (2246) + " " + newView.getText());
						newAction.setImageDescriptor(
							AppUIManager.getImageProvider().getImageDescriptor(newView.getImage(), 16));
					} else {
						newAction.setImageDescriptor(
								AppUIManager.getImageProvider().getImageDescriptor(
									view.getEntityInfo(), 16));
						newAction.setText(AppUIManager.getLabelText (2246) + " " + 
								view.getEntityInfo().getText());
					}
					bOpenEnabled = selection && oHome.viewAllowed();
					// Delete also needs the per-entity deleteAllowed from the set's properties for
					// the selected OID.
					bDeleteEnabled = selection && !view.getReadOnly() && view.getEntitySet().getProperties(oid).deleteAllowed();
				}
				
				//Open
				openAction.setText(
						 !getMultiSelect() ?
								 AppUIManager.getLabelText(1000076) :
									 AppUIManager.getLabelText(1000766));
				newAction.setEnabled(bNewEnabled);
				deleteAction.setEnabled(bDeleteEnabled);
				openAction.setEnabled(bOpenEnabled);
				// Multi update is never enabled from this tree's menu.
				multiUpdateAction.setEnabled(false);

				IAppViewInfo vi = getViewInfo();
				customize.setEnabled(vi !=null && (AppUIManager.getDataViewManager().customizeViewAllowed(vi)));			
			}
		});
		
		return menuMgr.createContextMenu(this);
	}

	/**
	 * Collects every node with no parent, copies included, from all key lists. Roots come in the
	 * map's iteration order, not in recordset order; with the top node included, records without a
	 * parent sit below it, so normally only the top node is a root.
	 */
	protected TreeViewModel buildModel(Map<Object, List<TreeViewModelElement>> htNodesRelations) {
		Object[] list = htNodesRelations.entrySet().toArray();

		List roots = new ArrayList();
		for (int i = 0; i < list.length; i++) {
			List children = (List) ((Map.Entry) list[i]).getValue();
			for (int j = 0; j < children.size(); j++) {
				TreeViewModelElement e = (TreeViewModelElement) children.get(j);
				if (e.getParent() == null) {
					roots.add(e);
				}
			}
		}
		TreeViewModel model = new TreeViewModel(roots);
		return model;
	}

	/**
	 * Disposes the SWT tree before the parent composite.
	 */
	public void dispose() {
		this.treeviewer.getTree().dispose();
		super.dispose();
	}

	/**
	 * Does nothing when the new info equals the current one, which is why customize and
	 * onBeforeRefresh pass null first to force the settings to be applied again. A tree view info
	 * sets the filter, top node flag and expand flag; any other non-null type throws; null clears
	 * the field.
	 */
	public void setViewInfo(IAppViewInfo viewInfo) {

		if (!Utils.equals(oViewInfo, viewInfo)) {

			if (viewInfo instanceof AppTreeViewInfo) {
				oViewInfo = (AppTreeViewInfo) viewInfo;
	
				if (oViewInfo.getFilteredAttributeID() != null) {
					setFilter(
						oViewInfo.getFilteredAttributeID(),
						oViewInfo.getFilteredAttributeValue()); 
				}
	
				setIncludeTopNode(oViewInfo.getIncludeTopNode());
	
				setExpandTree(oViewInfo.getExpandTree());
	
			} else {
				if (viewInfo != null) {
					throw new RuntimeException (
							"ViewInfo type not supported by this viewer"); //$NON-NLS-1$
				}
				oViewInfo = null;
			}
		}
	}
		
	public final void customize() {
		
		AppDataViewCustomizer dlgCustom = new AppDataViewCustomizer(getShell());
		dlgCustom.setViewInfo(getViewInfo());
		
		 if (dlgCustom.show() == Window.OK) {
			try {
				AppCursor.openWaitCursor(this);
				// Passing null first stops setViewInfo from skipping an info that compares equal.
				setViewInfo(null); //reset viewInfo
				setViewInfo(dlgCustom.getViewInfo());
				reload();
			} finally {
				AppCursor.closeWaitCursor(this);
				// viewChanged runs in finally, so listeners are told even when the reload fails.
				viewChanged();
			}
		 } 
	}
	
	public void moveDown() {
		ViewUtils.move(this, getNextID());
	}

	public void moveUp() {
		ViewUtils.move(this, getPreviousID());
	}

	public void setIncludeTopNode(boolean bValue) {
		bIncludeTopNode = bValue;
	}
	
	/**
	 * get IncludeTopNode
	 * @return true if include top node
	 */
	public boolean getIncludeTopNode() {
		return bIncludeTopNode;
	}
	
	/**
	 * set ExpandTree
	 * @param bValue true if expand 
	 */
	public void setExpandTree(boolean bValue) {
		bExpandTree = bValue;
	}	
	
	/**
	 * get ExpandTree
	 * @return true if expand 
	 */
	public boolean getExpandTree() {
		return bExpandTree;
	}	

	public void addSelectionChangedListener(ISelectionChangedListener l) {
		treeviewer.addSelectionChangedListener(l);
	}
	
	public void copyItem() {

		ViewUtils.copyItem(this);
	}

	/**
	 * nSelection is ignored. In multi-select mode all selected OIDs come back; otherwise a
	 * one-element array, or null when nothing (or only the top node) is selected.
	 */
	public AppOID[] getItems(int nSelection) {

		if (getMultiSelect()) {
			return getSelectedItems();
		}

		AppOID oid = getSelectedID();

		if (oid != null) {
			return new AppOID[] { oid };
		}

		return null;
	}

	/**
	 * Opens a data window for a new record. When the entity has a parent attribute, the selected
	 * OID is passed as the parent to preset, along with the filtered attribute and its value. A
	 * window whose openNew reports false is closed again instead of shown; errors go to a message
	 * box.
	 */
	public void newItem() {
		AppEntityInfo oEntity = getEntityInfo();
		
		try {
			IAppDataWindow window = 
				AppUIManager.createDataWindow(this, oEntity);
			
			window.setOnlyTransferChangesWhenSave( bOnlyTransferChangesWhenSave );

			boolean newOpen;
			
			if ( oEntity.getParentAttributeID() != null )
			{
				newOpen = window.openNew(this, oEntity.getParentAttributeID(),
										getSelectedID(), getFilteredAttributeID(), 
										getFilteredAttributeValue());			
			} else {
				newOpen = window.openNew(this);
			}
				
			if ( newOpen ) 
				window.show();
			else 
				window.close();
	
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		}
	}

	public IAppDataWindow getDataWindow(AppOID oid, boolean bNew) {
		// For a new record the OID is dropped, so the window is created without one.
		oid = bNew ? null : oid;
		IAppDataWindow window = AppUIManager.createDataWindow(
							this, 
							getEntityInfo(),
							oid);
		if (window != null) {
			window.setOnlyTransferChangesWhenSave(bOnlyTransferChangesWhenSave);
		}
		return window;
	}

	/**
	 * Uses the entity opened for the given OID, or the set's current entity when oid is null; null
	 * when no set is loaded.
	 */
	public AppEntityInfo getEntityInfo( AppOID oid ) {
		return 
		oEntitySet != null ?
			(oid != null ? 		
				AppObjectModel.getEntityInfo( oEntitySet.getEntity( oid ) )	:
				AppObjectModel.getEntityInfo( oEntitySet.getEntity() ) ) : 
			null;
	}
	
	/**
	 * Loads the stored view definition again by its ID from the data view manager, falling back to
	 * the current info when that is not a tree view info, and reapplies it through the
	 * null-then-set pair so the flags and filter are taken up again.
	 */
	protected void onBeforeRefresh() {
		if (null != getViewInfo()) {
			// load view from definition
			IAppViewInfo vi = AppUIManager.getDataViewManager().getView(
					getViewInfo().getID());
			if (!(vi instanceof AppTreeViewInfo)) {
				vi = getViewInfo();
			}
			setViewInfo(null);
			setViewInfo(vi);
		}
	}

	public IAppEntitySet getEntitySet() {
		return oEntitySet;
	}

	/**
	 * gets OID of first Entity 
	 * @return the OID of first Entity
	 */
	public AppOID getFirstID() {

		Tree tree = treeviewer.getTree();

		TreeItem[] items = null;
		// With the top node the entities start at its children, so tree.getItem(0) assumes the
		// tree has at least that node.
		if (bIncludeTopNode) {
			// get children from top node
			items = tree.getItem(0).getItems();
		} else {
			// get toplevel items
			items = tree.getItems();
		}
		if (items.length != 0) {
			// get first item
			return (AppOID) ((TreeViewModelElement) items[0].getData()).key;
		}
		return null;
	}

	/**
	 * gets OID of last Entity 
	 * @return the OID of last Entity
	 */
	public AppOID getLastID() {

		// Same start as getFirstID, but takes the last item and then its deepest visible last
		// descendant.
		Tree tree = treeviewer.getTree();

		TreeItem[] items = null;
		if (bIncludeTopNode) {
			// get children from top node
			items = tree.getItem(0).getItems();
		} else {
			// get toplevel items
			items = tree.getItems();
		}
		if (items.length != 0) {
			// get last visible item below the last item
			return (AppOID) ((TreeViewModelElement) getLastItem(
							items[items.length - 1]).getData()).key;
		} 
		return null;
	}

	/**
	 * Follows the last child only while the item is expanded; for a collapsed item with children
	 * the item itself is returned.
	 */
	private TreeItem getLastItem(TreeItem item) {
		int itemCount = item.getItemCount();
		if (itemCount > 0 && item.getExpanded()) {
			return getLastItem(item.getItem(itemCount - 1));
		} else {
			return item;
		}
	}

	/**
	 * gets OID of next Entity 
	 * @return the OID of next Entity
	 */
	public AppOID getNextID() {

		// determine next 
		//	1) first child (if exists) 
		//	2) next sibling (if exists) 
		// 	3) or parents next sibling

		Tree tree = treeviewer.getTree();
		
		// Next and previous are only defined for exactly one selected item.
		if (tree.getSelectionCount() != 1) {
			return null;
		}

		TreeItem selectedItem = null;
		for (int i = 0; i < tree.getSelectionCount(); i++) {
			selectedItem = tree.getSelection()[i];
			break;
		}

		TreeItem item = null;
		// Preorder step: an expanded item with children goes to its first child, anything else to
		// the next item found by getNext.
		if ((selectedItem.getItemCount() > 0)
				&& (selectedItem.getExpanded())) {
			item = selectedItem.getItem(0);
		} else {
			item = getNext(tree, selectedItem);
		}

		if (item != null) {
			return (AppOID) ((TreeViewModelElement) item.getData()).key;
		}

		return null;
	}

	/**
	 * Returns the next sibling; for a last child it climbs to the parent and repeats, so under
	 * A(B, C) followed by D the step after C is D. A last top-level item gives null.
	 */
	private TreeItem getNext(Tree tree, TreeItem treeItem) {
		TreeItem parentItem = treeItem.getParentItem();
		int index = -1;
		if (parentItem != null) {
			// find next sibling
			index = parentItem.indexOf(treeItem);
			if (index < parentItem.getItemCount() - 1) {
				return parentItem.getItem(index + 1);
			} else {
				// recursively search parent for next
				return getNext(tree, parentItem);
			}
		} else {
			// root node
			index = tree.indexOf(treeItem);
			if (index < tree.getItemCount() - 1) {
				return tree.getItem(index + 1);
			}
		}
		return null;
	}

	public boolean getOnlyTransferChangesWhenSave() {
		return bOnlyTransferChangesWhenSave;
	}

	/**
	 * gets OID of previous Entity 
	 * @return the OID of previous Entity
	 */
	public AppOID getPreviousID() {

		Tree tree = treeviewer.getTree();
		
		if (tree.getSelectionCount() != 1) {
			return null;
		}

		TreeItem selectedItem = null;
		for (int i = 0; i < tree.getSelectionCount(); i++) {
			selectedItem = tree.getSelection()[i];
			break;
		}

		// getPrevious walks the visible tree in reverse preorder.
		TreeItem item = getPrevious(tree, selectedItem);

		if (item != null) {
			TreeViewModelElement el = (TreeViewModelElement) item.getData();
			// The top node (key 0) is never returned, so moving up from its first child gives
			// null.
			if (el.key instanceof AppOID && !((AppOID)el.key).equals(new AppOID(0L)) ) {
				return (AppOID) el.key;
			}
		}

		return null;
	}

	/**
	 * A first child steps to its parent; otherwise to the deepest visible last descendant of the
	 * previous sibling. With A(B, C(D)) and C expanded, the step before a sibling after C is D,
	 * and before B is A.
	 */
	private TreeItem getPrevious(Tree tree, TreeItem treeItem) {
		TreeItem parentItem = treeItem.getParentItem();
		int index = -1;
		if (parentItem != null) {
			// find previous sibling
			index = parentItem.indexOf(treeItem);

			if (index == 0) {
				return parentItem;
			} else {
				// last visible item of the previous sibling
				return getLastItem(parentItem.getItem(index - 1));
			}
		} else {
			// root node
			index = tree.indexOf(treeItem);
			if (index == 0) {
				return null;
			} else {
				return getLastItem(tree.getItem(index - 1));
			}
		}
	}

	/**
	 * The checkbox viewer answers with the first checked element; the plain viewer with the first
	 * selected element, turning the top node's key 0 into null.
	 */
	public AppOID getSelectedID() {
		if (treeviewer instanceof CheckboxTreeViewer) {
			Object[] o = (((CheckboxTreeViewer) treeviewer).getCheckedElements());
			if (o.length > 0 && o[0] instanceof TreeViewModelElement) {
				return (AppOID)((TreeViewModelElement) o[0]).key;
			}
		} else {
			Object obj = ((StructuredSelection) treeviewer.getSelection()).getFirstElement();
			AppOID selId = null;
			if (obj instanceof TreeViewModelElement) {
				selId = (AppOID)((TreeViewModelElement) obj).key;
			}
			if (!new AppOID(0L).equals(selId)) {
				return selId;
			}
		}
		return null;
	}

	/**
	 * Like getSelectedID but returns the element itself, the top node included.
	 */
	public TreeViewModelElement getSelectedElement() {
		if (treeviewer instanceof CheckboxTreeViewer) {
			Object[] o = (((CheckboxTreeViewer) treeviewer).getCheckedElements());
			if (o.length > 0 && o[0] instanceof TreeViewModelElement) {
				return (TreeViewModelElement) o[0];
			}
		} else {
			Object obj = ((StructuredSelection) treeviewer.getSelection()).getFirstElement();
			if (obj instanceof TreeViewModelElement) {
				return (TreeViewModelElement) obj;
			}
		}
		return null;
	}

	/**
	 * Lists checked elements for the checkbox viewer, or selected elements for the plain one,
	 * where null keys and key 0 are skipped.
	 */
	public AppOID[] getSelectedItems() {


		List selectedItems = new ArrayList();

		if (treeviewer instanceof CheckboxTreeViewer) {
			Object[] o = (((CheckboxTreeViewer) treeviewer).getCheckedElements());
			for (Object obj : o) {
				if (obj instanceof TreeViewModelElement) {
					selectedItems.add((AppOID)((TreeViewModelElement) obj).key);
				}
			}
		} else {
			List l = ((StructuredSelection) treeviewer.getSelection()).toList();
			for (Object obj : l) {
				if (obj instanceof TreeViewModelElement) {
					AppOID selId = (AppOID)((TreeViewModelElement) obj).key;
					if (selId != null && selId.longValue() != 0) {
						selectedItems.add(selId);
					}
				}
			}
		}
		return (AppOID[]) selectedItems.toArray(new AppOID[selectedItems.size()]);
	}

	/**
	 * helper routine to fire view changed event
	 */
	private void viewChanged() {
		// Fires the view change, then registers the current info as the user's view.
		fireViewChange();
		AppUIManager.getDataViewManager().registerUserView(oViewInfo);
	}
	
	public TreeViewer getTreeViewer() {

		return treeviewer;
	}

	/**
	 * returns the count of loaded items 
	 * @return the count of loaded items
	 */
	public int getItemCount() {
		// Counts entities in the set, not tree nodes, so the top node and copies under other
		// parents are not counted.
		if (getEntitySet() != null) {
			return getEntitySet().getEntityCount();
		}
		return 0;
	}

	public boolean getShowContextMenu() {
		return bShowContextMenu;
	}

	/**
	 * Makes the first Entity the current Entity
	 */
	public void moveFirst() {

		Tree tree = treeviewer.getTree();

		TreeItem[] items = null;
		// With the top node included the first entity is its first child, which this selects; an
		// empty item list leaves the selection as it was.
		if (bIncludeTopNode) {
			// get children from top node
			items = tree.getItem(0).getItems();
		} else {
			// get toplevel items
			items = tree.getItems();
		}
		if (items.length != 0) {
			tree.setSelection(items[0]);
		}
	}

	/**
	 * Makes the last Entity the current Entity
	 */
	public void moveLast() {

		moveToID(getLastID());
	}

	/**
	 * Makes the next Entity the current Entity
	 */
	public void moveNext() {

		moveToID(getNextID());
	}

	/**
	 * Makes the previous Entity the current Entity
	 */
	public void movePrevious() {

		moveToID(getPreviousID());
	}

	/**
	 * Selects the first item whose upper-cased text starts with the given string, so the prefix
	 * has to be upper case: "AB" finds "Abc", while "ab" finds nothing.
	 */
	public void moveTo(String string) {

		if (string == null) {
			return;
		}

		moveTo(treeviewer.getTree(), string);
	}

	/**
	 * Checks each top-level item and, when it does not match, searches its subtree depth first
	 * before going on to the next top-level item.
	 */
	private void moveTo(Tree tree, String string) {

		for (TreeItem i : tree.getItems()) {
			if (i.getText().toUpperCase().startsWith(string)) {
				i.getParent().setSelection(i);
				break;
			} else {
				moveTo(i, string);
			}
		}
	}

	private void moveTo(TreeItem item, String string) {

		TreeItem[] items = item.getItems();
		Tree tree = item.getParent();

		for (TreeItem i : items) {
			// Stops as soon as the tree's current selection already matches, so a match found
			// deeper in the recursion is not replaced by a later sibling.
			if (tree.getSelectionCount() > 0 &&
				tree.getSelection()[0].getText() != null &&
				tree.getSelection()[0].getText().toUpperCase().startsWith(string)) {
				break;
			} else {
				if (i.getText() != null && i.getText().toUpperCase().startsWith(string)) { 
					i.getParent().setSelection(i);
					break;
				} else {
					moveTo(i, string);
				}
			}
		}
	}

	/**
	 * Selects the main node for the OID; an unknown OID, null included, leaves the selection
	 * unchanged.
	 */
	public void moveToID(AppOID id) {
		List elems = (List) htNodesRelations.get(id);
		if (elems != null && elems.size() > 0) {
			TreeViewModelElement element =  (TreeViewModelElement)elems.get(0);
			treeviewer.setSelection(new StructuredSelection(element));
		}
	}
	
	public void openMultipleUpdate(int mode) {

		ViewUtils.openMultipleUpdate(this, mode);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener l) {
		treeviewer.removeSelectionChangedListener(l);
	}

	public void selectAll() {
		treeviewer.getTree().selectAll();
	}

	/**
	 * Moves the listener registration to the new set and rebuilds the whole node map and model
	 * from its recordset. A null set only unregisters and returns, leaving the old nodes and model
	 * in place. Errors show a message box and leave model as it was.
	 */
	public void setEntitySet(IAppEntitySet set) {
		
		try {
			if (oEntitySet != null) {
				oEntitySet.removeEntitySetListener(this);
			}
			
			oEntitySet = set;
			
			if (this.oEntitySet != null) {
				oEntitySet.addEntitySetListener(this);
			} else {
				return;
			}
	
			htNodesRelations.clear();
			
			// The top node is created first so builders can attach parentless records to
			// getNode(AppOID 0); it toggles on double click instead of opening.
			if (bIncludeTopNode) {
				TreeViewModelElement element = 
					new TreeViewModelElement(new AppOID(0L), 
											this.oEntitySet.getEntityInfo().getText(), 
											this.oEntitySet.getEntityInfo().getIconName());
				element.setExpandOnDoubleClick(true);
				createNode(element);
			}
	
			AppEntityInfo oEntityInfo = oEntitySet.getEntityInfo();
			AppRecordset _oRS = oEntitySet.getRecordset();
			
			// An empty recordset leaves only the top node, if any.
			if (_oRS.getRecordCount() > 0) {
				//check is Parent Attribute is from ToMany or ToOne
	
				if ( ( oEntitySet.getEntityInfo().getParentAttributeID() != null )
					&&
					(AppObjectModel.getAttributeInfo( oEntitySet.getEntityInfo().getParentAttributeID() ).
													  getSystemType() ==
													  372965378L ) ) {
	
					buildMultipleParentRelation(oEntityInfo, _oRS);
					
					
				} else { // default
					buildNormalTree(oEntityInfo, _oRS);
				}
			}
			
			// A sorter is added only for auto-sort views without an ordering attribute; with an
			// ordering attribute the recordset order is kept.
			if (oViewInfo != null && oViewInfo.getAutoSort() && sorted) { 
				treeviewer.setSorter(new ViewerSorter());
			}
			
			// The caller still has to set model as the viewer input for the rebuilt tree to be
			// shown, as load and entitySetEvent do.
			model = buildModel(htNodesRelations);
		
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		}
	}

	private void setSorted(boolean sorted) {
		this.sorted = sorted;
	}
	
	/**
	 * Builds single-parent relations in one pass over the records. When a record names a parent
	 * not seen yet, a placeholder node with text "<Load later>" is created; when that parent's own
	 * record arrives, the existing node gets its real text and icon. After the pass, children
	 * whose parent is still a placeholder (its record was not loaded) move to the top node or
	 * become roots, and the placeholders are dropped from the key lists.
	 */
	protected void buildNormalTree(AppEntityInfo oEntityInfo,
			AppRecordset _oRS) {

		AppOID[] oaOid = oEntitySet.getAttributeSelection().
			getAttributesArray();
		
		// Each index is the column position in the attribute selection, or -1 when the entity has
		// no such attribute or it was not loaded.
		int nIdxPK = getIndexForAttribute(oaOid, 
				oEntityInfo.getPrimaryKeyID());
		
		int nIdxParent = getIndexForAttribute(oaOid, 
				oEntityInfo.getParentAttributeID());

		int nIdxIcon = getIndexForAttribute(oaOid, 
				oEntityInfo.getIconAttributeID());

		int nIdxShow = getIndexForAttribute(oaOid, 
				oEntityInfo.getDefaultShowAttributeID());


		int nIdxOrder = getIndexForAttribute(oaOid, 
				oEntityInfo.getOrderingAttributeID());

		// An ordering attribute sorts by parent and then order and turns the viewer sorter off;
		// without one, records are sorted by parent only when a parent column exists and the
		// viewer sorter may be used.
		if (nIdxOrder > -1) {
			setSorted(false);
			if (nIdxParent > -1) {
				_oRS.setSort(new int[] { nIdxParent, nIdxOrder });
			} else {
				// sort by order
				_oRS.setSort(new int[] { nIdxOrder });
			}
		} else {
			setSorted(true);
			if (nIdxParent > -1) {
				// sort by parent
				_oRS.setSort(new int[] { nIdxParent });
			}
		}

		// iterate through records and create node relations
		_oRS.moveFirst();
		AppField[] oFields = _oRS.getFields();

		while (!_oRS.getEOF()) {

			AppOID oPkParent = getPkParent(oFields, nIdxParent);
			
			// The primary key column is read as a long.
			AppOID oPk = new AppOID(oFields[nIdxPK].
			                               getLong());

			String sCurrent = getShowCurrent(oEntityInfo, oFields, 
										nIdxShow, oPk);

			TreeViewModelElement parent = null;

			if (oPkParent != null) {
				parent = getNode(oPkParent);
			}

			String sIconName = getIconName(oEntityInfo,
											oFields, nIdxIcon, oPk);

			// Icon fallback order: the record's icon column, the parent node's icon, the entity's
			// icon name, and finally the entity name; a child under a parent with icon "folder"
			// and no icon value of its own gets "folder".
			if (sIconName == null) {
				sIconName = (parent != null ? parent.sIconName : oEntityInfo.getIconName());
			}
			
			if (sIconName == null) {
				sIconName = oEntityInfo.getName();
			}

			TreeViewModelElement current = null;
			
			// A node for this key can only exist already as a placeholder made by an earlier
			// child, which is filled in here.
			if (getNode(oPk) != null) {
				// node already exists: only update show text and icon
				current = getNode(oPk);
				current.showText = sCurrent;
				current.sIconName = sIconName;

			} else {
				// fill all
				current = new TreeViewModelElement(oPk);
				current.showText = sCurrent;
				current.sIconName = sIconName;
				createNode(current);
			}
			
			// A record without a parent goes under the top node; without the top node it stays
			// parentless and buildModel makes it a root.
			if (oPkParent == null) {
				if (bIncludeTopNode) {
					TreeViewModelElement top = getNode(new AppOID(0L));
					top.addChild(current);
					current.setParent(top);
				}
			} else {
				// The placeholder borrows the child's icon until its own record, if any, arrives.
				if (parent == null) {
					parent = new TreeViewModelElement(oPkParent);
					parent.showText = "<Load later>"; //$NON-NLS-1$
					parent.sIconName = sIconName;
					createNode(parent);
				}
				parent.addChild(current);
				current.setParent(parent);
			}

			_oRS.moveNext();
		}
		
		//lookup nodes, that were used prior to occurrence
		Object[] list = htNodesRelations.entrySet().toArray();
		for (int i = 0; i < list.length; i++) {
			List children = (List) ((Map.Entry) list[i]).getValue();
			for (int j = 0; j < children.size(); j++) {
				TreeViewModelElement e = (TreeViewModelElement) children.get(j);
				// Real parents had their placeholder text replaced in the loop above, so "<Load
				// later>" is left only on parents whose records were never loaded.
				if (e.getParent() != null && 
						"<Load later>".equals(e.getParent().showText)) { //$NON-NLS-1$
					if (bIncludeTopNode) {
						e.setParent(getNode(new AppOID(0L)));
						getNode(new AppOID(0L)).addChild(e);
					} else {
						e.setParent(null);
					}
				}
			}

			// Removes placeholder nodes themselves from the key lists.
			for (int j = 0; j < children.size(); j++) {
				if ("<Load later>".equals(((TreeViewModelElement) children.get(j)).showText)) {
					children.remove(j);
				}
			}
		}
	}
	
	/**
	 * The first node in a key's list is the main one; its children are copied onto every other
	 * copy of that key so each copy shows the same subtree.
	 */
	private void checkNodes(List nodes) {
		if (nodes == null || nodes.size() < 2) {
			return;
		}
		
		// nodes.get(0) is the main 
		Object obj0 = nodes.get(0);
		if (obj0 instanceof TreeViewModelElement) {
			TreeViewModelElement main =	(TreeViewModelElement) obj0;
			for (int y = 1; y < nodes.size(); y++) {
				if (nodes.get(y) instanceof TreeViewModelElement) {
					checkNodesImpl(main, (TreeViewModelElement)nodes.get(y));
				}
			}
		}
	}
	
	/**
	 * Deep-clones each child of main whose key target does not already have among its direct
	 * children, and hangs the clone under target.
	 */
	private void checkNodesImpl(TreeViewModelElement main, TreeViewModelElement target) {
		Object[] sub = main.getChildren();
		if (sub.length > 0) {
			for (int k = 0; k < sub.length; k++) {
				if (sub[k] instanceof TreeViewModelElement 
						&& 
					!isExistedKeyWithSubNodes(target, ((TreeViewModelElement)sub[k]).getKey())) {
					TreeViewModelElement clone = (TreeViewModelElement) ((TreeViewModelElement)sub[k]).clone();
					clone.setParent(target);
					target.addChild(clone);
				}
			}
		}
	}
	
	/**
	 * Checks direct children only, comparing keys with equals.
	 */
	private boolean isExistedKeyWithSubNodes(TreeViewModelElement element, Object key) {
		Object[] sub = element.getChildren();
		if (sub.length > 0) {
			for (int k = 0; k < sub.length; k++) {
				if (sub[k] instanceof TreeViewModelElement && ((TreeViewModelElement)sub[k]).getKey().equals(key)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds relations where a record can have several parents. Every record first gets one node
	 * with no links. The parent links then come from a separate relation entity: the target entity
	 * of the parent attribute, read through its relation-to-parent attribute and one foreign key
	 * attribute. A child met a second time is added again as a copy under the other parent, and
	 * copied subtrees are evened out afterwards.
	 */
	protected void buildMultipleParentRelation(AppEntityInfo oEntityInfo,
												AppRecordset _oRS) {

		AppOID[] oaOid = oEntitySet.getAttributeSelection().
								 getAttributesArray();
				
		int nIdxPK = getIndexForAttribute(oaOid, 
				oEntityInfo.getPrimaryKeyID());

		int nIdxShow = getIndexForAttribute(oaOid, 
				oEntityInfo.getDefaultShowAttributeID());

		// iterate through records and create node relations
		AppField[] oFields = _oRS.getFields();

		for (_oRS.moveFirst() ; !_oRS.getEOF() ; _oRS.moveNext() ) {

			AppOID oPk = new AppOID(
					oFields[nIdxPK].getLong());

			String sCurrent = getShowCurrent(oEntityInfo, 
									oFields, nIdxShow, oPk);

			// just create node, do not create any relation betweem them
			createNode( new TreeViewModelElement(oPk, sCurrent, 
									oEntitySet.getEntityInfo().getIconName() ) );
		}

		// search relation entity
		AppOID parentOid =
			oEntityInfo.getParentAttributeID();

		// The relation entity is the target of the parent attribute, and relationToParent is the
		// ID of the relation attribute that leads back from it.
		AppEntityInfo eiRelation =
			AppObjectModel.getAttributeInfo(parentOid).
									getEntityToInfo();
		
		// search before the relation
		long relationToParent =
			AppObjectModel.getAttributeInfo(parentOid).
									getRelationToParent().longValue();

		// this is the ID of the foreing key in the parent attribute
		AppOID oForeignKeyAttrID = null; 
		
		// search through eiRelation for the foreign key role
		for (int i=0; i<eiRelation.getAttributes().length; i++) {
			
			AppAttributeInfo aiTmp = 
							eiRelation.getAttributes()[i];
			
			
			// Picks the first attribute of the relation entity that has the system type code
			// checkForDrag accepts, points at this view's entity and is not relationToParent;
			// without one no links are made and every node stays a root or goes under the top
			// node.
			if ((aiTmp.getSystemType() == 
					372965377L ) &&
					(aiTmp.getEntityToInfo().getID().
							longValue() == 
					oViewInfo.getEntityInfo().getID().
							longValue())) {

				if (aiTmp.getID().longValue() != relationToParent) {
					oForeignKeyAttrID = aiTmp.getID();
					break;
				}
			}
		}

		Vector doubleNodes = null;

		// now, open the relation entity and take the foreign key
		if (oForeignKeyAttrID != null) {

			// The foreign key goes in first and relationToParent second, which fixes the column
			// order read as field 0 and field 1 below.
			AppAttributeSelection as =
					new AppAttributeSelection();

			as.putValue(oForeignKeyAttrID);
			as.putValue(relationToParent);

			AppWhere oWhere = new AppWhere();
			if (oViewInfo.getFilterInfo() != null) {
				oWhere.merge(oViewInfo.getFilterInfo().getWhere(
						AppUIManager.getSession()));
			}
			// The view filter is applied to the entity reached through relationToParent, so only
			// relation rows whose entity passes the filter are loaded.
			AppWhere oWhereRel = new AppWhere();
			oWhereRel.putValue(
					new AppOID(relationToParent), 
					oWhere);
			
			AppRecordset oRS = AppUIManager.getSession().getEntityHome(eiRelation.getID()).
					load(as, oWhereRel);
			
			if (oRS.getRecordCount() > 0) {

				// Column 0 (the foreign key value) is used as the parent OID and column 1 (the
				// relationToParent value) as the child OID.
				AppField oParent = oRS.getField(0);
				AppField oChild = oRS.getField(1);

				for (; !oRS.getEOF(); oRS.moveNext()) {

					TreeViewModelElement parent = 
							getNode(new AppOID(oParent.getLong()));
					TreeViewModelElement child = 
							getNode(new AppOID(oChild.getLong()));

					// Relation rows naming an OID that has no node in this tree are skipped.
					if ((parent != null) && (child != null)) {

						// The first parent found takes the main node; every later parent gets a
						// new copy with the same key, text and icon, appended to that key's list.
						if ( child.getParent() == null ) {
							parent.addChild( child );
							child.setParent( parent );
						} else {
							// child already has a parent: add a copy under this parent
							TreeViewModelElement childClone =
								new TreeViewModelElement(
										child.key, 
										child.showText, 
										child.sIconName);

							List childList = 
								(List) htNodesRelations.get( child.key );

							childList.add( childClone );
							childClone.setParent( parent );
							parent.addChild( childClone );

							// create list for searching parent double
							if ( null == doubleNodes ) {
								doubleNodes = new Vector();
							}
							// Each key list is queued once however many copies it receives, for
							// the subtree copying below.
							if ( !doubleNodes.contains(childList) ) {
								doubleNodes.addElement(childList);
							}
						}
					}
				}
			}
			
			// Runs after all links exist, so each main node's full child list is copied to its
			// copies; a failure in one list is logged and the rest go on.
			if (doubleNodes != null) {
				for (int index=0; index < doubleNodes.size(); index++) {
					List i = (List) doubleNodes.elementAt(index);
					if (i.size() > 1) {
						//only if more than one node is existed
						try {
							checkNodes(i);
						} catch (Throwable t){
							AppLog.log(t);
						}
					}
				}
			}
		}
		
		//lookup nodes, that were used prior to occurrence
		Object[] list = htNodesRelations.entrySet().toArray();
		// Null when the top node is not included, in which case parentless nodes stay roots.
		TreeViewModelElement top = getNode(new AppOID(0L));
		for (int i = 0; i < list.length; i++) {
			List children = (List) ((Map.Entry) list[i]).getValue();
			for (int j = 0; j < children.size(); j++) {
				TreeViewModelElement e = (TreeViewModelElement) children.get(j);
				// The top node is excluded so it is not made its own child.
				if (top != null && e.getParent() == null && e != top) {
					// add parent to root
					e.setParent(top);
					top.addChild(e);
				}
			}
		}
		
	}

	/**
	 * A null key stands for the top node's key 0. Returns the main node or null.
	 */
	public TreeViewModelElement getNode(AppOID key) {
		if (key == null) {
			key = new AppOID(0L);
		}
		List list = (List) htNodesRelations.get(key);
		if (list != null) {
			return (TreeViewModelElement) list.get(0);
		}
		return null;
	}
	
	/**
	 * Returns the main node and all its copies, or an empty array when the key is unknown.
	 */
	public TreeViewModelElement[] getNodes(AppOID key) {
		if (key == null) {
			key = new AppOID(0L);
		}
		List list = (List) htNodesRelations.get(key);
		if (list != null) {
			return (TreeViewModelElement[]) list.toArray(new TreeViewModelElement[list.size()]);
		}
		return new TreeViewModelElement[0];
	}

	/**
	 * Unlike the AppOID overload, null is not mapped to the top node; a call whose argument is
	 * typed AppOID always binds to the overload above.
	 */
	public TreeViewModelElement getNode(Object key) {
		List list = (List) htNodesRelations.get(key);
		if (list != null) {
			return (TreeViewModelElement) list.get(0);
		}
		return null;
	}

	/**
	 * Appends the node to its key's list, so the first node created for a key stays the main one
	 * returned by getNode.
	 */
	protected void createNode(TreeViewModelElement model) {

		List list = (List) htNodesRelations.get(model.key);
		if (list == null) {
			list = new ArrayList();
		}
		list.add(model);
		htNodesRelations.put(model.key, list);
	}

	private AppOID getPkParent(AppField[] oFields, int nIdxParent) {
		
		if (nIdxParent > -1) {
			Object value = oFields[nIdxParent].getValue();
			// The parent column is expected to hold a Double; 42.0 becomes OID 42 and null means
			// no parent.
			return value == null ? null : new AppOID(((Double) value).longValue());
		}
		return null;
	}

	/**
	 * Returns the position of the attribute in the definition array by comparing long values, or
	 * -1 when it is absent or either argument is null; for definitions [10, 20, 30] and attribute
	 * 20 the result is 1.
	 */
	protected static final int getIndexForAttribute(AppOID[] oDefinitionIDs, AppOID oAttributeID)
	{
		int result = -1;

		if ((oDefinitionIDs == null) || (oAttributeID == null))
		{
			return result;
		}

		for (int i=0; i<oDefinitionIDs.length; i++)
		{
			if (oDefinitionIDs[i].longValue() == oAttributeID.longValue())
			{
				result = i;
				break;
			}
		}
		return result;
	}
    protected String getShowCurrent(AppEntityInfo oEntityInfo, AppField[] oFields, int nIdxShow, AppOID oid) {
    	// For entity info ID 102, an OID that resolves to an entity info in the object model shows
    	// that info's text.
    	if (oEntityInfo.getID().longValue() == 102 && AppObjectModel.getEntityInfo(oid) != null) {
    		return AppObjectModel.getEntityInfo(oid).getText();
    	}
    	// With view fields, the value in each of the first fields.length columns is converted
    	// through its attribute info and joined with " / ", as in "A / B". The first value is kept
    	// even when null, later nulls are skipped. Without view fields, the default show column is
    	// printed with toString.
    	if ((getViewInfo() != null) && (getViewInfo().getFields() != null)) {
    		AppFieldInfo[] fields = getViewInfo().getFields();
    		String current = "";
    		for (int i=0; i<fields.length; i++) {
    			Object x = fields[i].getAttributeInfo().toObject(AppUIManager.getSession(), oFields[i].getString());
    			String temp = fields[i].getAttributeInfo().valueToString(AppUIManager.getSession(), x);
    			if (i == 0) {
    				current = temp;
    			}
    			else if (temp != null) {
    				current += " / " + temp;
    			}
    		}
    		return current;
    	}
    	else {
    		
    		Object val = oFields[nIdxShow].getValue();		
    		return val.toString();
    	}	
    }

    public void setReadOnly(boolean bReadOnly) {
    	this.bReadonly = bReadOnly;
    }
    
	/**
	 * Resolved from the selected entity when there is one, else from the set's current entity, so
	 * the result can change with the selection.
	 */
	public AppEntityInfo getEntityInfo() {
		AppOID oid = getSelectedID();
		return 
			oEntitySet != null ?
				(oid != null ? 		
					AppObjectModel.getEntityInfo( oEntitySet.getEntity( oid ) )	:
					AppObjectModel.getEntityInfo( oEntitySet.getEntity() ) ) : 
				null;
	}   
	
	/**
	 * Null when the icon column is not loaded or holds no value, which makes buildNormalTree fall
	 * back to inherited icons.
	 */
	protected String getIconName(AppEntityInfo oEntityInfo, AppField[] oFields, int nIdxIcon, AppOID oid){

		if (nIdxIcon != -1){
			String _icon = oFields[nIdxIcon].getString();
			if (_icon != null){
				return _icon;
			}
		}
		return null;
	}

	public void setOnlyTransferChangesWhenSave(
			boolean onlyTransferChangesWhenSave) {
		
			bOnlyTransferChangesWhenSave = onlyTransferChangesWhenSave;
	}
	
	/**
	 * Checks the main nodes of the given OIDs in the checkbox viewer, or selects them in the plain
	 * viewer; a null array changes nothing.
	 */
	public void setSelectedItems(AppOID[] oids) {
		
		if (oids == null) {
			return;
		}
		List l = new ArrayList();
		for (AppOID oid : oids) {
			l.add(getNode(oid));
		}
		if (treeviewer instanceof CheckboxTreeViewer) {
			((CheckboxTreeViewer)treeviewer).setCheckedElements(l.toArray());
		} else {
			StructuredSelection selection = new StructuredSelection(l);
			treeviewer.setSelection(selection);
		}
	}
	
	public void setShowContextMenu(boolean bShow){
		if (bShowContextMenu != bShow) {
			bShowContextMenu = bShow;
			// Showing builds a new menu each time; hiding disposes whatever menu the control
			// currently has.
			if (bShow) {
				treeviewer.getControl().setMenu(createContextMenu());
			} else {
				Menu menu = treeviewer.getControl().getMenu(); 
				if (menu != null && !menu.isDisposed()) {
					menu.dispose();
				}
			}
		}
	}
	
	/**
	 * param is cast to AppOID for every event. Added and changed events update a single node,
	 * removed drops every node of the OID, and 64 rebuilds the tree from the same set while
	 * keeping the selection. The status is updated after any event, unknown codes included.
	 */
	public void entitySetEvent( IAppEntitySet entityset, int eventtype, 
								Object param ) {

		AppOID oid = (AppOID) param;

		switch (eventtype) {

			// 1: added, 4: changed
			case 1:
			case 4:

				if (oid != null && entityset != null) {
					updateNode(entityset, oid,  eventtype == 1);
				}
				break;
			
			// removed
			case 2:

				if (oid != null) {
					removeNode(oid);								
				}
				break;

			// rebuild the whole tree
			case 64:

				if (deleteRefresh) {
					deleteRefresh = false;
				} else {								
					AppOID _tmp_due = getSelectedID();

					// Passing the current set again re-registers the listener and rebuilds the
					// node map and model.
					setEntitySet(oEntitySet);

					// The rebuilt model must become the input again or the viewer keeps showing
					// the old one.
					treeviewer.setInput(model);

					if (_tmp_due != null) {
						moveToID(_tmp_due);
					}
					expandOrCollapseTree();
				}
				break;
		}
		
		updateStatus();
	}
	

	/**
	 * Reads the show, icon and parent values of one entity, and does nothing when the set does not
	 * contain the OID. For a new entity it builds a node, hangs it under its parent or the top
	 * node, registers it and tells the model, which refreshes the viewer. For a changed entity it
	 * updates text and icon in place, but falls back to a full refresh when the parent differs.
	 */
	protected void updateNode(IAppEntitySet entityset, AppOID oid, boolean bAdded) {
		
		AppEntityInfo oEntityInfo = getEntityInfo();

		AppAttributeSelection as = new AppAttributeSelection(
				oEntityInfo.getDefaultShowAttributeID());

		// get the icon
		if (oEntityInfo.getIconAttributeID() != null) {
			as.putValue(oEntityInfo.getIconAttributeID());
		}

		// get the Parent Attribute ID
		if (oEntityInfo.getParentAttributeID() != null) {
			as.putValue(oEntityInfo.getParentAttributeID());
		}

		if (entityset.containsOID(oid)) {
			IAppEntity entity = 	entityset.open(
						oid, as);
			String current = "";
			// Same " / " joining rule as getShowCurrent, but using the entity's string values.
			if ((getViewInfo() != null) && (getViewInfo().getFields() != null)) {
				AppFieldInfo[] fields = getViewInfo().getFields();
				for (int i = 0; i < fields.length; i++) {
					String temp = entity.getValueAsString(fields[i].getAttribute());
					if (i == 0) {
						current = temp;
					}
					else if (temp != null) {
						current += " / " + temp;
					}
				}
			}
			else {
				current = (String)entity.getValue(oEntityInfo.getDefaultShowAttributeID());
			}

			// The entity's icon name is used unless the icon attribute holds a value.
			String icon = oEntityInfo.getIconName();
			if (oEntityInfo.getIconAttributeID() != null) {
				Object value = entity.getValue(oEntityInfo.getIconAttributeID());
				if (value != null) {
					icon = (String)value;
				}
			}
			
			if (bAdded) {
				TreeViewModelElement newNode = 
					new TreeViewModelElement(oid, current, icon);
				if ((oEntityInfo.getParentAttributeID() != null) && 
			     (AppObjectModel.getAttributeInfo(oEntityInfo.getParentAttributeID()).getSystemType() ==
					372965377L)) {
					// The parent is read only for a parent attribute of this system type code;
					// other parent types put the new node under the top node or leave it a root.
					AppOID subOID = entity.getSubOID(oEntityInfo.getParentAttributeID().longValue());
					if (subOID != null) {
						TreeViewModelElement parent = getNode(subOID);
						if (parent != null) {
							parent.addChild(newNode);
							newNode.setParent(parent);
						} else {
							// A parent OID without a node leaves the new node parentless, and the
							// content provider then adds it to the roots.
							newNode.setParent(null);
						}
					} else {
						if (bIncludeTopNode) {
							newNode.setParent(getNode(new AppOID(0L)));
							getNode(new AppOID(0L)).addChild(newNode);
						} else {
							newNode.setParent(null);
						}
					}
				} else {
					if (bIncludeTopNode) {
						// add parent to root
						newNode.setParent(getNode(new AppOID(0L)));
						getNode(new AppOID(0L)).addChild(newNode);
					} else {
						newNode.setParent(null);
					}
				}
				createNode(newNode);
				// The model calls its listener directly, so the model must already be the viewer
				// input; the parent's child list was updated above, so refreshing the parent shows
				// the node.
				model.addElement(newNode);
				expandOrCollapseTree();
				moveToID((AppOID)newNode.key);
			} else {
				AppOID subOID =null;
				if ((oEntityInfo.getParentAttributeID() != null) &&
					(AppObjectModel.
							getAttributeInfo(oEntityInfo.getParentAttributeID()).
							getSystemType() ==
						372965377L)) {
					subOID = entity.getSubOID(oEntityInfo.getParentAttributeID().longValue());
				}
																				
				if (getNode(oid) != null) {
					List nodes = (List) htNodesRelations.get(oid);
					for (int i = 0; i < nodes.size(); i++) {
						TreeViewModelElement currentElement = (TreeViewModelElement) nodes.get(i);

						// Each copy's parent key is compared with the entity's parent OID, with a
						// null parent counting as null. For parent attributes of another type
						// subOID stays null, so any copy that has a parent, the top node included,
						// leads to the full refresh.
						if (!Utils.equals(subOID, currentElement.getParent() != null ? (AppOID)currentElement.getParent().key : null)) {
							refresh();
							moveToID(oid);
							break;
						}
						currentElement.sIconName = icon;
						currentElement.showText = current;
						treeviewer.refresh(currentElement);
						moveToID(oid);
					}
				}
			}
		}
	}
	
	/**
	 * ViewUtils performs the removal; when it reports success, the nodes of the current selection
	 * are taken out.
	 */
	public void removeItems(int mode)
	{
		if (ViewUtils.removeItems(this, mode, true)) {
			removeNode(getSelectedID());
		}
	}
	
	/**
	 * For each copy of the OID, selects the copy's parent first so the selection does not stay on
	 * a removed node, then lets the model detach the copy and refresh. The key is dropped from the
	 * map last. Unknown OIDs and read-only views leave the tree unchanged.
	 */
	protected void removeNode(AppOID oid) {
		if (htNodesRelations.get(oid) == null || getReadOnly()) {
			return;
		}
		List list = (List) htNodesRelations.get(oid);
		for (int i = 0; i < list.size(); i++) {
			TreeViewModelElement element = (TreeViewModelElement)list.get(i);
			if (element.getParent() != null) {
				moveToID((AppOID)element.getParent().key);
			}
			model.removeElement(element);
		}
		htNodesRelations.remove(oid);
	}

	/**
	 * One tree node: the key (the entity OID, or key 0 for the top node), the shown text, an icon
	 * name, a parent link and a synchronized child list. Equality uses the key and the whole
	 * parent chain, while the hash uses only the key, so copies of one key share a hash bucket but
	 * stay distinct elements.
	 */
	public static class TreeViewModelElement implements Cloneable
	{
		TreeViewModelElement parent;
		List<TreeViewModelElement> children = Collections.synchronizedList(new ArrayList<TreeViewModelElement>());
		protected boolean expandOnDoubleClick = false;
		protected Object key;
		protected String showText;
		protected String sIconName;
		/**
		 * Free payload; copied by reference when the node is cloned.
		 */
		protected Object data;

		public TreeViewModelElement(Object key) {
			this(key, null);
		}

		public TreeViewModelElement(Object key, String showText) {
			this(key, showText, null);
		}

		public TreeViewModelElement(Object key, String showText, String sIconName) {
			this.key = key;
			this.showText = showText;
			this.sIconName = sIconName;
		}

		public void addChild(TreeViewModelElement child) {
			children.add(child);
		}
		
		public void removeChild(TreeViewModelElement child) {
			children.remove(child);
		}

		/**
		 * Returns a snapshot array, so callers may change the child list while going through it.
		 */
		public TreeViewModelElement[] getChildren() {
			return children.toArray(new TreeViewModelElement[children.size()]);
		}

		public void setParent(TreeViewModelElement parent) {
			this.parent = parent;
		}

		public TreeViewModelElement getParent() {
			return parent;
		}

		public String getShowText() {
			return showText;
		}

		public void setShowText(String showText) {
			this.showText = showText;
		}
		
		public boolean isExpandOnDoubleClick() {
			return expandOnDoubleClick;
		}

		public void setExpandOnDoubleClick(boolean expandOnDoubleClick) {
			this.expandOnDoubleClick = expandOnDoubleClick;
		}

		public String getSIconName() {
			return sIconName;
		}

		public void setSIconName(String iconName) {
			sIconName = iconName;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object object) {
			data = object;
		}

		public Object getKey() {
			return key;
		}

		public int hashCode() {
			final int PRIME = 31;
			int result = 1;
			result = PRIME * result + ((key == null) ? 0 : key.hashCode());
			return result;
		}

		/**
		 * Compares parents recursively up to the roots: copies of key 7 under parents 3 and 5 are
		 * unequal, while two nodes with key 7 under equal parent chains are equal.
		 */
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final TreeViewModelElement other = (TreeViewModelElement) obj;
			if (key == null) {
				if (other.key != null)
					return false;
			} else if (!key.equals(other.key))
				return false;
			if (parent == null) {
				if (other.parent != null)
					return false;
			} else if (!parent.equals(other.parent))
				return false;
			return true;
		}

		/**
		 * Deep copy of the subtree; the copy has no parent until the caller sets one.
		 */
		public Object clone() {
			return cloneTreeNode(this);
		}

		/**
		 * Copies key, text, icon, data and the double-click flag, then clones each child
		 * recursively and hangs the clones under the copy, leaving out any child whose key already
		 * occurs among its own ancestors.
		 */
		private Object cloneTreeNode(TreeViewModelElement obj) {
			TreeViewModelElement copy = new TreeViewModelElement(obj.getKey(), obj.getShowText(), obj.getSIconName()); 
			copy.setData(obj.getData());
			copy.setExpandOnDoubleClick(obj.isExpandOnDoubleClick());
			TreeViewModelElement[] c = obj.getChildren();
			if (c.length > 0) {
				for (int k = 0; k < c.length; k++) {
					if (!checkParentLoop(c[k])) {
						TreeViewModelElement clone = (TreeViewModelElement) c[k].clone();
						clone.setParent(copy);
						copy.addChild(clone);
					}
				}
			}
			return copy;
		}

		/**
		 * True when the node's key equals the key of any ancestor; for a node with key 4 whose
		 * ancestors have keys 9 and 4, the loop stops at the second one.
		 */
		private boolean checkParentLoop(TreeViewModelElement target) {
			if (target == null) {
				return false;
			}
			TreeViewModelElement parent = target.getParent();
			while (parent != null) {
				if (target.getKey().equals(parent.getKey())) {
					return true;
				}
				parent = parent.getParent();
			}
			return false;
		}

		public String toString() {
			return showText;
		}
	}

	/**
	 * Holds the root list built by buildModel and one listener, the content provider, to which
	 * element additions and removals are forwarded.
	 */
	public static class TreeViewModel {

		List<TreeViewModelElement> roots;
		private IDeltaListener listener;

		public TreeViewModel(List<TreeViewModelElement> roots) {
			this.roots = roots;
		}
		/**
		 * Keeps only the last listener added.
		 */
		public void addListener(IDeltaListener l) {
			listener = l;
		}

		public void removeListener(IDeltaListener l) {
			if (listener == l) {
				listener = null;
			}
		}

		public void addElement(TreeViewModelElement el) {
			// Requires a registered listener, which exists only while this model is the viewer
			// input.
			listener.add(new DeltaEvent(el));
		}

		public void removeElement(TreeViewModelElement el) {
			listener.remove(new DeltaEvent(el));
		}
	}

	private class AppTreeLabelProvider extends LabelProvider implements ILabelProvider {

		/**
		 * The label is the node's show text; an icon comes from its icon name only while pictures
		 * are switched on for views.
		 */
		public String getText(Object treeElement) {
			return ((TreeViewModelElement) treeElement).showText;
		}

		public Image getImage(Object treeElement) {
			if (!ViewUtils.getShowPicturesInViews()) {
				return null;
			}
			return AppUIManager.getImageProvider().
					getIcon(((TreeViewModelElement) treeElement).sIconName);
		}
	}

	/**
	 * Carries the element that was added or removed.
	 */
	private static class DeltaEvent {
		protected Object source;
		public DeltaEvent(Object source) {
			this.source = source;
		}
	}

	private interface IDeltaListener {
		void add(DeltaEvent event);
		void remove(DeltaEvent event);
	}

	/**
	 * Feeds the viewer from a TreeViewModel and, as the model's listener, applies additions and
	 * removals to the model and the viewer.
	 */
	private class AppTreeContentProvider implements ITreeContentProvider, IDeltaListener {
		
		private TreeViewer viewer;

		public Object[] getElements(Object parent) {
			// Returns a snapshot of the roots; any other input, such as the list set by clearAll,
			// gives no elements.
			if (parent instanceof TreeViewModel) {
				List l = ((TreeViewModel) parent).roots;
				return (TreeViewModelElement[]) l.toArray(new TreeViewModelElement[l.size()]);
			}
			return new TreeViewModelElement[0];
		}

		public Object[] getChildren(Object parentElement) {
			return ((TreeViewModelElement) parentElement).getChildren();
		}

		public boolean hasChildren(Object element) {
			return ((TreeViewModelElement) element).getChildren().length != 0;
		}

		public Object getParent(Object element) {
			return ((TreeViewModelElement) element).getParent();
		}

		/**
		 * Moves the listener registration from the old model to the new one so deltas reach this
		 * provider only for the shown model.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			this.viewer = (TreeViewer) viewer;
			if (oldInput != null) {
				((TreeViewModel) oldInput).removeListener(this);
			}
			if (newInput != null) {
				((TreeViewModel) newInput).addListener(this);
			}
		}

		public void dispose() {
		}

		public void add(DeltaEvent event) {

			// The caller has already added a parented element to its parent, so only that parent
			// is refreshed; a parentless element is appended to the roots and the whole tree
			// refreshed.
			TreeViewModelElement element = ((TreeViewModelElement) event.source);
			TreeViewModelElement parent = element.getParent();
			if (parent != null) {
				viewer.refresh(parent);
			} else {
				((TreeViewModel) viewer.getInput()).roots.add(element);
				viewer.refresh();
			}
		}

		public void remove(DeltaEvent event) {

			TreeViewModelElement element = ((TreeViewModelElement) event.source);
			// Detaches the element from its parent, or from the roots, by equals, which matches on
			// key and parent chain, and refreshes.
			TreeViewModelElement parent = element.getParent();
			if (parent != null) {
				parent.removeChild(element);
				viewer.refresh(parent);
			} else {
				((TreeViewModel) viewer.getInput()).roots.remove(element);
				viewer.refresh();
			}
		}
	}

	public void addItemSelectionListener(ISelectionChangedListener listener) {
		addSelectionChangedListener(listener);
	}

	/**
	 * Has no effect; clearAll is the method that empties the tree.
	 */
	public void clear() {

	}

	public void editCopy() {
		ViewUtils.editCopy(this);
	}

	public void editPaste() {
		ViewUtils.editPaste(this);
	}

	public DataObject getSelectedDataObject() {

		// Adds the main node's show text for every selected OID, then an AppDataObject with the
		// set and the OIDs, carrying the first selected element as its data; null when nothing is
		// selected.
		AppOID[] oids = getItems(2);

		if (oids != null) {
			DataObject dObject = new DataObject();
			for (int i = 0; i < oids.length; i++){
			 dObject.addData(this.getNode(oids[i]).getShowText()); 
			}
			AppDataObject iAppData = new AppDataObject(getEntitySet(), oids); 
			Object obj = ((StructuredSelection) treeviewer.getSelection()).getFirstElement();
			if (obj instanceof TreeViewModelElement) {
				iAppData.setData(obj);
			}
			dObject.addData(iAppData);
			return dObject;
		}
		return null;
	}

	
	public void collapse() {
		treeviewer.collapseAll();
	}

	
	public void expand() {
		treeviewer.expandAll();
	}
	
	/**
	 * Always reports groups, since the tree levels serve as them.
	 */
	public boolean hasGroups() {
		return true;
	}

	
	/**
	 * Loads synchronously with the given view info; only disabling the find and stop controls and
	 * reading the count happen under the lock.
	 */
	public int findAsync(Object lock, Control find, Control stop, IAppViewInfo viewInfo, AppEntityHome entityHome) {
		setViewInfo(viewInfo);
		load();
		synchronized (lock) {
			find.setEnabled(false);
			stop.setEnabled(false);
			return getItemCount();
		}
	}

	
	/**
	 * Returns null regardless of the tree's contents.
	 */
	public AppOID[] getItems() {
		return null;
	}

	public void setDoubleClick(boolean bValue) {
		bEnableDoubleClick = bValue;
	}

	public void openItems(int mode) {
		ViewUtils.openItems(this, mode);
	}

	public void removeItemSelectionListener(ISelectionChangedListener listener) {
		removeSelectionChangedListener(listener);
	}
	
	public boolean isExpandOnDoubleClick() {
		return expandOnDoubleClick;
	}

	public void setExpandOnDoubleClick(boolean expandOnDoubleClick) {
		this.expandOnDoubleClick = expandOnDoubleClick;
	}	
	
	/**
	 * Turns the view into a read-only picker: no double-click opening, no context menu, no edits
	 * or node removal.
	 */
	public void setSearchView() {
		this.setDoubleClick(false);
		this.setShowContextMenu(false);
		this.setReadOnly(true);
	}

	public AppPrintInfo createPrintInfo() {

		AppPrintInfo printInfo= new AppPrintInfo();
		// The stylesheet path is the tree folder, the current style sheet name and ".xsl".
		printInfo.setStyleSheet(getStyleSheetFolder() + getCurrentStyleSheet() + ".xsl");

		// The header shows the view info's text, or the text of the current entity when no view
		// info is set.
		if ( getViewInfo() != null ) {
			printInfo.getHeader().setCenterText( 
								getViewInfo().toString() );
		} else {
			printInfo.getHeader().setCenterText( 
								getEntityInfo().getText() );			
		}	
		
		return printInfo;
	}

	/**
	 * Returns the current style sheet.
	 * @return String
	 */
	public String getCurrentStyleSheet() {
		return this.currentStyleSheet;
	}


	public void setCurrentStyleSheet(String styleSheet) {
		this.currentStyleSheet = styleSheet;
	}
	
	
	public String getStyleSheetFolder() {
		// The system stylesheet folder with a "tree" subfolder.
		return AppSystem.getStyleSheetFolder()+"tree"+AppSystem.FILE_SEPARATOR; //$NON-NLS-1$
	}

	
	public void print(boolean bWithDialog) {
			AppPrintUtilities.print(this, bWithDialog);
	}
	
	public void preview() {
			AppPrintUtilities.preview(this);
	}

	public boolean getEnablePrintPreview(){
		return true;
	}
	
	/**
	 * Writes an OpenView document: an info element with header, right header and footer text, then
	 * a data element with one entity element per tree item, gathered depth first from the SWT
	 * items. The writer is flushed and closed at the end.
	 */
	public void toXML(OutputStream stream, AppPrintInfo info) throws IOException {
		AppXmlWriter writer = new AppXmlWriter(stream);

		writer.startElement("OpenView"); //$NON-NLS-1$
		writer.startElement("info"); //$NON-NLS-1$
		writer.attribute("header", info.getHeader().getCenterText());
		writer.attribute("headerright", info.getHeader().getRightText());
		writer.attribute("footer", info.getFooter().getCenterText());
		writer.endElement("info"); //$NON-NLS-1$
		writer.write("\n"); //$NON-NLS-1$
		writer.startElement("data"); //$NON-NLS-1$

		TreeItem[] items = getTreeViewer().getTree().getItems();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				addNode(writer, items[i], 0);
			}
		}
		writer.endElement("data"); //$NON-NLS-1$
		writer.endElement("OpenView"); //$NON-NLS-1$
		writer.flush();
		writer.close();
	}
	
	public void toXML(OutputStream stream, AppPrintInfo info, String servlet)
			throws IOException {
		// The servlet argument is ignored.
		toXML(stream, info);
	}

	/**
	 * Writes one item as entity, group and field elements, with the depth as the group caption and
	 * a dotted indent repeated once per level: at level 2 the text is prefixed with the indent
	 * piece twice. Children follow at level + 1. A failure shows a message box and skips that
	 * item's remaining subtree.
	 */
	private static void addNode(AppXmlWriter writer, TreeItem item, int level) {

		try {
			String text = item.getText();
			writer.startElement("entity"); //$NON-NLS-1$
				writer.attribute("caption", "ent"); //$NON-NLS-1$ //$NON-NLS-2$
				writer.attribute("key", "id"); //$NON-NLS-1$ //$NON-NLS-2$
				writer.startElement("group");
					writer.attribute("caption", ""+level);
					writer.startElement("field"); //$NON-NLS-1$
						writer.attribute("key", "1");
						String tab = "";
						for (int i=0; i<level; i++) {
							tab += ".  .  .  ";
						}
						writer.attribute("caption", tab); //$NON-NLS-1$
						writer.write(tab+text); //$NON-NLS-1$
					writer.endElement("field");
				writer.endElement("group");
			writer.endElement("entity"); //$NON-NLS-1$
			writer.write("\n");

			TreeItem[] items = item.getItems();
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					addNode(writer, items[i], level + 1);
				}
			}
		} catch(Throwable e) {
			AppMessageBox.showError(e);
		}
	}
	
	public static class CustomizerInfo extends IAppViewCustomizer.CustomizerInfo {
		
		/**
		 * Chooses the customizer class for a customizer slot: slots 2, 3 and 5 get none, slot 6
		 * gets TreeViewDialog, all others fall back to the inherited choice.
		 */
		public Class getCustomizer(int whichOne) {
			
			Class customizer = null;
			
			switch ( whichOne ) {
				case 2:
				case 3:
				case 5:
					customizer = null;
					break;
				case 6:
					customizer = TreeViewDialog.class;
					break;
				default:
					customizer = super.getCustomizer(whichOne);
					break;
			}
			
			return customizer;
		}
	}
	/**
	 * Dialog that edits the top node and expand settings of the tree view info given to
	 * setViewInfo; values are written back into that same object only when OK is pressed.
	 */
	public static class TreeViewDialog extends AppDialog implements IAppViewCustomizer {
		private boolean sysMode = false; //by default false
		private AppTreeViewInfo oViewInfo;
		private AppBooleanField oShowTopNode;
		private AppBooleanField oShowExpandTree;
		
		public TreeViewDialog( Shell oShell ) {
			super(oShell);
			this.setResizable();
			this.setText(AppUIManager.getCaptionText(1000077L, false));
			this.setHelpContextID(29);
		}
		
		public void dispose() {}
		
		/**
		 * get the view info 
		 */
		public IAppViewInfo getViewInfo() {
			return oViewInfo;	
		}
		/**
		 * enables or disables system mode
		 * @param newSysMode true: system mode, false: admin mode
		 */
		public void setSysMode(boolean newSysMode){
			this.sysMode = newSysMode;
		}
		
		/**
		 * sets the view info used for setting properties inside dialog
		 */ 
		public void setViewInfo(IAppViewInfo aViewInfo) {
			// Accepts only an AppTreeViewInfo; other types fail the cast.
			oViewInfo = (AppTreeViewInfo) aViewInfo;
		}

		protected void afterShow() {
			super.afterShow();
			// Packs the shell so it fits the two fields.
			getShell().pack();
		}

		public int showDialog() {
			return super.open();
		}

		protected void okPressed() {

			// An empty top node field means false and an empty expand field means true, matching
			// the view's defaults.
			Boolean bVal = (Boolean) oShowTopNode.getValue();
			oViewInfo.setIncludeTopNode(bVal == null ? false : bVal.booleanValue());
			
			bVal = (Boolean) oShowExpandTree.getValue();
			oViewInfo.setExpandTree(bVal == null ? true : bVal.booleanValue());
		
			super.okPressed();
		}

		/**
		 * Copies the view info's flags into the fields, so both fields must exist first;
		 * createDialogArea calls it last.
		 */
		private void init() {

			oShowTopNode.setValue( new Boolean(oViewInfo.getIncludeTopNode()) );
			
			oShowExpandTree.setValue( new Boolean(oViewInfo.getExpandTree()) );
		}

		protected Control createDialogArea(Composite oParent) {
			
			Composite oDialogArea = (Composite) super.createDialogArea(oParent);
		
			// Lays the two boolean fields out in a row layout with 10 pixel margins and 5 pixel
			// spacing.
			RowLayout oRowLayout = new RowLayout();
			oDialogArea.setLayout(oRowLayout);
			oRowLayout.marginWidth = 10;
			oRowLayout.marginHeight = 10;
			oRowLayout.spacing = 5; 
			
			oShowTopNode = new AppBooleanField(
							AppUIManager.getSession(),
							oDialogArea, 0);
			oShowTopNode.setLabelText(281478380388353L);
			oShowTopNode.setRequired(true);
			oShowTopNode.setWhatsThisHelpID(281478380847105L);

			oShowExpandTree = new AppBooleanField(AppUIManager.getSession(),
					oDialogArea, 0);
			oShowExpandTree.setLabelText(281478707740673L);
			oShowExpandTree.setRequired(true);
			
			init();
			
			return oDialogArea;
		}
	}
	
}
