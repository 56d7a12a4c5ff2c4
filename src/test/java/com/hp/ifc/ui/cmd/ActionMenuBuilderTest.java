/*
 * Logs on as admin before each test and builds the Actions menu for entities opened through that
 * session, comparing the menu's action texts with expected lists. It also fetches smart link
 * actions by id and compares the parameter string each builds from an entity's values. The shell
 * made in logOn is the parent for both the session and the menu builder, and it is disposed after
 * every test.
 */
package com.hp.ifc.ui.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.actions.AppSmartLinkActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The Actions menu of a selected item: the smart links the repository declares for its entity, and the command line one of them runs with */
class ActionMenuBuilderTest {

	// persons and their name, service calls and their caller
	static final long PERSON = 555155484L, NAME = 100021L, CALL = 563019801L, CALLER = 100055L;

	/**
	 * Created anew for each test in logOn and disposed in close, so no widget outlives a test.
	 */
	private Shell shell;
	private AppSession session;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		// The in-process logon happens before the UI session is requested; the account passed to
		// getSession carries the same name and password.
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		AppApplAccount account = new AppApplAccount();
		account.setApplAccountName("admin"); //$NON-NLS-1$
		account.setApplPassword("admin"); //$NON-NLS-1$
		session = AppUIManager.getSession(shell, true, account);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Appends the actions for the item to a fresh MenuManager and returns their texts in menu
	 * order. Every entry is cast to ActionContributionItem, so a separator or submenu in the menu
	 * would throw ClassCastException. With a null item the test expects an empty list.
	 */
	private List<String> menu(IAppEntity item) {
		MenuManager menu = new MenuManager();
		ActionMenuBuilder.appendActionsMenu(menu, item, shell);
		List<String> texts = new ArrayList<String>();
		for (IContributionItem entry : menu.getItems())
			texts.add(((ActionContributionItem) entry).getAction().getText());
		return texts;
	}

	@Test
	void theMenuListsTheActionsOfTheItemsEntityInTheirOrder() {
		List<String> person = menu(session.getEntityHome(PERSON).open(new AppOID(5401L), new AppAttributeSelection(NAME)));
		assertEquals(List.of("Find the person on the web", "Show the person's e-mail"), person); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> call = menu(session.getEntityHome(CALL).open(new AppOID(5601L), new AppAttributeSelection(CALLER)));
		// contains, not equals: other actions of the call entity may be listed too, and the
		// message shows the whole list on failure.
		assertTrue(call.contains("Show the caller of the call"), call.toString()); //$NON-NLS-1$
		assertFalse(call.contains("Show the person's e-mail"), call.toString()); //$NON-NLS-1$
		assertEquals(List.of(), menu(null)); // nothing selected
	}

	@Test
	void aSmartLinkRunsWithTheValuesOfTheItem() {
		// The cast throws ClassCastException if the action with this id is not a smart link.
		AppSmartLinkActionInfo caller = (AppSmartLinkActionInfo) AppActions.getAction(new AppOID(6262L));
		caller.setParamEntity(session.getEntityHome(CALL).open(new AppOID(5601L), new AppAttributeSelection(CALLER)));
		assertEquals("-center Service call 1: Oscar Operator", caller.getParameterString()); //$NON-NLS-1$

		// a person without e-mail: the value is left out
		AppSmartLinkActionInfo mail = (AppSmartLinkActionInfo) AppActions.getAction(new AppOID(6261L));
		mail.setParamEntity(session.getEntityHome(PERSON).open(new AppOID(5402L), new AppAttributeSelection(NAME)));
		// Nothing follows ": " because the person has no e-mail value, and that value is left out
		// rather than shown as a placeholder.
		assertEquals("-center Oscar Operator: ", mail.getParameterString()); //$NON-NLS-1$

		AppSmartLinkActionInfo web = (AppSmartLinkActionInfo) AppActions.getAction(new AppOID(6260L));
		web.setParamEntity(session.getEntityHome(PERSON).open(new AppOID(5401L), new AppAttributeSelection(NAME)));
		// The space in "Ann Admin" is encoded as %20 in the query of the web link.
		assertEquals("https://www.example.com/search?q=Ann%20Admin", web.getParameterString()); //$NON-NLS-1$
	}
}
