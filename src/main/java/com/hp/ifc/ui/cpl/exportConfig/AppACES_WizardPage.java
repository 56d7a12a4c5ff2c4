/*
 * Provides the shared base for wizard pages that keep a page mediator. It also has helpers for
 * working with folders held in general settings. One helper resolves such a folder against the
 * root folder and falls back to the root with a warning. Another strips a folder prefix from a
 * file path, and a third opens a file with the program associated with text files.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppWizard;

import java.io.File;

import org.eclipse.swt.program.Program;

/**
 * Wizard page base class
 * 
 */
abstract class AppACES_WizardPage extends AppWizard.AppWizardPage
{
	/**
	 * The mediator passed to the constructor is kept for subclasses.
	 */
	protected AppACES_PageMediator aMediator;

	/**
	 * These extension constants are for subclasses; this class does not use them.
	 */
	protected static final String xmlExtension = ".xml";

	protected static final String logExtension = ".log";

	protected AppACES_WizardPage(String name, AppACES_PageMediator mediator)
	{
		super(name);
		aMediator = mediator;
	}

	/**
	 * Get the folder stored in the given general setting, resolved against the
	 * root folder; falls back to the root folder if it does not exist
	 * @return the folder path
	 */
	protected String getDefaultFolder(long setting)
	{
		// A null or blank setting becomes "". That value is relative, so it resolves to the root
		// folder itself.
		String defaultFolder = AppGeneralSettings.getValueAsString(setting);
		if (defaultFolder == null || defaultFolder.trim().equals(""))
		{
			defaultFolder = "";
		}
		File f = new File(defaultFolder);
		// A relative value is resolved against the root folder. For example, "exports" under the
		// root "C:\app" becomes "C:\app\exports".
		if (!f.isAbsolute())
		{
			f = new File(AppSystem.getRootFolder(), defaultFolder);
			defaultFolder = f.getAbsolutePath();
		}
		f = new File(defaultFolder);
		// A missing folder triggers a warning that shows the resolved path and the root folder,
		// and the root folder is returned instead.
		if (!f.exists())
		{
			AppMessageBox.showWarning(281479426868606L,
					281478292635725L, new String[]
					{ f.getAbsolutePath(), AppSystem.getRootFolder() });
			defaultFolder = AppSystem.getRootFolder();
		}
		return defaultFolder;
	}

	/**
	 * Returns the file's absolute path with the folder prefix removed. For example,
	 * "C:\app\exports\a.xml" with the folder "C:\app\exports" gives "a.xml". The match ignores
	 * case. The full path comes back when the folder is null, when the path is not longer than the
	 * folder, or when the path is not under the folder.
	 */
	protected String chopDefaultPart(File file, String defaultFolder)
	{
		String sfileName = file.getAbsolutePath();
		String result = sfileName;
		if (defaultFolder != null && sfileName.length() > defaultFolder.length())
		{
			String sep = System.getProperty("file.separator");
			// A separator is appended so that "C:\app\ex" does not match "C:\app\exports\a.xml".
			if (!defaultFolder.endsWith(sep))
			{
				defaultFolder += sep;
			}
			if (sfileName.toUpperCase()
					.startsWith(defaultFolder.toUpperCase()))
			{
				result = sfileName.substring(defaultFolder.length());
			}
		}
		return result;
	}
	
	/**
	 * Executes an external application to display the provided file.
	 * 
	 */
	protected void executeFile(File outFile, long OIDSetting)
	{
		// The program registered for ".txt" is used whatever the file's own extension is. If there
		// is none, nothing happens.
		Program program = Program.findProgram(".txt");
		if (program != null)
		{
			if (!outFile.isAbsolute())
			{
				String defaultFolder = getDefaultFolder(OIDSetting);
				// A relative file keeps only its name, which is placed in the folder from the
				// given setting, so any relative subfolders are dropped.
				outFile = new File(defaultFolder, outFile.getName());
			}
			program.execute(outFile.getAbsolutePath());
		}
	}

}
