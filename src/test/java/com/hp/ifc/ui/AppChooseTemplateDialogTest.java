package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* File > New > Service call with a template: the dialog lists the template Printer problem, and the new call has its description; the operator's new call is in his folder and listed to him */
class AppChooseTemplateDialogTest extends DataWindowTestBase {

	static final long SERVICE_CALL = 563019801L, DESCRIPTION = 556335107L, HISTORY = 100334L, WORK_ORDERS = 695926812L, PRINTER_PROBLEM = 6151L;

	// the call's form with its related-items grids
	private AppFormInfo form = new AppFormInfo(new AppOID(6165L), "Service call", new AppOID(SERVICE_CALL), //$NON-NLS-1$
			new AppOID[] { new AppOID(DESCRIPTION), new AppOID(HISTORY), new AppOID(WORK_ORDERS) });
	private AppChooseTemplateDialog dialog;

	@BeforeEach
	void installForm() {
		// Only this form is installed, so a data window on service calls uses it. It is removed
		// after each test.
		AppHashTable forms = new AppHashTable();
		forms.put(form.getID(), form);
		AppForms.setForms(forms);
	}

	@AfterEach
	void closeDialog() {
		if (dialog != null)
			dialog.close();
		// The forms are cleared so that later tests do not find this one.
		AppForms.setForms(null);
	}

	@Test
	void aNewItemTakesTheValuesOfTheTemplateChosen() {
		dialog = new AppChooseTemplateDialog(shell, AppObjectModel.getEntityInfo(new AppOID(SERVICE_CALL)), true);
		dialog.create();
		assertTrue(AppTableViewTest.rows(dialog.getShell()).toString().contains("Printer problem"), AppTableViewTest.rows(dialog.getShell()).toString()); //$NON-NLS-1$
		// OK is pressed without choosing a row, so the template taken is the one the dialog
		// already shows as chosen.
		dialog.okPressed(); // the template the dialog shows chosen
		AppOID template = dialog.getSelectedID();
		assertEquals(new AppOID(PRINTER_PROBLEM), template);

		// the new call goes into the view of service calls the user looks at
		AppTableViewInfo info = new AppTableViewInfo(new AppOID(SERVICE_CALL), new AppOID(6166L), AppUIManager.getSession().getRoleInfo());
		info.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(DESCRIPTION)) });
		AppTableView view = new AppTableView(shell);
		view.setViewInfo(info);
		view.load();
		window = AppUIManager.createDataWindow(shell, form, null);
		// openNew must succeed with no message box opening.
		assertEquals("", AppDataFormTest.closingBoxes(() -> assertTrue(window.openNew(view, template)))); //$NON-NLS-1$
		assertEquals("The printer does not print", ((Text) window.getDataField(new AppOID(DESCRIPTION)).getDelegate()).getText()); //$NON-NLS-1$
	}

	@Test
	void anOperatorsCallMadeWithTheTemplateIsListedToHim() throws Exception {
		// The operator logs on in-process, apart from the console session.
		AppSession operator = InProcessSession.logOn("operator", "operator"); //$NON-NLS-1$ //$NON-NLS-2$
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		IAppEntity call = operator.getEntityHome(SERVICE_CALL).openNew(selection);
		// The template values are set before the first save. The find uses an empty where, so the
		// call is found only if the operator may see it.
		AppTemplates.setTemplateValues(call, new AppOID(PRINTER_PROBLEM));
		call.saveEdit();
		assertTrue(operator.getEntityHome(SERVICE_CALL).find(selection, new AppWhere()).containsOID(call.getID()));
	}
}
