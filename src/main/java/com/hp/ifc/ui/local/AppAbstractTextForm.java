package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The form of a localisation entity: the text of a repository object (an
 * application text, label, message, help text, form, page, field, action or
 * view) in one language, or a language. It shows every attribute of the
 * entity but the primary key and the lock sequence.
 */
abstract class AppAbstractTextForm extends AppDataDialog
{
	/**
	 * @param parent   the parent shell
	 * @param entityID the localisation entity
	 */
	AppAbstractTextForm(Shell parent, long entityID)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(entityID)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(new AppOID(entityID)).getText());
	}

	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		return createAttributesPane(parent, binder);
	}
}
