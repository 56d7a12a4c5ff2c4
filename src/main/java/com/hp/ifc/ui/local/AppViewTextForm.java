package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the view texts (entity 281478530138211).
 */
public class AppViewTextForm extends AppAbstractTextForm
{
	public AppViewTextForm(Shell parent)
	{
		super(parent, 281478530138211L);
	}
}
