package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.widgets.Shell;

/**
 * Data window of the relations between service events (service calls,
 * incidents, problems, changes): the default form of the entity.
 */
public class UIServiceEventRelationForm extends AppDataForm
{
	public UIServiceEventRelationForm(Shell shell)
	{
		super(shell, AppUIManager.getSession().getRoleInfo().getDefaultForm(
				AppObjectModel.getEntityInfo(923336728L)));
	}
}
