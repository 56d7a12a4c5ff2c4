package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the message texts (entity 73876).
 */
public class AppMessageTextForm extends AppAbstractTextForm
{
	public AppMessageTextForm(Shell parent)
	{
		super(parent, 73876L);
	}
}
