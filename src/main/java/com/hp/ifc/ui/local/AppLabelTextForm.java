package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the label texts (entity 73949).
 */
public class AppLabelTextForm extends AppAbstractTextForm
{
	public AppLabelTextForm(Shell parent)
	{
		super(parent, 73949L);
	}
}
