package com.hp.ifc.ui.cpl.ext;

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
 * The form of a data exchange batch (entity 281484122915549): data exchange
 * tasks (AppDataExchangeTaskDialog) run one after another.
 */
public class AppDataExchangeBatchDialog extends AppDataDialog
{
	public AppDataExchangeBatchDialog(Shell parent)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(281484122915549L)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(new AppOID(281484122915549L)).getText());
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
