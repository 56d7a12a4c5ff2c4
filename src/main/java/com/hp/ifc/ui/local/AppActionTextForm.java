package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the action texts (entity 281478499795042).
 */
public class AppActionTextForm extends AppAbstractTextForm
{
	public AppActionTextForm(Shell parent)
	{
		super(parent, 281478499795042L);
	}
}
