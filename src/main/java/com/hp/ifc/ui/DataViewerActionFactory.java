package com.hp.ifc.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Makes the actions of the context menus of the data views. Each works on the
 * selected items of its view; the view enables them when the menu opens.
 */
public final class DataViewerActionFactory {

	private DataViewerActionFactory() {
	}

	/**
	 * New item of the entity of the view.
	 */
	public static IAction createNewAction(final IAppEntitySetControl view) {
		return new Action(AppUIManager.getLabelText(2246L)) {
			public void run() {
				view.newItem();
			}
		};
	}

	/**
	 * Opens the selected items.
	 */
	public static IAction createOpenAction(final IAppEntitySetControl view) {
		return new Action(AppUIManager.getLabelText(1000076L)) {
			public void run() {
				view.openItems(2);
			}
		};
	}

	/**
	 * Prints the view, after the printer dialog.
	 */
	public static IAction createPrintAction(final IAppPrintable view) {
		return new Action(AppUIManager.getLabelText(1000181L)) {
			public void run() {
				view.print(true);
			}
		};
	}

	public static IAction createPrintPreviewAction(final IAppPrintable view) {
		return new Action(AppUIManager.getLabelText(1000319L)) {
			public void run() {
				view.preview();
			}
		};
	}

	/**
	 * Changes the selected items together.
	 */
	public static IAction createMultiUpdateAction(final IAppEntitySetControl view) {
		return new Action(AppUIManager.getLabelText(1000340L)) {
			public void run() {
				view.openMultipleUpdate(2);
			}
		};
	}

	/**
	 * Removes the selected items.
	 */
	public static IAction createDeleteAction(final IAppEntitySetControl view) {
		return new Action(AppUIManager.getLabelText(1000235L)) {
			public void run() {
				view.removeItems(2);
			}
		};
	}

	/**
	 * Formats the fields (columns) of a table view.
	 */
	public static IAction createFormatFieldsAction(final AppTableView view) {
		return new Action(AppUIManager.getLabelText(281479173570569L)) {
			public void run() {
				view.formatFields();
			}
		};
	}

	/**
	 * Customizes the view.
	 */
	public static IAction createCustomizeViewAction(final IAppDataViewer view) {
		return new Action(AppUIManager.getLabelText(1000301L)) {
			public void run() {
				view.customize();
			}
		};
	}
}
