package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the page field texts (entity 281478972309966).
 */
public class AppPageAttributeTextForm extends AppAbstractTextForm
{
	public AppPageAttributeTextForm(Shell parent)
	{
		super(parent, 281478972309966L);
	}
}
