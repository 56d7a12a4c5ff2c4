package com.hp.ifc.ui.comp;

import javax.swing.JComponent;

/**
 * Base of the components of an object view: each one wraps the Swing
 * component that shows it.
 */
public abstract class OVAbstractComponent
{
	/**
	 * The Swing component of this object view component.
	 */
	protected final JComponent component;

	protected OVAbstractComponent(JComponent component)
	{
		this.component = component;
	}
}
