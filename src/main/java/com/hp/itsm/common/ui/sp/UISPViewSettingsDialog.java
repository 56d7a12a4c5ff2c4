package com.hp.itsm.common.ui.sp;

import com.hp.ifc.rep.AppEntityInfo;

import org.eclipse.swt.widgets.Shell;

/**
 * Dialog of the service pages settings of an entity: the views the service pages show of the items of the entity.
 */
public class UISPViewSettingsDialog extends UISPTemplateSettingsDialog
{
	/**
	 * @param parent the parent shell
	 * @param entityInfo the entity whose settings are edited
	 */
	public UISPViewSettingsDialog(Shell parent, AppEntityInfo entityInfo)
	{
		super(parent, entityInfo, 281481384558596L, 50);
	}

	/**
	 * @return the views the service pages show
	 */
	protected long getSetting()
	{
		return 281481384558598L;
	}
}
