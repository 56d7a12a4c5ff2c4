package com.hp.itsm.common.ui;

/**
 * Action that saves the data form of a workflow item (UICommitAction).
 */
public class UICommitActionInfo extends UIAbstractActionInfo
{
	public UICommitActionInfo()
	{
		super(281484573081605L, 555679794L, "Commit", "Commit", "com.hp.itsm.common.ui.UICommitAction"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
