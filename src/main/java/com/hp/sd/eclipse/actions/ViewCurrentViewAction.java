/*
 * Provides the toolbar dropdown action whose menu mirrors the view-selection combo of
 * AppSelectionControl. The menu adds entries to customize the current view and to open the
 * define-views dialog. attach sets the menu to be rebuilt on every show, so menuAboutToShow
 * recreates every item, fetches the selection control on first use and sets each entry's enabled
 * state. Both extra actions work on the inherited selection, and the define-views action writes
 * its result back to the same selection control.
 */
package com.hp.sd.eclipse.actions;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.ui.AppDataViewPane;
import com.hp.ifc.ui.AppDefineViewsDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataViewManager;
import com.hp.ifc.ui.IAppDataViewer;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.IAppComparator;
import com.hp.sd.eclipse.actions.support.EntitySelectionAwareActionSupport;

import java.text.Collator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 
 * Action for the current view dropdown on the application toolbar.
 * 
 * The menu offers:
 * <ul>
 * <li>Selecting one of the available views</li>
 * <li>Modifying the current view</li>
 * <li>Creating or choosing a view in the define views dialog</li>
 * </ul>
 * <p>
 */
public class ViewCurrentViewAction extends EntitySelectionAwareActionSupport implements IMenuListener {

    /**
     * Defines the Id for this action.
     */
    public static final String ID = "com.hp.sd.eclipse.actions.view.current"; //$NON-NLS-1$

    	/**
    	 * This is fetched lazily in menuAboutToShow, and createViewAction uses it, so a menu must
    	 * have been shown before that action runs.
    	 */
    	private AppSelectionControl selectionCtrl;
	private IAction modifyViewAction;
	private IAction createViewAction;
	
	/**
	 * Construct a new instance using the specified window.
	 */
    public ViewCurrentViewAction(IWorkbenchWindow window) {
        super(-1, -1, 4);

        init(window);

        setId(ID);
		setText(AppUIManager.getLabelProvider().getLabelText(1000238L));
        setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000240L));
        setEnabled(true);

        modifyViewAction = new EntitySelectionAwareActionSupport(-1, -1, 4) {
            public void run() {
                // Without a current selection, choosing this entry does nothing.
                if(selection != null) {
                    IAppDataViewer dataViewer = selection.getDataViewer();
                    dataViewer.customize();
                }
            }
        };
        ((EntitySelectionAwareActionSupport) modifyViewAction).init(window);
		modifyViewAction.setText(AppUIManager.getLabelProvider().getLabelText(1000301L));

        createViewAction = new Action() {
		  public void run() {
			  if(selection != null) {
			      IAppDataViewer dataViewer = selection.getDataViewer();
			      AppDataViewPane dataViewPane = selection.getDataViewPane();

			      // The dialog opens only when a session with role info exists and that role may
			      // define views.
			      if(AppUIManager.getSession()!=null && AppUIManager.getSession().getRoleInfo()!=null && AppUIManager.getSession().getRoleInfo().defineViewsAllowed()){

					AppDefineViewsDialog define = new AppDefineViewsDialog(dataViewer.getControl()
							.getShell());
					AppEntityInfo entityInfo = dataViewer.getViewInfo().getEntityInfo();
					IAppViewInfo[] infos = AppUIManager.getDataViewManager().getViews(entityInfo);
					// Views are ordered by their toStringEx text using the default locale's
					// Collator, so the dialog lists them in locale-aware order.
					AppArrays.sort(infos, new IAppComparator() {
						public int compare(Object theObj1, Object theObj2) {
							Object obj1;
							Object obj2;
							obj1 = theObj1;
							obj2 = theObj2;
							if (theObj1 instanceof IAppViewInfo) {
								obj1 = ((IAppViewInfo) theObj1).toStringEx();
							}
							if (theObj2 instanceof IAppViewInfo) {
								obj2 = ((IAppViewInfo) theObj2).toStringEx();
							}
							return Collator.getInstance().compare(obj1, obj2);
						}
					});

					define.setViews(infos, dataViewer.getViewInfo());

					// A show result of 0 activates the chosen view: the pane swaps in a viewer for
					// it, the viewer's info is cleared and then set again before loading, and the
					// combo selects the view. Any other result only rebuilds the combo items.
					if (define.show() == 0) {
						IAppViewInfo newViewInfo = define.getSelectedView();
						AppUIManager.getDataViewManager().setActiveView(newViewInfo);
						IAppDataViewer theDataViewer = dataViewPane.setView(newViewInfo, null);
						theDataViewer.setViewInfo(null);
						theDataViewer.setViewInfo(newViewInfo);
						theDataViewer.load();
						selectionCtrl.setSelected(newViewInfo);
					} else {
						// Refresh the selection control with the current views and the active one
						infos = AppUIManager.getDataViewManager().getViews(entityInfo);
						
						String[] items = new String[infos.length];
						int selIdx = -1;
						for (int i=0;i < infos.length;i++){
							items[i]=infos[i].toStringEx();
							if(infos[i].equals(AppUIManager.getDataViewManager().getActiveView(entityInfo))) selIdx=i;
						}
						// The active view's index is selected, or the first item when the active
						// view is not in the list; with no views the index stays -1.
						if (selIdx==-1 && infos.length>0) selIdx=0;
						selectionCtrl.setContents(items, infos, true, selIdx,true);
					}
			      }
			  }
        }
      };
		createViewAction.setText(AppUIManager.getLabelProvider().getLabelText(1000241L));

    }

    public void attach(IMenuManager mgr) {
    	// Because all items are removed on each show, the items added below last only until the
    	// menu first opens; menuAboutToShow adds them again every time.
    	mgr.setRemoveAllWhenShown(true);
    	mgr.addMenuListener(this);
    	mgr.add(new Separator());
    	mgr.add(modifyViewAction);
    	mgr.add(createViewAction);
	}

   
    public void menuAboutToShow(IMenuManager menuMgr) {
		if (selectionCtrl == null) selectionCtrl = AppSelectionControl.getInstance(workbenchWindow);
		Combo selectCombo = selectionCtrl.getControl();
		int numItems = selectCombo.getItemCount();
		for (int i = 0;i<numItems;i++){
			// Add the items
			final int index = i;
			// There is one radio item per combo entry, checked on the selected index. run acts
			// only while its item is checked, so choosing the third item sets combo index 2.
			IAction action = new Action(selectCombo.getItem(i), Action.AS_RADIO_BUTTON) { 
				public void run() { 
					if (isChecked()) selectionCtrl.setSelectedIndex(index); 
				}	     
			}; 
			action.setChecked(selectionCtrl.getSelectedIndex()==index);
			menuMgr.add(action); 
		}

		if (numItems>0) menuMgr.add(new Separator());

    	menuMgr.add(modifyViewAction);
    	menuMgr.add(createViewAction);
    	
    	IAppDataViewer selectedDV = (IAppDataViewer)selectionCtrl.getData();

    	// The define-views entry needs a customizable view that is not an entity info view.
    	boolean isCustomizableView = (selectedDV != null)
										&& (selectedDV.getViewInfo() != null)
										&& selectedDV.getViewInfo().isCustomizable()
										&& (!(selectedDV instanceof IEntityInfoView));
		// Outside the admin console, the modify entry follows the view manager's permission for
		// the viewer's view. In the admin console, it needs a viewer whose view type is not 8 and
		// a role that may define views.
		if(!(AppUIManager.getDataViewManager().isAdminConsole())){
			IAppDataViewManager viewMgr = AppUIManager.getDataViewManager();
			if (selectedDV!=null && selectedDV.getEntityInfo()!=null){
				modifyViewAction.setEnabled(viewMgr.customizeViewAllowed(selectedDV.getViewInfo()));
			} else {
				modifyViewAction.setEnabled(false);
			}
		} else {
			boolean editViewAllowed= selectedDV != null && selectedDV.getViewInfo().getType() != 8 && AppUIManager.getSession().getRoleInfo().defineViewsAllowed();
			modifyViewAction.setEnabled(editViewAllowed);
		}
		createViewAction.setEnabled(isCustomizableView && AppUIManager.getSession().getRoleInfo().defineViewsAllowed());

	}
    
}
