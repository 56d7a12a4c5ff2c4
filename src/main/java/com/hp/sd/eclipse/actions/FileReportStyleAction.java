package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.cmd.EmptyAction;
import com.hp.ifc.ui.cmd.ReportStyleAction;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.sd.eclipse.actions.support.EntitySelectionAwareActionSupport;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * File->Report Styles: the report styles of the data view's current view,
 * the one it is printed with checked.
 */
public class FileReportStyleAction extends EntitySelectionAwareActionSupport {

	public FileReportStyleAction(IWorkbenchWindow window) {
		super(-1, -1, IAction.AS_DROP_DOWN_MENU);
		setId("com.hp.sd.eclipse.actions.file.reportStyle"); //$NON-NLS-1$
		setText("Report Styles"); //$NON-NLS-1$
		init(window);
	}

	/**
	 * Fills the menu with the report styles each time it is shown.
	 */
	public void attach(MenuManager menu) {
		menu.add(EmptyAction.getInstance());
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				if (selection != null && selection.getDataViewer() instanceof IAppXMLPrintable) {
					MenuManager styles = new MenuManager();
					new ReportStyleAction((IAppXMLPrintable) selection.getDataViewer()).attach(styles);
					for (int i = 0; i < styles.getItems().length; i++) {
						manager.add(styles.getItems()[i]);
					}
				}
			}
		});
	}
}
