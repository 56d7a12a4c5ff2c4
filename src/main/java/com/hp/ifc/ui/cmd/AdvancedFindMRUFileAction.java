/*
 * Makes a numbered recent-file menu entry for the advanced find dialog; running it reopens that
 * file through the dialog.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.CommandBarToolsEnum;

import java.io.File;

public class AdvancedFindMRUFileAction extends AbstractAction {

	private String file = "";
	private String shortName = "";
	private int index;
	private AppAdvancedFind find;
	
	public AdvancedFindMRUFileAction(String file, AppAdvancedFind find, int index) {
		super(CommandBarToolsEnum.cbFileMRUFileList, 281478883246084L, 281478883246084L, null);
		this.find = find;
		this.file = file;
		this.index = index;
		// Labels show only the text after the last separator, so a path with no separator gives an
		// empty short name and a label of just the mnemonic number.
		int p = this.file.lastIndexOf(File.separator);
		if (p != -1) {
			shortName = this.file.substring(p + 1);
		}
		setText("&" + index + " " + shortName);
		setToolTipText(shortName);	
	}
	
	protected void execute() throws Throwable {
		find.openFile(file);		
	}
}
