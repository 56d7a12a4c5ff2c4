package com.hp.ifc.ui.fld;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataViewManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* The grid of the configuration items on the form of a new work order, as the operator sees it: his role, which may add work order configuration items in the Help desk folder only, gets no New for them */
class AppGridPaneFieldTest {

	// a work order, its description and configuration items (of the entity of work order configuration items); the Help desk folder
	static final long WORKORDER = 556859410L, DESCRIPTION = 556335107L, CIS = 1135280141L, WORKORDER_CI = 1135280134L, HELP_DESK = 5302L;

	// an item access of a role (224): its role, entity, folder and rights; the operator's role
	static final long ITEM_ACCESS = 224L, ROLE = 2242L, ENTITY = 2243L, FOLDER = 281481166520321L, VIEW = 2244L, INSERT = 2246L, MODIFY = 2245L, OPERATOR = 5201L;

	@Test
	void theOperatorGetsNoNewForConfigurationItemsOfAWorkOrderHisRoleMayNotAdd() throws Exception {
		// the operator's rights to the configuration items of work orders: in the Help desk folder only
		AppAttributeSelection rights = new AppAttributeSelection(ROLE);
		for (long attribute : new long[] { ENTITY, FOLDER, VIEW, INSERT, MODIFY })
			rights.putValue(attribute);
		IAppEntity access = InProcessSession.logOn("admin", "admin").getEntityHome(ITEM_ACCESS).openNew(rights); //$NON-NLS-1$ //$NON-NLS-2$
		access.setValue(ROLE, new AppOID(OPERATOR));
		access.setValue(ENTITY, new AppOID(WORKORDER_CI));
		access.setValue(FOLDER, new AppOID(HELP_DESK));
		for (long right : new long[] { VIEW, INSERT, MODIFY })
			access.setValue(right, Boolean.TRUE);
		access.saveEdit();

		Field field = AppUIManager.class.getDeclaredField("session"); //$NON-NLS-1$
		field.setAccessible(true);
		Object loggedOn = field.get(null);
		IAppDataViewManager views = AppUIManager.getDataViewManager();
		field.set(null, null);
		Shell shell = new Shell(Display.getDefault());
		IAppDataWindow window = null;
		try {
			AppApplAccount account = new AppApplAccount();
			account.setApplAccountName("operator"); //$NON-NLS-1$
			account.setApplPassword("operator"); //$NON-NLS-1$
			AppSession operator = AppUIManager.getSession(shell, true, account);
			AppUIManager.setDataViewManager(new AppDataViewManagerImpl(operator));
			AppFormInfo form = new AppFormInfo(new AppOID(100091401L), "Work order", new AppOID(WORKORDER), //$NON-NLS-1$
					new AppOID[] { new AppOID(DESCRIPTION), new AppOID(CIS) });
			AppHashTable forms = new AppHashTable();
			forms.put(form.getID(), form);
			AppForms.setForms(forms);
			IAppDataWindow workOrder = window = AppUIManager.createDataWindow(shell, form, null);
			assertEquals("", AppDataFormTest.closingBoxes(() -> assertTrue(workOrder.openNew()))); //$NON-NLS-1$

			// no configuration item yet, none selected
			AppGridPaneField cis = (AppGridPaneField) window.getDataField(new AppOID(CIS));
			assertFalse(AppDataFormTest.child(cis, Button.class, b -> b.getText().equals(AppUIManager.getCaptionText(1000036L, false))).getEnabled());
		} finally {
			if (window != null)
				window.close();
			AppForms.setForms(null);
			field.set(null, loggedOn);
			AppUIManager.setDataViewManager(views);
			shell.dispose();
			access.destroy();
		}
	}
}
