package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the form texts (entity 281478506086515).
 */
public class AppFormTextForm extends AppAbstractTextForm
{
	public AppFormTextForm(Shell parent)
	{
		super(parent, 281478506086515L);
	}
}
