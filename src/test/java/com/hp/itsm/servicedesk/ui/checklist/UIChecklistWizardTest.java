package com.hp.itsm.servicedesk.ui.checklist;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The check list wizard on a service call: the general check lists are offered; the check list of the call's service is chosen and its answers go to the solution; a check list opens in its form with its questions and their steps; a question's step, computed from its order, follows it */
class UIChecklistWizardTest {

	// a service call: its description, solution and service; the service Printing
	// the general check list Printer problems: its name and questions
	static final long GENERAL = 281483905008349L, PRINTER_PROBLEMS = 6351L, NAME = 101313L, QUESTIONS = 100731L;

	// a question of it: its order, and its step, computed as ten times the order
	static final long QUESTION = 281483914117853L, SWITCHED_ON = 6352L, ORDER = 281483914117860L, STEP = 100732L;

	static final long SERVICECALL = 563019801L, DESCRIPTION = 556335107L, SOLUTION = 738983997L, SERVICE = 281478535249927L, PRINTING = 6356L;

	private Shell shell;
	private IAppEntity call;
	private UIChecklistWizard wizard;

	/**
	 * Each test starts on a new shell with a new service call of the service Printing; nothing is
	 * saved, so tests do not see one another's calls.
	 */
	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
		// The new call carries only the selected attributes; the solution is among them because
		// the answers are read back from it.
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		selection.putValue(SOLUTION);
		selection.putValue(SERVICE);
		call = session.getEntityHome(SERVICECALL).openNew(selection);
		call.setValue(DESCRIPTION, "Printer jams"); //$NON-NLS-1$
		// The service is set before the wizard is built, since the page count is checked right
		// after setup with no further step.
		call.setValue(SERVICE, new AppOID(PRINTING));
		// the page of the choice of the check list, as the wizard dialog shows it
		wizard = new UIChecklistWizard(call);
		// Only the choice page gets its controls here; a test that needs a question page creates
		// that page's controls itself.
		wizard.getPages()[0].createControl(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void theGeneralCheckListsAreOffered() {
		// The first combo box field on the shell is the choice of the general check list.
		AppComboBoxField general = AppDataFormTest.child(shell, AppComboBoxField.class, f -> true);
		// The combo's items are read only after populateList has run.
		general.populateList();
		Combo combo = AppDataFormTest.child(general, Combo.class, c -> true);
		assertTrue(Arrays.asList(combo.getItems()).contains("Printer problems"), Arrays.toString(combo.getItems())); //$NON-NLS-1$
	}

	@Test
	void theAnswersToTheCheckListOfTheServiceGoToTheSolution() throws Throwable {
		// The choice page is complete with no input, because the service's check list is already
		// chosen.
		assertTrue(wizard.getPages()[0].isPageComplete());
		assertEquals(2, wizard.getPageCount(), "one page for the one question of the service's check list"); //$NON-NLS-1$
		AppWizard.AppWizardPage question = (AppWizard.AppWizardPage) wizard.getPages()[1];
		question.createControl(shell);
		question.activate();
		Button yes = AppDataFormTest.child(shell, Button.class, b -> "Yes".equals(b.getText())); //$NON-NLS-1$
		// SWT's setSelection sends no selection event, so validate has to read the button's state
		// itself.
		yes.setSelection(true);
		assertTrue(question.validate());
		assertTrue(wizard.performFinish());
		String solution = call.getValueAsString(SOLUTION);
		assertTrue(solution != null && solution.contains("Is the print queue running?") && solution.contains("> Yes"), solution); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void aCheckListOpensInItsFormWithItsQuestions() {
		IAppDataWindow window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(GENERAL)));
		try {
			assertEquals("", AppDataFormTest.closingBoxes(() -> assertTrue(window.open(new AppOID(PRINTER_PROBLEMS), false)))); //$NON-NLS-1$
			assertEquals("Printer problems", window.getEntity().getValueAsString(NAME)); //$NON-NLS-1$
			assertNotNull(window.getDataField(new AppOID(QUESTIONS)));
			// the grid of the questions shows their steps, computed from their orders
			Table grid = AppDataFormTest.child(((AppDataForm) window).getShell(), Table.class, t -> t.getColumnCount() > 1);
			assertEquals("Step", grid.getColumn(1).getText()); //$NON-NLS-1$
			// Two questions with orders 1 and 2 give steps 10 and 20.
			assertEquals(List.of("10", "20"), List.of(grid.getItem(0).getText(1), grid.getItem(1).getText(1))); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// The window is closed in finally so that a failed assertion does not leave it open.
			window.close();
		}
	}

	@Test
	void theStepOfAQuestionFollowsItsOrder() {
		IAppDataWindow window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(QUESTION)));
		try {
			assertTrue(window.open(new AppOID(SWITCHED_ON), false));
			// Order 1 gives step 10; setting order 3 on the entity gives 30 in the field without a
			// save.
			assertEquals(10, ((Number) window.getDataField(new AppOID(STEP)).getValue()).intValue());
			window.getEntity().setValue(ORDER, Integer.valueOf(3));
			assertEquals(30, ((Number) window.getDataField(new AppOID(STEP)).getValue()).intValue());
		} finally {
			window.close();
		}
	}
}
