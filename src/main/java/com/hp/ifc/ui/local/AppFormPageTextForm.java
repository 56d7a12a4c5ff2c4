package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the form page texts (entity 281478507003995).
 */
public class AppFormPageTextForm extends AppAbstractTextForm
{
	public AppFormPageTextForm(Shell parent)
	{
		super(parent, 281478507003995L);
	}
}
