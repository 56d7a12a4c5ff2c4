package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.print.IAppXMLPrintable;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

/**
 * Report styles of a printable viewer: attached to a menu, it lists the XSL
 * style sheets of the viewer's style sheet folder as radio items; choosing
 * one makes it the style the viewer is printed with.
 */
public class ReportStyleAction extends Action
{
	private static final String EXTENSION = ".xsl"; //$NON-NLS-1$

	private final IAppXMLPrintable printable;

	/**
	 * @param printable the viewer printed with the style
	 */
	public ReportStyleAction(IAppXMLPrintable printable)
	{
		super("Report Styles", IAction.AS_DROP_DOWN_MENU); //$NON-NLS-1$
		this.printable = printable;
	}

	/**
	 * Fills the menu with the report styles each time it is shown.
	 */
	public void attach(MenuManager menu)
	{
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fill(manager);
			}
		});
		fill(menu);
	}

	private void fill(IMenuManager menu)
	{
		String[] files = new File(printable.getStyleSheetFolder()).list();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (!files[i].toLowerCase().endsWith(EXTENSION)) {
				continue;
			}
			final String name = files[i].substring(0, files[i].length() - EXTENSION.length());
			Action style = new Action(name, IAction.AS_RADIO_BUTTON) {
				public void run() {
					if (isChecked()) {
						printable.setCurrentStyleSheet(name);
					}
				}
			};
			style.setChecked(name.equals(printable.getCurrentStyleSheet()));
			menu.add(style);
		}
	}
}
