package com.hp.ifc.ui;

/**
 * Ids of the commands of a command bar (AppCommandBar): each is the id of its
 * action and of its menu and tool bar items.
 */
public enum CommandBarToolsEnum
{
	cbFileNew, cbFileOpen, cbFileSave, cbFileSaveAndClose, cbFileSaveAndNew, cbFileSaveAs,
	cbFileSaveAsTemplate, cbFileDelete, cbFileOpenSearch, cbFileSaveSearch, cbFileMRUFileList,
	cbFilePrintPreview, cbFilePrint, cbFileClose, cbChooseTemplate,
	cbEditUndo, cbEditCut, cbEditCopy, cbEditPaste, cbEditPasteSpecial, cbEditClear, cbEditSelectAll,
	cbViewFirstItem, cbViewPreviousItem, cbViewNextItem, cbViewLastItem, cbViewMoveUp, cbViewMoveDown,
	cbInsertAttachment,
	cbToolsAdvancedFind, cbToolsSpellCheck, cbToolsRefresh,
	cbHelpHelp;

	/**
	 * @return the text of the command: its id without the prefix and the menu name
	 */
	public String getText()
	{
		String s = name().substring(2).replaceFirst("^(File|Edit|View|Insert|Tools|Help)(?=[A-Z])", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return s.replaceAll("([a-z])([A-Z])", "$1 $2"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
