package com.hp.sd.eclipse.components;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.InProcessSession;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* The console's label provider, set up as the console's start does, gives the texts of the session's dictionary */
class AppLabelProviderTest {

	@Test
	void labelsAndMessagesComeFromTheSessionsDictionary() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
			AppApplAccount account = new AppApplAccount();
			account.setApplAccountName("admin"); //$NON-NLS-1$
			account.setApplPassword("admin"); //$NON-NLS-1$
			AppSession session = AppUIManager.getSession(shell, true, account);

			AppUIManager.setLabelProvider(new AppLabelProvider(session.getDictionary()));

			assertEquals("days", AppUIManager.getLabelText(171013L)); //$NON-NLS-1$
			assertEquals("Password", AppUIManager.getCaptionText(2013L, false)); //$NON-NLS-1$
			assertEquals("The account name or password is not valid.", //$NON-NLS-1$
					AppUIManager.getLabelProvider().getMessageText(100101L));
		} finally {
			AppUIManager.setLabelProvider(null);
			shell.dispose();
		}
	}
}
