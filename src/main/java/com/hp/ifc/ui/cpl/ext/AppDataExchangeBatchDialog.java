/*
 * Builds the data dialog of the data exchange batch entity from its entity info, titles it with
 * that entity's text, and fills its data area with the standard attribute fields only.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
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
		// The same entity info is looked up twice: once to define the fields, once for the title.
		super(parent, AppObjectModel.getEntityInfo(new AppOID(281484122915549L)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(new AppOID(281484122915549L)).getText());
	}

	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		// The attributes pane, bound through the binder, is the whole data area.
		return createAttributesPane(parent, binder);
	}
}
