package com.hp.ifc.ui.fld;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;

/**
 * Ties radio button fields together: selecting one deselects the others.
 * The change listeners of the group are told when the selection changes.
 */
public class AppRadioButtonFieldGroup {
	private final AppRadioButtonField[] fields;

	private final ListenerList listeners = new ListenerList();

	/**
	 * @param fields
	 *            the fields of the group, in the order of their indexes
	 */
	public AppRadioButtonFieldGroup(AppRadioButtonField[] fields) {
		this.fields = fields;
		for (final AppRadioButtonField field : fields) {
			field.addChangeListener(new ChangeListener() {
				public void valueChanged(ChangeEvent e) {
					if (field.getValueAsBoolean()) {
						select(field);
					}
				}
			});
		}
	}

	/**
	 * Selects the field of the index.
	 */
	public void setSelectedIndex(int index) {
		fields[index].setValue(Boolean.TRUE);
		select(fields[index]);
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	private void select(AppRadioButtonField selected) {
		for (AppRadioButtonField field : fields) {
			if (field != selected) {
				field.setValue(Boolean.FALSE);
			}
		}
		ChangeEvent event = new ChangeEvent(this);
		for (Object listener : listeners.getListeners()) {
			((ChangeListener) listener).valueChanged(event);
		}
	}
}
