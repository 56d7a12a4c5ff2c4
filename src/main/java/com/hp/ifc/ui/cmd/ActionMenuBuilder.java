package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppEntityProvider;
import com.hp.ifc.wf.IAppEntity;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Display;

/**
 * Builds the Actions menu: one item for each enabled action of the entity of
 * an item (and of the entities it inherits from) that the role may run, in
 * the sort order of the actions. Running an item hands the item and the
 * parent control to the command of the action.
 */
public final class ActionMenuBuilder {

	private ActionMenuBuilder() {
	}

	/**
	 * Fills the menu with the actions of the provider's item.
	 * 
	 * @param menu the Actions menu
	 * @param provider gives the item and the parent control, null for none
	 */
	public static void buildActionsMenu(IMenuManager menu, IAppEntityProvider provider) {
		if (provider == null || provider.getEntity() == null) {
			return;
		}
		appendActionsMenu(menu, provider.getEntity(), provider.getParamParentControl());
	}

	/**
	 * Appends the actions of the item to the menu.
	 * 
	 * @param menu the menu
	 * @param entity the item the actions run for
	 * @param parentControl the control the actions are started from
	 */
	public static void appendActionsMenu(IMenuManager menu, final IAppEntity entity, final Object parentControl) {
		if (entity == null || AppUIManager.getSession() == null) {
			return;
		}
		AppEntityInfo ei = entity.getEntityInfo();
		Vector found = new Vector();
		IAppActionInfo[] all = AppActions.getActions();
		for (int i = 0; all != null && i < all.length; i++) {
			IAppActionInfo info = all[i];
			AppEntityInfo aei = info.getEntityInfo();
			info.setParamEntity(entity);
			info.setParamParentControl(parentControl);
			if (info.isEnabled() && aei != null && (aei == ei || ei.isInheritedFrom(aei))
					&& AppUIManager.getSession().getRoleInfo().accessToAction(info)) {
				found.addElement(info);
			}
		}
		IAppActionInfo[] actions = new IAppActionInfo[found.size()];
		found.copyInto(actions);
		Arrays.sort(actions, new Comparator() {
			public int compare(Object a, Object b) {
				return sortOrder(a) - sortOrder(b);
			}
		});
		for (int i = 0; i < actions.length; i++) {
			final IAppActionInfo info = actions[i];
			Action action = new Action(info.toString()) {
				public void run() {
					try {
						AppCursor.openWaitCursor(Display.getCurrent().getActiveShell());
						info.setParamEntity(entity);
						info.setParamParentControl(parentControl);
						if (info.getCommand() != null) {
							info.getCommand().execute(info);
						}
					}
					catch (Throwable t) {
						AppMessageBox.showError(t);
					}
					finally {
						AppCursor.closeWaitCursor(Display.getCurrent().getActiveShell());
					}
				}
			};
			if (info.getIconName() != null) {
				action.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(info.getIconName(), 16));
			}
			menu.add(action);
		}
	}

	private static int sortOrder(Object action) {
		return (action instanceof IAppActionSortSupport) ? ((IAppActionSortSupport) action).getSortOrder() : 0;
	}
}
