package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.ui.AppDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * The dialog of the value mappings (ValueMapping) of a field mapping, that a
 * mapped entity dialog (AppMappedEntityDialog) keeps while it shows them.
 */
public class AppValueMappingDialog extends AppDialog
{
	/**
	 * Takes only the parent shell; this class adds no state of its own.
	 */
	public AppValueMappingDialog(Shell parent)
	{
		super(parent);
	}
}
