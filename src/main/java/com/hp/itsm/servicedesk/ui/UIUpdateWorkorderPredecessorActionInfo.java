package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.wf.IAppEntity;
import com.hp.itsm.common.ui.UIAbstractActionInfo;
import com.hp.itsm.servicedesk.cl.PredecessorRelUtilities;

/**
 * Action that moves the successors of a work order that would start before it
 * ends (PredecessorRelUtilities); the open forms of the moved work orders
 * show their new dates.
 */
public class UIUpdateWorkorderPredecessorActionInfo extends UIAbstractActionInfo
{
	public UIUpdateWorkorderPredecessorActionInfo()
	{
		super(281484573081616L, 556859410L, "Update successors", "Predecessor", Command.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Moves the successors and refreshes their open forms.
	 */
	public static class Command extends AppActionsCommand
	{
		public void execute(IAppActionInfo actionInfo)
		{
			PredecessorRelUtilities.updateEntities(actionInfo.getParamEntity());
			IAppEntity[] changed = PredecessorRelUtilities.getChangedEntities();
			IAppDataWindow[] forms = AppDataFormManager.getOpenedForms();
			for (int i = 0; i < forms.length; i++)
			{
				for (int j = 0; j < changed.length; j++)
				{
					if (forms[i].getEntity() != null && AppOID.equals(forms[i].getEntity().getID(), changed[j].getID()))
						forms[i].getEntity().refreshEdit();
				}
			}
		}
	}
}
