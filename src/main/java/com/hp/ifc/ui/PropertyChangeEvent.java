package com.hp.ifc.ui;

import org.eclipse.swt.widgets.Event;

/**
 * Event sent to the property-changed listeners of a form: the id of the
 * property with its old and new value.
 */
public class PropertyChangeEvent extends Event
{
	/** Id of the changed property. */
	public final int propertyID;

	/** Value before the change, may be null. */
	public final Object oldValue;

	/** Value after the change, may be null. */
	public final Object newValue;

	public PropertyChangeEvent(int propertyID, Object oldValue, Object newValue)
	{
		this.propertyID = propertyID;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
