package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.widgets.layout.RowLayout;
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
		AppDataPane pane = new AppDataPane(parent);
		RowLayout layout = new RowLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		pane.setLayout(layout);
		AppEntityInfo entityInfo = getEntityInfo();
		AppAttributeInfo[] attributes = entityInfo.getAttributes();
		for (int i = 0; attributes != null && i < attributes.length; i++)
		{
			AppOID id = attributes[i].getID();
			if (!id.equals(entityInfo.getPrimaryKeyID()) && !id.equals(entityInfo.getLockseqID()))
				addToPane(pane, id.longValue(), binder);
		}
		createBaseSelection(getAttributeSelection(), entityInfo);
		return pane;
	}
}
