package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the application texts (entity 281478465716315).
 */
public class AppApplicationTextForm extends AppAbstractTextForm
{
	public AppApplicationTextForm(Shell parent)
	{
		super(parent, 281478465716315L);
	}
}
