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
 * The form of an import mapping (entity 381184): how the items and fields of
 * an import file map onto the entities and attributes of the repository. Its
 * item mapping table (ItemMappingTable) opens a mapped entity dialog
 * (AppMappedEntityDialog) per mapped item.
 */
public class AppImportMappingDialog extends AppDataDialog
{
	/** Set while the dialog is being cancelled: selections in the tables are then not followed. */
	public boolean cancelDialog;

	public AppImportMappingDialog(Shell parent)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(381184L)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(new AppOID(381184L)).getText());
	}

	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		return createAttributesPane(parent, binder);
	}

	protected void cancelPressed()
	{
		cancelDialog = true;
		super.cancelPressed();
	}
}
