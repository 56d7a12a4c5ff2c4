package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The form of the code texts (entity 73987): the text of a code in one
 * language. It shows every attribute of the entity but the primary key and
 * the lock sequence.
 */
public class UICodeTextForm extends AppDataDialog
{
	public UICodeTextForm(Shell parent)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(73987L)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(new AppOID(73987L)).getText());
	}

	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		return createAttributesPane(parent, binder);
	}
}
