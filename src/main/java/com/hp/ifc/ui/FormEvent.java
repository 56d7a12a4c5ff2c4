package com.hp.ifc.ui;

import org.eclipse.swt.widgets.Event;

/**
 * Event sent to the form listeners of a data form (see
 * IAppDataWindow.addOnFormEvent): the type of the event, the form that
 * sends it and, in data, the sender or the entity event behind it.
 */
public class FormEvent extends Event
{
	/** The form the event comes from. */
	public IAppDataWindow form;

	public FormEvent(int type, IAppDataWindow form)
	{
		this(type, null, form);
	}

	public FormEvent(int type, Object data, IAppDataWindow form)
	{
		this.type = type;
		this.data = data;
		this.form = form;
	}
}
