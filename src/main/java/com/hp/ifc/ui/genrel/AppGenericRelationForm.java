package com.hp.ifc.ui.genrel;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.widgets.Shell;

/**
 * Data window of the generic relations between items: the default form of
 * the entity.
 */
public class AppGenericRelationForm extends AppDataForm
{
	public AppGenericRelationForm(Shell shell)
	{
		super(shell, AppUIManager.getSession().getRoleInfo().getDefaultForm(
				AppObjectModel.getEntityInfo(633318787317840L)));
	}
}
