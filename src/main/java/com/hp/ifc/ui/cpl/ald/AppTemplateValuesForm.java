package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The form of a template (81687; registered for 81764, which the templates
 * inherit from): the template and the values it gives the attributes of a new item.
 */
public class AppTemplateValuesForm extends AppDataDialog
{
	public AppTemplateValuesForm(Shell parent)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(81687L)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(new AppOID(81687L)).getText());
	}

	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		return createAttributesPane(parent, binder);
	}
}
