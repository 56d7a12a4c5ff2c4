package com.hp.ifc.ui.fld;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.hexapixel.widgets.calendarcombo.CalendarCombo;

/* Data fields bound to the attributes of an item as a form binds them: the field shows the item's value, and the value the user enters is written back to the item */
class DataFieldBindingTest {

	// a service call e-mail: its subject (text) and priority (number); a periodic outage: its start date and Monday (yes/no)
	static final long EMAIL = 633318790267031L, SUBJECT = 633318790267007L, PRIORITY = 633318790266997L;
	static final long OUTAGE = 281481408479234L, START = 281481708961806L, MONDAY = 281481516941330L;

	private AppSession session;
	private IAppEntity item;
	private Shell shell;

	@BeforeEach
	void logOn() throws Exception {
		session = InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		shell = new Shell(Display.getDefault());
	}

	/**
	 * the item is opened with only the two attributes the test reads and writes
	 */
	private void openNew(long entity, long first, long second) {
		AppAttributeSelection selection = new AppAttributeSelection(first);
		selection.putValue(second);
		item = session.getEntityHome(entity).openNew(selection);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/* what the form's data binder does: type, format and label from the attribute, the item's value, and the changes back to the item */
	private <F extends IAppDataField> F bind(F field, long attribute) {
		AppAttributeInfo info = AppObjectModel.getAttributeInfo(new AppOID(attribute));
		field.setDataType(info);
		field.setDisplayFormat(info.getDisplayFormat(session));
		field.setLabelText(info.getText());
		field.setValue(item.getValue(attribute));
		// the item gets the user's value only through this listener
		field.addChangeListener(e -> item.setValue(attribute, ((IAppDataField) e.getSource()).getValue()));
		return field;
	}

	@Test
	void aNumberFieldShowsAndWritesANumber() {
		openNew(EMAIL, SUBJECT, PRIORITY);
		item.setValue(PRIORITY, Integer.valueOf(3));
		AppNumberField field = bind(new AppNumberField(session, shell, SWT.NONE), PRIORITY);
		// the number field's delegate is a composite whose first child is the Text
		Text text = (Text) ((Composite) field.getDelegate()).getChildren()[0];
		assertEquals("3", text.getText()); //$NON-NLS-1$

		text.setText("5"); //$NON-NLS-1$
		// the item is checked after validate, which takes the typed text
		assertTrue(field.validate());
		assertEquals(5, item.getValueAsInt(PRIORITY));
	}

	@Test
	void aDateFieldShowsAndWritesADate() {
		openNew(OUTAGE, START, MONDAY);
		AppAttributeInfo info = AppObjectModel.getAttributeInfo(new AppOID(START));
		// moved is 31 more than start
		Double start = Double.valueOf(45000), moved = Double.valueOf(45031);
		item.setValue(START, start);
		AppDateTimeField field = bind(new AppDateTimeField(session, shell, SWT.NONE), START);
		CalendarCombo combo = (CalendarCombo) field.getDelegate();
		int format = field.getDisplayFormat();
		// the expected text comes from the attribute's own format, so the test holds in any locale
		assertEquals(info.format(session, start, format), combo.getCombo().getText());

		combo.getCombo().setText(info.format(session, moved, format));
		assertTrue(field.isChanged());
		assertTrue(field.validate());
		// compared as formatted text, so parts of the value the format does not show do not count
		assertEquals(info.format(session, moved, format), info.format(session, item.getValue(START), format));
	}
}
