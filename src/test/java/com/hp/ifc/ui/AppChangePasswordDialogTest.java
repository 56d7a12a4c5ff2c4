/*
 * Logs the operator on through the UI manager, checks that the password expires in 3 days, and
 * sets a new one in the change-password dialog. The test then checks that the new password logs on
 * and the old one is refused. The finally block writes back two attribute values of the operator's
 * item and the saved UI session, so that other tests find the state they started from.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import java.lang.reflect.Field;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/* The operator's password expires in a few days: the log-on says so, and the password changed in the dialog is the one that logs on */
class AppChangePasswordDialogTest {

	@Test
	void theOperatorChangesThePasswordThatExpires() throws Exception {
		// For admin the number of days until the password expires is -1.
		assertEquals(-1, InProcessSession.logOn("admin", "admin").getApplAccount().getDaysUntilPasswordExpires(true)); //$NON-NLS-1$ //$NON-NLS-2$
		// The UI manager keeps its session in a static field. Reflection saves that field and sets
		// it to null, so that getSession below starts with no session.
		Field field = AppUIManager.class.getDeclaredField("session"); //$NON-NLS-1$
		field.setAccessible(true);
		Object loggedOn = field.get(null);
		field.set(null, null);
		Shell shell = new Shell(Display.getDefault());
		try {
			AppApplAccount account = new AppApplAccount();
			account.setApplAccountName("operator"); //$NON-NLS-1$
			account.setApplPassword("operator"); //$NON-NLS-1$
			AppSession session = AppUIManager.getSession(shell, true, account);
			// The operator's password expires in 3 days; the argument is whether the role is
			// system administrator.
			assertEquals(3, session.getApplAccount().getDaysUntilPasswordExpires(session.getRoleInfo().isSystemAdministrator()));

			AppChangePasswordDialog dialog = new AppChangePasswordDialog(shell);
			dialog.setBlockOnOpen(false);
			assertEquals("", AppDataFormTest.closingBoxes(() -> { //$NON-NLS-1$
				dialog.open(null, false, session.getAccountID(), true);
				dialog.show();
				// The first Text of the dialog, then the first one still empty, both get the same
				// password.
				for (Text text : new Text[] { AppDataFormTest.child(dialog.getShell(), Text.class, t -> true),
						AppDataFormTest.child(dialog.getShell(), Text.class, t -> t.getText().length() == 0) }) {
					assertTrue(text.getEditable());
					text.setText("s3cret"); //$NON-NLS-1$
					text.notifyListeners(SWT.FocusOut, new Event()); // as leaving the field
				}
				// The OK button is found by its OK_ID data and pressed.
				AppDataFormTest.child(dialog.getShell(), Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
						.notifyListeners(SWT.Selection, null);
			}));
			// After the change, the count is -1 for the new password.
			assertEquals(-1, InProcessSession.logOn("operator", "s3cret").getApplAccount().getDaysUntilPasswordExpires(false)); //$NON-NLS-1$ //$NON-NLS-2$
			assertThrows(AppException.class, () -> InProcessSession.logOn("operator", "operator")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// the other tests log on with the operator's password of the data
			AppAttributeSelection selection = new AppAttributeSelection(2013L);
			selection.putValue(101981L);
			// Opens item 5102 of entity 201 as admin, with the two attributes selected above.
			IAppEntity operator = InProcessSession.logOn("admin", "admin").getEntityHome(201L).open(new AppOID(5102L), selection); //$NON-NLS-1$ //$NON-NLS-2$
			operator.beginEdit();
			operator.setValue(2013L, "operator"); //$NON-NLS-1$
			operator.setValue(101981L, Integer.valueOf(3));
			operator.saveEdit();
			// Puts back the session that was saved before the test.
			field.set(null, loggedOn);
			shell.dispose();
		}
	}
}
