/*
 * Opens the advanced find dialog in one of three ways. With a data form, a lookup field that
 * allows advanced search opens its own search. A valid, editable field of primitive type 2 opens a
 * single-select dialog whose chosen record's values are copied into the form's entity. Otherwise a
 * stand-alone multi-select dialog is shown, reused while it is still open. Without a form, the
 * preset entity comes from the focused explorer view, then the provider, then the tree selection.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAbstractView;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppExplorerView;
import com.hp.ifc.ui.AppTreeView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.fld.AppAggregationField;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ToolsAdvancedFindAction extends AbstractFormAction {
	
	private IAppEntityInfoProvider entityProvider;
	
	public ToolsAdvancedFindAction() {
		this(null);
	}

	public ToolsAdvancedFindAction(IAppEntityInfoProvider entityProvider) {
		// Passing null selects the form constructor, which is the only one that compiles here. The
		// form stays null, so execute always takes the branch without a form.
		this(null);
		this.entityProvider = entityProvider;
	}
	
	public ToolsAdvancedFindAction(AppDataForm form) {
		super(CommandBarToolsEnum.cbToolsAdvancedFind, form, 1000295L, 1000297L, "search");
		
        setActionDefinitionId("com.hp.sd.eclipse.tools.advancedFind");
	}

	/**
	 * Kept across runs so a stand-alone dialog that is still open is shown again instead of a
	 * second one. It is replaced once its shell is null or disposed.
	 */
	private AppAdvancedFind activeDialog = null;
	
	protected void execute() throws Throwable {
		if (form != null) {
			IAppDataField df = form.getActiveDataField();
			
			if (df instanceof AppLookupField) {
				AppLookupField lf = (AppLookupField)df;
				if (lf.getAvancedSearchAllowed()) {
					lf.showAdvancedFind();
					return;
				}
			}
			// For an aggregation field, the focused field inside it decides whether a lookup's own
			// search is used.
			if (df instanceof AppAggregationField) {
				IAppDataField focused = form.getFocusedDataField();
				if (focused instanceof AppLookupField) {
					AppLookupField lf = (AppLookupField)focused;
					if (lf.getAvancedSearchAllowed()) {
						lf.showAdvancedFind();
						return;
					}
				}
			} 
			
			if (form.getEntityInfo() != null) {
				// in forms, we currently only append conditions for primitive attributes (!text64k)
				IAppDataField field = df;
				AppAttributeInfo ai = form.getAttributeInfo(field);
				final IAppEntity entity = form.getEntity();
	
				// Text64K attributes are excluded. The single-select path also needs an entity, an
				// attribute and primitive type 2; any other case falls through to the stand-alone
				// dialog.
				if (ai == null || !ai.isText64KType()) {
					if (entity != null && ai != null && ai.getPrimitiveType() == 2) {
						boolean proceed = true;
						try {
							// A field that fails validation does not raise an error here; it falls
							// through to the stand-alone dialog.
							field.validate();
						} catch (Exception e) {
							proceed = false;
						}
						
						// only for a valid, editable field
						if (proceed && !field.isReadonly()) {
							final AppAdvancedFind dlg = new AppAdvancedFind(Display.getCurrent().getActiveShell(), true, true);
							dlg.setStandAlone(false);
							dlg.setEntityInfo(form.getEntityInfo());
							dlg.setMatchingCondition(ai, field.getValue());
							dlg.setMultiSelect(false);
							// On OK, the selected record is opened with the form's attribute
							// selection and its values are copied into the form's entity. Any
							// other return code leaves the entity unchanged.
							dlg.addOnClosing(new Listener() {
								public void handleEvent(Event e) {
									if (dlg.getReturnCode() == Window.OK) {
										IAppEntity ref = dlg.getResultSet().open(dlg.getSelectedID(), form.getAttributeSelection(), false);
										entity.copyAttributeValues(ref);
									}
								}
							});
							dlg.show();
							return;
						}
					}
				}
			}
			
			if (activeDialog == null || activeDialog.getShell() == null || activeDialog.getShell().isDisposed()) {
				activeDialog = new AppAdvancedFind(null, false, false);
				activeDialog.setBlockOnOpen(false);
				activeDialog.setStandAlone(true);
				activeDialog.setMultiSelect(true);
				// entity
				AppEntityInfo ei = form.getEntityInfo();
				if (ei != null) {
					// The entity is preset only when the role shows it in advanced find; otherwise
					// the dialog opens with no entity.
					if (AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(ei)) {
						activeDialog.setEntityInfo(ei, true);
					}
				}
			}
			activeDialog.show();
		} else {
			if (activeDialog == null || activeDialog.getShell() == null || activeDialog.getShell().isDisposed()) {
				activeDialog = new AppAdvancedFind(null, false, false);
				activeDialog.setBlockOnOpen(false);
				activeDialog.setStandAlone(true);
				activeDialog.setMultiSelect(true);
				
				AppEntityInfo ei = null;
				
				if (entityProvider != null && entityProvider.getEntitySetControl() instanceof AppExplorerView) {
					// determine focussed control
					Control focus = Display.getCurrent().getFocusControl();
					
					// if focus is within the tree / grid,
					// remember the last selected entity info
					// so that we prefere it in advanced find.
					Control ctl = null;
					// Climbs the parent chain from the focused control. Because ctl is always a
					// parent, the focused control itself is never tested. The loop stops at the
					// nearest AppAbstractView ancestor, or after the top, where ctl is null.
					while (focus != null && !(ctl instanceof AppAbstractView)) {
						ctl = focus.getParent();
						focus = ctl;
					}
					if (ctl instanceof AppAbstractView) {
						ei = ((AppAbstractView)ctl).getEntityInfo();
						if (!AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(ei)) {
							ei = null;
						}
					}
				}
				
				// Fallback used when no view supplied an entity: the provider's entity info. If
				// that is abstract and the explorer navigates with a tree, the tree selection
				// decides, and that lookup may return null.
				if (ei == null) {
					ei = entityProvider != null ? entityProvider.getEntityInfo() : null;
					if (ei != null && ei.isAbstract()) {
						IAppEntitySetControl esc = entityProvider.getEntitySetControl();
						if (esc instanceof AppExplorerView) {
							AppExplorerView explorer = (AppExplorerView)esc;
							if (explorer.getNavigationControl() instanceof AppTreeView) {
								AppTreeView tree = (AppTreeView)explorer.getNavigationControl(); 
								ei = getEntityInfoFromTreeView(tree);
							}
						}
					}
				}
				// entity
				if (ei != null) {
					if (AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(ei)) {
						activeDialog.setEntityInfo(ei, true);
					}
				}
			}

			activeDialog.show();
		}
	}
	
	/**
	 * Gets the first entity info shown in advanced find, walking up the inherited entities.
	 * @param ei entity info 
	 * @return first visible entity info from given one ( or from inherited).
	 */
	private AppEntityInfo getShowEntityInfo(AppEntityInfo ei) {
		AppEntityInfo res = ei;
		while(res != null && !AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(res)) {
			res = res.getInheritedFromInfo();
			res = getShowEntityInfo(res);
		}
		return res;
	}
	
	/**
	 * Searches all entities in a linear scan for one whose ID equals the tree's selected ID. It
	 * returns null when there is no tree, no selection or no match.
	 */
	private AppEntityInfo getEntityInfoFromTreeView(AppTreeView tree) {
		AppEntityInfo ei = null;
		
		if (tree != null && tree.getSelectedID() != null) {
			AppEntityInfo[] eiList = AppObjectModel.getAllEntities();
			AppOID selectedID = tree.getSelectedID();
			for(int a = 0; a < eiList.length; a++ ) {
				if (eiList[a].getID().equals(selectedID)) {
					ei = eiList[a];
					break;
				}
			}
		}
		
		return ei;
	}
}
