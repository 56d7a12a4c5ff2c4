package com.hp.ifc.ui.local;

import org.eclipse.swt.widgets.Shell;

/**
 * The form of the languages (entity 204).
 */
public class AppLanguageForm extends AppAbstractTextForm
{
	public AppLanguageForm(Shell parent)
	{
		super(parent, 204L);
	}
}
