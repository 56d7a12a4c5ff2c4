/*
 * Shows the open dialog on the entity of the data view, or, when the role does not show that
 * entity in the console, on the first master entity it does show. The item picked in the dialog
 * then opens in a data window, read-only if the dialog asks for it.
 */
package com.hp.sd.eclipse.actions;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppOpenDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.sd.eclipse.actions.support.DataViewEntityInfoProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * File->Open: the open dialog on the entity shown in the data view (and its
 * selected item); the item chosen opens in the form chosen.
 */
public class OpenEntityAction extends Action implements IWorkbenchAction {

	private IWorkbenchWindow window;

	private DataViewEntityInfoProvider dataView;

	public OpenEntityAction(IWorkbenchWindow window) {
		this.window = window;
		this.dataView = new DataViewEntityInfoProvider(window);
		setId("com.hp.sd.eclipse.actions.file.open"); //$NON-NLS-1$
		setText(AppUIManager.getLabelProvider().getLabelText(1000076L));
		setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000076L));
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("open", 16)); //$NON-NLS-1$
	}

	public void run() {
		AppEntityInfo entityInfo = dataView.getEntityInfo();
		if (entityInfo == null || !AppUIManager.getSession().getRoleInfo().isShowInConsole(entityInfo)) {
			entityInfo = null;
			AppEntityInfo[] all = AppObjectModel.getAllEntities();
			// The loop test on entityInfo stops at the first match, so the earliest master entity
			// in getAllEntities order wins.
			for (int i = 0; entityInfo == null && i < all.length; i++) {
				if (all[i].isMaster() && AppUIManager.getSession().getRoleInfo().isShowInConsole(all[i])) {
					entityInfo = all[i];
				}
			}
		}
		// With no entity the role may see, the action does nothing and no dialog appears.
		if (entityInfo == null) {
			return;
		}
		AppOpenDialog dialog = new AppOpenDialog(window.getShell(), entityInfo, dataView.getEntity());
		if (dialog.open() == Window.OK && dialog.getItemID() != null) {
			// A form chosen in the dialog wins over the entity's own data window.
			IAppDataWindow dw = dialog.getFormInfo() != null
					? AppUIManager.createDataWindow(window.getShell(), dialog.getFormInfo(), dialog.getItemID())
					: AppUIManager.createDataWindow(window.getShell(), dialog.getEntityInfo(), dialog.getItemID());
			if (dw != null) {
				// A window that cannot open the item is closed, not left hidden.
				if (dw.open(dialog.getItemID(), dialog.getReadonly())) {
					dw.show();
				} else {
					dw.close();
				}
			}
		}
	}

	public void dispose() {
	}
}
