/*
 * Runs the reply step on a workflow entity. How it does this depends on where the action was
 * started. From an open data window it replies on the entity directly. From an entity list it
 * first opens a data window for that workflow and replies on the entity the window loaded.
 */
package com.hp.itsm.common.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.itsm.common.cl.WFWorkFlow;

import org.eclipse.swt.widgets.Composite;

public class UIReplyAction extends AppActionsCommand {

    static public final String REVISION = "$Revision: 5 $";
    
    /* (non-Javadoc)
     * @see com.hp.ifc.ui.AppActionsCommand#execute(IAppActionInfo)
     */
    public void execute(IAppActionInfo actionInfo) {
        WFWorkFlow workFlow = (WFWorkFlow) actionInfo.getParamEntity();
        Object parent = actionInfo.getParamParentControl();

        if ((parent instanceof IAppDataWindow)) {
            workFlow.reply();
        } else
            if ((parent instanceof IAppEntitySetControl)) {
                // The window is created for the workflow's own ID, so it loads the same record
                // that was selected in the list.
                IAppDataWindow dlg = AppUIManager.createDataWindow((Composite) ((IAppEntitySetControl) parent).getControl(), workFlow.getEntityInfo(), workFlow.getID());
                if (dlg.open((IAppEntitySetControl) parent, false, workFlow.getID())) {
                    ((WFWorkFlow) dlg.getEntity()).reply();
                    dlg.show();
                } else {
                    dlg.close();
                }
            }
    }

}
