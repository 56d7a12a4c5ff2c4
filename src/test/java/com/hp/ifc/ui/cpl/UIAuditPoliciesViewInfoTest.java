package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/* A field checked in the audit policy dialog of an entity and applied is audited: the dialog shows it checked, and "Audit these fields" chosen, when it opens again */
class UIAuditPoliciesViewInfoTest {

	static final long SERVICE_CALL = 563019801L;

	private static UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog open(Shell shell) {
		UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog dialog = new UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog(shell);
		dialog.setEntityInfo(AppObjectModel.getEntityInfo(SERVICE_CALL));
		dialog.create();
		return dialog;
	}

	private static TreeItem field(UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog dialog, String caption) {
		for (TreeItem item : AppDataFormTest.child(dialog.getShell(), Tree.class, t -> true).getItems())
			if (item.getText().equals(caption))
				return item;
		return null;
	}

	@Test
	void anAppliedFieldIsAudited() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppDataFormTest.logOnConsole(shell);
			UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog dialog = open(shell);
			TreeItem caller = field(dialog, "Caller"); //$NON-NLS-1$
			assertFalse(caller.getChecked());
			caller.setChecked(true);
			Event check = new Event();
			check.item = caller;
			check.detail = SWT.CHECK;
			caller.getParent().notifyListeners(SWT.Selection, check);
			AppDataFormTest.child(dialog.getShell(), Button.class, b -> b.getText().equals(AppUIManager.getLabelText(1000063L))).notifyListeners(SWT.Selection, new Event());
			dialog.close();

			dialog = open(shell);
			assertTrue(AppDataFormTest.child(dialog.getShell(), Button.class, b -> (b.getStyle() & SWT.RADIO) != 0
					&& b.getText().equals(AppUIManager.getLabelText(2432237770L))).getSelection());
			assertTrue(field(dialog, "Caller").getChecked()); //$NON-NLS-1$
			assertTrue(field(dialog, "Status").getChecked()); //$NON-NLS-1$
			assertFalse(field(dialog, "Service").getChecked()); //$NON-NLS-1$
			dialog.close();
		} finally {
			shell.dispose();
		}
	}
}
