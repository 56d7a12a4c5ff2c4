package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppText;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/* The custom fields page of the admin console: a field made in the new custom field dialog is an attribute of its entity in the console's object model, named by its key and captioned by its text; a key the entity has already is refused; the calculated fields page lists the computed field of the data */
class UICustomFieldCreateDialogTest {

	static final long SERVICE_CALL = 563019801L;

	private static List<Control> fields(Composite parent, Class<?> kind) {
		// Depth first. A container that matches is returned, but its children are not searched.
		List<Control> found = new ArrayList<>();
		for (Control child : parent.getChildren())
			if (kind.isInstance(child))
				found.add(child);
			else if (child instanceof Composite)
				found.addAll(fields((Composite) child, kind));
		return found;
	}

	/** The dialog filled in as a user does: the entity, the key, the text, the validation type Text and active. */
	private static UICustomFieldCreateDialog fill(Shell shell, UICustomFieldsTableViewInfo.CustomFieldsTableView list, String key, String text) {
		UICustomFieldCreateDialog dialog = new UICustomFieldCreateDialog(shell, list);
		// create() builds the widgets without opening the dialog, so the test can fill it and
		// press OK itself.
		dialog.create();
		Composite area = dialog.getShell();
		// The first lookup field of the dialog is taken as the entity.
		AppLookupField entity = (AppLookupField) fields(area, AppLookupField.class).get(0);
		((Text) entity.getDelegate()).setText("Service call"); //$NON-NLS-1$
		// validate() resolves the typed text to the entity.
		assertTrue(entity.validate());
		// The first edit field is the key; the second is the text.
		List<Control> edits = fields(area, AppEditField.class);
		((AppEditField) edits.get(0)).setValue(key);
		((AppEditField) edits.get(1)).setValue(text);
		AppComboBoxField type = (AppComboBoxField) fields(area, AppComboBoxField.class).get(0);
		// The combo is filled before indexOf, which otherwise would find nothing.
		type.populateList();
		Combo combo = type.getCombo();
		combo.select(combo.indexOf("Text")); //$NON-NLS-1$
		// SWT makes a new Event when null is passed.
		combo.notifyListeners(SWT.Selection, null);
		assertTrue(type.validate());
		// Only the box captioned Active is checked.
		for (Control check : fields(area, AppBooleanField.class))
			if (((AppBooleanField) check).getLabelText().equals("Active")) { //$NON-NLS-1$
				((Button) ((AppBooleanField) check).getDelegate()).setSelection(true);
				((AppBooleanField) check).getDelegate().notifyListeners(SWT.Selection, null);
				assertTrue(((AppBooleanField) check).validate());
			}
		return dialog;
	}

	/** Closes the next message box shown over the dialog and keeps its texts. */
	private static void closeMessageBox(Shell dialog, List<String> texts) {
		// The timer is armed before okPressed. The message box runs its own event loop, in which
		// the timer fires.
		dialog.getDisplay().timerExec(300, () -> {
			if (dialog.isDisposed())
				return;
			// Both the dialog's child shells and the display's shells are searched, so the box is
			// found whichever shell is its parent.
			List<Shell> shells = new ArrayList<>(List.of(dialog.getShells()));
			shells.addAll(List.of(dialog.getDisplay().getShells()));
			for (Shell box : shells)
				if (box.isVisible() && box != dialog && box != dialog.getParent()) {
					for (Control label : fields(box, Label.class))
						texts.add(((Label) label).getText());
					box.close();
					return;
				}
			// No box yet: looks again in 300 ms. This stops only when a box is found or the dialog
			// is disposed.
			closeMessageBox(dialog, texts);
		});
	}

	@Test
	void theCalculatedFieldsListTheComputedFieldOfTheData() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppUIManager.setDataViewManager(new AppDataViewManagerImpl(AppDataFormTest.logOnConsole(shell)));
			AppCalculatedFieldsViewInfo.CalculatedFieldsTableView list = new AppCalculatedFieldsViewInfo.CalculatedFieldsTableView(shell);
			list.setViewInfo(new AppCalculatedFieldsViewInfo());
			list.load();
			assertEquals(List.of("Step"), AppDataViewViewInfoTest.column(list, "Name")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(List.of("Check list question"), AppDataViewViewInfoTest.column(list, "Entity.Name")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aNewFieldIsAnAttributeOfItsEntityAndAKeyIsNotTakenTwice() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		// Declared outside the try, so the finally can remove the field.
		AppSession session = null;
		AppAttributeInfo field = null;
		try {
			session = AppDataFormTest.logOnConsole(shell);
			AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
			UICustomFieldsTableViewInfo.CustomFieldsTableView list = new UICustomFieldsTableViewInfo.CustomFieldsTableView(shell);
			list.setViewInfo(new UICustomFieldsTableViewInfo());
			list.load();

			UICustomFieldCreateDialog dialog = fill(shell, list, "Budget", "Budget code"); //$NON-NLS-1$ //$NON-NLS-2$
			dialog.okPressed();
			assertEquals(Window.OK, dialog.getReturnCode());
			field = dialog.getCustomField();
			// The object model holds this very object, not a copy made under the same key.
			assertSame(field, AppObjectModel.getEntityInfo(SERVICE_CALL).getAttributeInfo("Budget")); //$NON-NLS-1$
			assertEquals("Budget code", field.getText()); //$NON-NLS-1$
			assertEquals(AppText.class, field.getTypeClass());
			assertTrue(field.isCustomField());
			list.refresh();
			// The list shows the field by its text, not by its key.
			assertEquals(List.of("Budget code"), AppDataViewViewInfoTest.column(list, "Label.Text")); //$NON-NLS-1$ //$NON-NLS-2$

			// the key again, in other letters: the dialog shows why and stays open
			dialog = fill(shell, list, "budget", "Other budget"); //$NON-NLS-1$ //$NON-NLS-2$
			List<String> message = new ArrayList<>();
			closeMessageBox(dialog.getShell(), message);
			dialog.okPressed();
			// The key was typed as "budget" but taken as "Budget", so keys are compared without
			// regard to case.
			assertTrue(message.contains("Service call has a field named budget already."), message.toString()); //$NON-NLS-1$
			// The refused dialog must still be open, so the user can change the key.
			assertFalse(dialog.getShell() == null || dialog.getShell().isDisposed());
			dialog.close();
			list.refresh();
			// Only the first field was made.
			assertEquals(List.of("Budget code"), AppDataViewViewInfoTest.column(list, "Label.Text")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (field != null) // the other tests see the entity without it
				session.getEntityHome(104L).open(field.getID(), new AppAttributeSelection(1080295425L)).destroy();
			shell.dispose();
		}
	}
}
