package com.hp.ifc.ui.fld;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

/**
 * Listener notified when the value of a data field has been changed and
 * validated.
 */
public interface ChangeListener extends EventListener {
	/**
	 * Called after the value of the field has changed.
	 * 
	 * @param e
	 *            the event, its source is the field
	 */
	void valueChanged(ChangeEvent e);
}
