package com.hp.itsm.configuration.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The Generate CI wizard: three laptops from the laptop template, each with a search code of its own, finished once generated; one more with the template's code alone is refused */
class UIGenerateCiWizardTest {

	// a configuration item: its name, search code and location
	static final long CI = 796000260L, NAME = 100081L, SEARCHCODE = 796000274L, LOCATION = 100082L;

	private Shell shell;
	private AppSession session;
	private UIGenerateCiWizard wizard;
	private IWizardPage[] pages;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		session = AppDataFormTest.logOnConsole(shell);
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
		// The only form known during these tests shows the name, search code and location of a CI.
		// close() sets the forms back to null.
		AppFormInfo form = new AppFormInfo(new AppOID(100091321L), "Configuration item", new AppOID(CI), //$NON-NLS-1$
				new AppOID[] { new AppOID(NAME), new AppOID(SEARCHCODE), new AppOID(LOCATION) });
		AppHashTable forms = new AppHashTable();
		forms.put(form.getID(), form);
		AppForms.setForms(forms);
		createPages();
	}

	/* the pages of a new wizard, as its dialog shows them: welcome, template, amount, search code, generate, completion */
	private void createPages() {
		wizard = new UIGenerateCiWizard();
		// The wizard runs without a dialog. This container only gives the shell, and the test
		// itself drives the page changes.
		wizard.setContainer(new IWizardContainer() {
			public Shell getShell() {
				return shell;
			}

			public IWizardPage getCurrentPage() {
				return null;
			}

			public void showPage(IWizardPage page) {
			}

			public void updateButtons() {
			}

			public void updateMessage() {
			}

			public void updateTitleBar() {
			}

			public void updateWindowTitle() {
			}

			public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) {
			}
		});
		pages = wizard.getPages();
		// Controls are made up front, as the dialog would make them, since the test reaches the
		// pages through their controls.
		for (IWizardPage page : pages)
			page.createControl(shell);
	}

	@AfterEach
	void close() {
		AppForms.setForms(null);
		shell.dispose();
	}

	private AppWizard.AppWizardPage page(int index) {
		return (AppWizard.AppWizardPage) pages[index];
	}

	/* chooses the laptop template and the amount, and shows the page of the search codes */
	private void chooseTemplateAndAmount(int amount) throws Throwable {
		// The template page holds one Table. Selection is sent by hand because SWT's setSelection
		// sends no event.
		Table templates = AppDataFormTest.child((Composite) pages[1].getControl(), Table.class, t -> true);
		assertFalse(pages[1].isPageComplete(), "no template chosen"); //$NON-NLS-1$
		templates.setSelection(0);
		templates.notifyListeners(SWT.Selection, new Event());
		assertTrue(pages[1].isPageComplete());
		// Pages are activated in order, as the dialog would do on Next, before their values are
		// set or validated.
		page(2).activate();
		AppDataFormTest.child((Composite) pages[2].getControl(), AppNumberField.class, f -> true).setValue(Integer.valueOf(amount));
		assertTrue(page(2).validate());
		page(3).activate();
	}

	/**
	 * The search codes of all CIs named Laptop. They are kept in a set, so two CIs with one code
	 * count once.
	 */
	private Set<String> laptopCodes() {
		AppAttributeSelection selection = new AppAttributeSelection(SEARCHCODE);
		AppRecordset rs = session.getEntityHome(CI).load(selection, new AppWhere(NAME, "Laptop")); //$NON-NLS-1$
		Set<String> codes = new HashSet<String>();
		for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
			codes.add(rs.getField(0).getString());
		return codes;
	}

	@Test
	void laptopsAreGeneratedWithSearchCodesOfTheirOwn() throws Throwable {
		// Laptops may already exist in the data, so the growth is measured against this count.
		int before = laptopCodes().size();
		chooseTemplateAndAmount(3);
		assertFalse(wizard.canFinish(), "nothing generated yet"); //$NON-NLS-1$
		// unique search codes: three CIs need a suffix, the ID of each by default
		assertTrue(page(3).validate());
		page(4).activate();
		// Validating the generate page creates the CIs.
		assertTrue(page(4).validate());
		Set<String> codes = laptopCodes();
		// Three more distinct codes. Had two new CIs shared a code, the set would have grown by
		// less.
		assertEquals(before + 3, codes.size(), codes.toString());
		page(5).activate();
		assertTrue(wizard.canFinish());
		// Every code, old and new, starts with the template's LT.
		for (String code : codes)
			assertTrue(code.startsWith("LT"), code); //$NON-NLS-1$
	}

	@Test
	void theTemplateCodeAloneIsRefusedWhenInUse() throws Throwable {
		chooseTemplateAndAmount(1);
		assertTrue(page(3).validate());
		page(4).activate();
		assertTrue(page(4).validate());
		// another one with the code LT of the template only
		createPages();
		chooseTemplateAndAmount(1);
		// The search code page refuses by throwing, not by returning false.
		assertThrows(RuntimeException.class, () -> page(3).validate());
	}
}
