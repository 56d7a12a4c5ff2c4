package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/* File > Print of an open data form: the form writes its item as the XML its report style makes the page of */
class FormUtilsTest {

	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;

	private Shell shell;
	private IAppDataWindow window;

	@AfterEach
	void close() {
		if (window != null)
			window.close();
		// The form table is global, so it is cleared for the next test.
		AppForms.setForms(null);
		shell.dispose();
	}

	/* the page of the form holds the caption and the value of each field of the form, under the kind of item */
	@Test
	void thePrintedFormHoldsItsFieldsAndValues() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		// The form shows NAME and then LOCATION; its caption is what the page names the kind of
		// item by.
		AppFormInfo form = new AppFormInfo(new AppOID(100091002L), "Configuration item", new AppOID(CI), new AppOID[] { new AppOID(NAME), new AppOID(LOCATION) }); //$NON-NLS-1$
		AppHashTable forms = new AppHashTable();
		forms.put(form.getID(), form);
		AppForms.setForms(forms);
		AppAttributeSelection selection = new AppAttributeSelection(NAME);
		selection.putValue(LOCATION);
		IAppEntity item = session.getEntityHome(CI).openNew(selection);
		item.setValue(NAME, "Plotter P-3"); //$NON-NLS-1$
		item.setValue(LOCATION, "Floor 5"); //$NON-NLS-1$
		item.saveEdit();
		window = AppUIManager.createDataWindow(shell, form, item.getID());
		assertTrue(window.open(item.getID(), false));

		AppDataForm dataForm = (AppDataForm) window;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dataForm.toXML(out, dataForm.createPrintInfo());
		// The bytes are read as UTF-8.
		String xml = out.toString(StandardCharsets.UTF_8.name());

		assertTrue(xml.contains("caption=\"Configuration item\""), xml); //$NON-NLS-1$
		// (?s) lets .* cross line breaks; [^>]* allows further attributes in the tag, and the
		// value must be the tag's whole text.
		assertTrue(xml.matches("(?s).*<field key=\"" + NAME + "\" caption=\"Name\"[^>]*>Plotter P-3</field>.*"), xml); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(xml.matches("(?s).*<field key=\"" + LOCATION + "\" caption=\"Location\"[^>]*>Floor 5</field>.*"), xml); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
