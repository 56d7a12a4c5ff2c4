package com.hp.itsm.common.ui;

import com.hp.ifc.ev.uir.AppUIRuleManager;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppDataForm;

/**
 * Commits
 * <pre>
 *<I>Column</I>			<i>Value</I>
 * Action Name:			Commit
 * Valid Entities:		all entities of the Service Desk that allow update of their records during function
 * Required Params:		none
 * Optional  Params:	none
 *
 * This action commist the actual editable data form (if any).
 *
 * Example XML:
 * 
 * <AppAction Version='1.0'>
 *     <Action ActionClass='com.hp.itsm.common.ui.UICommitAction' />
 * </AppAction>
 * 
 * </pre>
 * @see		com.hp.ifc.ui.AppActionsCommand
 */
public class UICommitAction extends AppActionsCommand
{
	/** Revision */
	public static final String REVISION = "$Revision: 1 $";


	/**
	 * Invokes the task
	 * @param	actionInfo	executed action info
	 */
	public void execute( IAppActionInfo actionInfo )
	{
		AppDataForm form;
		Object o;

		// This runs only for an action that has a parameter entity and was started from a data
		// form. From any other control nothing happens and following actions still run.
		if ( actionInfo.getParamEntity() != null && ( o = actionInfo.getParamParentControl() ) != null && o instanceof AppDataForm )
		{
			form = (AppDataForm) o;
			// When updatePendingChanges returns false, nothing is saved and following actions are
			// not stopped.
			if ( form.updatePendingChanges() )
			{
				if ( form.save( false ) == false )
				{
					// Save failed; stop next action from executing:
					AppUIRuleManager.setStopSubsequentActionFlag();
				}
			}
		}
	}
}
