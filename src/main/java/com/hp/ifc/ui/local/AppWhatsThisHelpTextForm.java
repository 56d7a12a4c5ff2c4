package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the "what's this" help texts (entity 73996).
 */
public class AppWhatsThisHelpTextForm extends AppAbstractTextForm
{
	public AppWhatsThisHelpTextForm(Shell parent)
	{
		super(parent, 73996L);
	}
}
