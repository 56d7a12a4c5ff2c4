package com.hp.ifc.ui;

import static com.hp.ifc.ui.CommandBarToolsEnum.*;

import com.hp.ifc.ui.cmd.ActionMenuBuilder;
import com.hp.ifc.ui.cmd.AdvancedFindMRUFileAction;
import com.hp.ifc.ui.cmd.FileChooseTemplateAction;

import java.util.Hashtable;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

/**
 * The command bar of a data form, the advanced find or an admin console
 * dialog: the menu bar of its shell and a tool bar. The commands of the bar
 * depend on its type; the window registers the handler of each command it
 * supports (registerActionHandler) and enables or disables them. The edit
 * commands without a handler act on the focused text control.
 */
public class AppCommandBar extends Composite
{
	/** Menu names (ids of the menu managers) and the items of each menu, null for a separator. */
	private static final String[] MENUS = { "file", "edit", "view", "tools", "help" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * Kinds of command bars: the commands of each menu and of the tool bar.
	 */
	public static enum Type
	{
		/**
		 * Each Type lists exactly five menus in the order of MENUS; {} leaves that menu out and
		 * null is a separator.
		 */
		DATA_FORM(new CommandBarToolsEnum[][] {
				{ cbFileSave, cbFileSaveAndClose, cbFileSaveAndNew, cbFileSaveAsTemplate, cbFileDelete, null, cbChooseTemplate, null, cbFilePrint, null, cbFileClose },
				{ cbEditCut, cbEditCopy, cbEditPaste, cbEditClear, cbEditSelectAll },
				{ cbViewFirstItem, cbViewPreviousItem, cbViewNextItem, cbViewLastItem },
				{ cbInsertAttachment, cbToolsRefresh },
				{ cbHelpHelp } },
			new CommandBarToolsEnum[] { cbFileSaveAndClose, cbFileSave, null, cbChooseTemplate, null, cbEditCut, cbEditCopy, cbEditPaste,
				null, cbInsertAttachment, null, cbViewPreviousItem, cbViewNextItem, cbToolsRefresh }),
		ADVANCED_FIND(new CommandBarToolsEnum[][] {
				{ cbFileOpenSearch, cbFileSaveSearch, null, cbFilePrintPreview, cbFilePrint, null, cbFileClose },
				{ cbEditCopy, cbEditPaste, cbEditSelectAll },
				{},
				{ cbToolsRefresh },
				{ cbHelpHelp } },
			new CommandBarToolsEnum[] { cbFileOpenSearch, cbFileSaveSearch, null, cbFilePrint, null, cbToolsRefresh }),
		ADMIN_CONSOLE(new CommandBarToolsEnum[][] {
				{ cbFileNew, cbFileOpen, null, cbFilePrintPreview, cbFilePrint },
				{ cbEditUndo, cbEditCut, cbEditCopy, cbEditPaste, cbEditClear, cbEditSelectAll },
				{ cbViewMoveUp, cbViewMoveDown },
				{},
				{} },
			new CommandBarToolsEnum[] { cbFileNew, cbFileOpen, null, cbViewMoveUp, cbViewMoveDown });

		private final CommandBarToolsEnum[][] menus;

		private final CommandBarToolsEnum[] tools;

		private Type(CommandBarToolsEnum[][] menus, CommandBarToolsEnum[] tools)
		{
			this.menus = menus;
			this.tools = tools;
		}
	}

	private final Type type;

	/** Actions and items by command id. */
	private final Hashtable actions = new Hashtable();

	/** Handlers (IAction or Runnable) by command. */
	private final Hashtable handlers = new Hashtable();

	private final MenuManager menuBar = new MenuManager();

	private final ToolBarManager toolBar;

	private FileChooseTemplateAction templateItem;

	/** Gives the item of the window whose actions the Actions menu of a data form lists. */
	private final IAdaptable adaptable;

	/**
	 * @param parent the window's composite
	 * @param type the kind of command bar
	 * @param adaptable gives the window the commands work on (IAppEntityInfoProvider ...)
	 */
	public AppCommandBar(Composite parent, Type type, IAdaptable adaptable)
	{
		super(parent, SWT.NONE);
		this.type = type;
		this.adaptable = adaptable;
		setLayout(new FillLayout());

		// One action per menu command; the tool bar reuses these actions, so enabling a command
		// affects both.
		for (CommandBarToolsEnum[] menu : type.menus) {
			for (CommandBarToolsEnum id : menu) {
				if (id != null) {
					actions.put(id.toString(), new CommandAction(id));
				}
			}
		}
		toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		for (CommandBarToolsEnum id : type.tools) {
			if (id == null) {
				toolBar.add(new Separator());
			}
			else if (id == cbChooseTemplate) {
				templateItem = new FileChooseTemplateAction();
				toolBar.add(templateItem);
			}
			else {
				// Every tool bar command except cbChooseTemplate must also be in a menu, else no
				// action is found here.
				toolBar.add((IAction) actions.get(id.toString()));
			}
		}
		toolBar.createControl(this);
		reloadMenuBar();
	}

	/**
	 * Builds the menu bar of the shell again.
	 */
	public void reloadMenuBar()
	{
		// Clearing the bar also drops the Actions menu, which is added again below.
		menuBar.removeAll();
		for (int i = 0; i < MENUS.length; i++) {
			if (type.menus[i].length == 0) {
				continue;
			}
			MenuManager menu = (MenuManager) menuBar.find(MENUS[i]);
			if (menu == null) {
				// E.g. "file" gives "&File", with F as the mnemonic.
				menu = new MenuManager("&" + Character.toUpperCase(MENUS[i].charAt(0)) + MENUS[i].substring(1), MENUS[i]); //$NON-NLS-1$
			}
			else {
				menu.removeAll();
			}
			for (CommandBarToolsEnum id : type.menus[i]) {
				if (id == null) {
					menu.add(new Separator());
				}
				else {
					// In the advanced find the recent searches are listed just above Close.
					if (id == cbFileClose && type == Type.ADVANCED_FIND) {
						addMRUFiles(menu);
					}
					menu.add((IAction) actions.get(id.toString()));
				}
			}
			menuBar.add(menu);
		}
		// insertBefore needs the help menu, which DATA_FORM has.
		if (type == Type.DATA_FORM && menuBar.find("actions") == null) { //$NON-NLS-1$
			final MenuManager actionsMenu = new MenuManager(AppUIManager.getLabelProvider().getLabelText(1000211L), "actions"); //$NON-NLS-1$
			// Rebuilt each time it opens, so it lists the actions of the current item.
			actionsMenu.setRemoveAllWhenShown(true);
			actionsMenu.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					ActionMenuBuilder.buildActionsMenu(manager, adaptable == null ? null : adaptable.getAdapter(IAppEntityProvider.class));
				}
			});
			menuBar.insertBefore("help", actionsMenu); //$NON-NLS-1$
		}
		// The first call creates the shell's menu bar; later calls update the existing one.
		Menu bar = getShell().getMenuBar();
		if (bar == null) {
			getShell().setMenuBar(menuBar.createMenuBar(getShell()));
		}
		else {
			menuBar.updateAll(true);
		}
	}

	/**
	 * Adds the searches the advanced find saved or opened last (its
	 * getMRUSearchFiles, as many as the user options show), numbered, and a
	 * separator after them.
	 */
	private void addMRUFiles(MenuManager menu)
	{
		// Without an advanced find to adapt to, no recent searches are listed.
		AppAdvancedFind find = adaptable == null ? null : adaptable.getAdapter(AppAdvancedFind.class);
		if (find == null) {
			return;
		}
		String[] files = find.getMRUSearchFiles();
		for (int i = 0; i < files.length; i++) {
			// Numbered from 1.
			menu.add(new AdvancedFindMRUFileAction(files[i], find, i + 1));
		}
		if (files.length > 0) {
			menu.add(new Separator());
		}
	}

	/**
	 * @param name the menu name: file, edit, view, tools or help
	 * @return the menu
	 */
	public IMenuManager getMenuManager(String name)
	{
		return (IMenuManager) menuBar.find(name);
	}

	/**
	 * Registers an action of the window (e.g. paste special) under its id.
	 */
	public void registerAction(IAction action)
	{
		// An id equal to a command's replaces its CommandAction in the map. Menus show the new
		// action from the next reloadMenuBar.
		actions.put(action.getId(), action);
	}

	/**
	 * Lets the action run when the command is chosen.
	 */
	public void registerActionHandler(CommandBarToolsEnum id, IAction handler)
	{
		// One handler per command; a later registration replaces the earlier one.
		handlers.put(id, handler);
	}

	/**
	 * Lets the runnable run when the command is chosen.
	 */
	public void registerActionHandler(CommandBarToolsEnum id, Runnable handler)
	{
		handlers.put(id, handler);
	}

	/**
	 * @return the action of the command (the template combo item for cbChooseTemplate), or null
	 */
	public Object getAction(CommandBarToolsEnum id)
	{
		if (id == cbChooseTemplate) {
			return templateItem;
		}
		return actions.get(id.toString());
	}

	public void setEnabled(CommandBarToolsEnum id, boolean enabled)
	{
		// For the template command both the combo and any menu action are switched.
		if (id == cbChooseTemplate && templateItem != null && templateItem.getControl() != null) {
			templateItem.getControl().setEnabled(enabled);
		}
		Object action = actions.get(id.toString());
		if (action instanceof IAction) {
			((IAction) action).setEnabled(enabled);
		}
	}

	public boolean isEnabled(CommandBarToolsEnum id)
	{
		Object action = actions.get(id.toString());
		return action instanceof IAction && ((IAction) action).isEnabled();
	}

	/**
	 * Runs the registered handler of the command; the print command without
	 * handler prints the data form, an edit command without handler acts on
	 * the focused text or combo box.
	 */
	private void execute(CommandBarToolsEnum id)
	{
		// Order: a registered handler, then printing the data form, then the focused text control.
		Object handler = handlers.get(id);
		if (handler instanceof IAction) {
			((IAction) handler).run();
			return;
		}
		if (handler instanceof Runnable) {
			((Runnable) handler).run();
			return;
		}
		Object form = adaptable == null ? null : adaptable.getAdapter(AppDataForm.class);
		if (id == cbFilePrint && form instanceof IAppPrintable) {
			((IAppPrintable) form).print(true);
			return;
		}
		// When the focus is in neither a Text nor a Combo, the command does nothing.
		Control focus = Display.getCurrent().getFocusControl();
		if (focus instanceof Text) {
			Text t = (Text) focus;
			switch (id) {
				case cbEditCut: t.cut(); break;
				case cbEditCopy: t.copy(); break;
				case cbEditPaste: t.paste(); break;
				case cbEditSelectAll: t.selectAll(); break;
				// Replaces the selection with nothing; a read-only text is left as it is.
				case cbEditClear: if (t.getEditable()) t.insert(""); break; //$NON-NLS-1$
				default: break;
			}
		}
		else if (focus instanceof Combo) {
			Combo c = (Combo) focus;
			// A combo supports only cut, copy and paste here.
			switch (id) {
				case cbEditCut: c.cut(); break;
				case cbEditCopy: c.copy(); break;
				case cbEditPaste: c.paste(); break;
				default: break;
			}
		}
	}

	/**
	 * Menu and tool bar action of a command.
	 */
	private class CommandAction extends Action
	{
		private final CommandBarToolsEnum command;

		CommandAction(CommandBarToolsEnum command)
		{
			super(command.getText());
			this.command = command;
			setId(command.toString());
			setToolTipText(command.getText());
		}

		public void run()
		{
			try {
				// The wait cursor is closed in finally, but not once the bar is disposed, e.g. by
				// a Close command.
				AppCursor.openWaitCursor(getShell());
				execute(command);
			}
			catch (Throwable t) {
				// Errors are shown to the user instead of passing to the caller.
				AppMessageBox.showError(t);
			}
			finally {
				if (!isDisposed()) {
					AppCursor.closeWaitCursor(getShell());
				}
			}
		}
	}
}
