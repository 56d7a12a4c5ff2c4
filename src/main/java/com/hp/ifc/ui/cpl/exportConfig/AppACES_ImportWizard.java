/*
 * Runs an import of export configuration XML files in three wizard pages: files and options,
 * progress, outcome. The progress page starts an ImportWorker thread, which parses each file,
 * turns every INSTANCE into PROPERTY name and value arrays and hands them to one AppSingleLoad,
 * logging each item. An item whose search value already exists is skipped as a warning unless
 * updating was chosen. The worker's `loaded` count and the exit code passed to setExitCode decide
 * which text getExitMessage returns.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.ext.AppExternalAccess;
import com.hp.ifc.ext.AppSingleLoad;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.exportConfig.AppAcesWorkerThread;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * File->ACES->Import: loads the items of export configuration XML files
 * (CIM instances, as the export writes them), writing a log file, with a
 * progress page that can pause and cancel the run. An item whose search value
 * is taken already is updated only when the user chose so.
 */
public class AppACES_ImportWizard extends AppWizard implements AppACES_PageMediator
{
	private final AppACES_ImportXmlFilesPage filesPage = new AppACES_ImportXmlFilesPage(this);
	private final ImportProgressPage progressPage = new ImportProgressPage(this);
	private final AppACES_FinalPage finalPage = new AppACES_FinalPage(this);

	/**
	 * Stays -1 until setExitCode is called; any value other than 0 or 1 selects the third message.
	 */
	private int exitCode = -1;
	/**
	 * Written by the worker thread, reset at the start of each run and read by getExitMessage.
	 */
	private int loaded;

	public AppACES_ImportWizard()
	{
		super(281479347831389L);
	}

	public void addPages()
	{
		addPage(filesPage);
		addPage(progressPage);
		addPage(finalPage);
	}

	/**
	 * Finish on the last page only, which tells the outcome of the run.
	 */
	public boolean canFinish()
	{
		return getContainer().getCurrentPage() == finalPage;
	}

	public boolean performFinish()
	{
		return true;
	}

	public boolean performCancel()
	{
		// Returns false, keeping the wizard open, when cancelDispatchedToWorker reports that the
		// cancel went to the running worker.
		return !progressPage.cancelDispatchedToWorker();
	}

	public File getLogFile()
	{
		File log = filesPage.getLogFile();
		// A relative path is resolved against the default folder, so "run.log" becomes that
		// folder's "run.log"; null and absolute paths are returned unchanged.
		return log == null || log.isAbsolute() ? log : new File(filesPage.getDefaultFolder(281479476020617L), log.getPath());
	}

	public boolean shouldPause(int logLevel)
	{
		return filesPage.shouldPause(logLevel);
	}

	public void setExitCode(int exitCode)
	{
		this.exitCode = exitCode;
	}

	public String getExitMessage()
	{
		if (exitCode == 0)
			return AppUIManager.getLabelText(101740L, new String[] { String.valueOf(loaded) });
		if (exitCode == 1)
			return AppUIManager.getLabelText(101731L, new String[] { String.valueOf(progressPage.getErrorCounter()), getLogFile().getAbsolutePath() });
		return AppUIManager.getLabelText(101741L);
	}

	/**
	 * The progress of the import: the files and, per file, its items.
	 */
	final class ImportProgressPage extends AppACES_RunProgressPage
	{
		ImportProgressPage(AppACES_PageMediator mediator)
		{
			super(mediator, 281479347831389L, 101742L, new long[] { 101743L, 101744L, 101745L, 101746L, 101747L, 101748L });
		}

		protected void startProgress()
		{
			// Passes the resolved log file, so the worker and getExitMessage use the same path.
			workerThread = new ImportWorker(this, filesPage.getSelectedXmlFiles(), getLogFile(), filesPage.getSelectedLogLevel(),
					filesPage.updateEntityIfAlreadyExists());
			workerThread.start();
		}
	}

	/**
	 * Loads the items of the XML files.
	 */
	final class ImportWorker extends AppAcesWorkerThread
	{
		private final File[] files;
		private final File logFile;
		private final int logLevel;
		private final boolean update;
		private PrintWriter log;

		ImportWorker(ImportProgressPage page, File[] files, File logFile, int logLevel, boolean update)
		{
			super(page);
			this.files = files;
			this.logFile = logFile;
			this.logLevel = logLevel;
			this.update = update;
		}

		/* writes the message to the log if its level (1 error, 2 warning, 3 information) is logged, then counts it (a count may pause the run and show the log) */
		private void log(int level, String message)
		{
			// Before the log file is opened, `log` is null and messages are only counted. Messages
			// above the chosen level are counted but not written.
			if (log != null && level <= logLevel)
			{
				log.println(message);
				log.flush();
			}
			if (level == 1)
				monitor.incrementErrorCounter();
			else if (level == 2)
				monitor.incrementWarningCounter();
		}

		protected int work()
		{
			// Reset so that a second run in the same wizard starts counting from zero.
			loaded = 0;
			try
			{
				// getAbsoluteFile is needed because a bare file name has no parent, and
				// getParentFile would then return null.
				logFile.getAbsoluteFile().getParentFile().mkdirs();
				log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8")); //$NON-NLS-1$
				// One access and one loader serve every file of the run.
				AppExternalAccess access = new AppExternalAccess(AppUIManager.getSession(), true);
				AppSingleLoad load = new AppSingleLoad();
				load.setExternalAccess(access);
				for (int f = 0; f < files.length; f++)
				{
					monitor.setStatusText(101749L, files[f].getName());
					NodeList instances;
					try
					{
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// External entities and external DTDs are switched off, so parsing reads
						// only the chosen file.
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
						factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
						instances = factory.newDocumentBuilder().parse(files[f]).getElementsByTagName("INSTANCE"); //$NON-NLS-1$
					}
					catch (Exception e)
					{
						// A file that cannot be parsed counts as one error, and the run goes on
						// with the next file.
						log(1, files[f].getName() + ": " + e.getMessage()); //$NON-NLS-1$
						continue;
					}
					for (int i = 0; i < instances.getLength(); i++)
					{
						// A false checkpoint ends the run at once with 2; the finally block still
						// closes the log.
						if (!checkpoint())
							return 2;
						Element instance = (Element) instances.item(i);
						String className = instance.getAttribute("CLASSNAME"); //$NON-NLS-1$
						NodeList properties = instance.getElementsByTagName("PROPERTY"); //$NON-NLS-1$
						String[] names = new String[properties.getLength()];
						String[] values = new String[names.length];
						for (int p = 0; p < names.length; p++)
						{
							Element property = (Element) properties.item(p);
							names[p] = property.getAttribute("NAME"); //$NON-NLS-1$
							values[p] = property.getElementsByTagName("VALUE").item(0).getTextContent(); //$NON-NLS-1$
						}
						String key = searchValue(className, names, values);
						((ImportProgressPage) monitor).show(files.length, f, files[f].getName(), instances.getLength(), i, className + " " + (key == null ? "" : key), //$NON-NLS-1$ //$NON-NLS-2$
								100 * i / instances.getLength());
						try
						{
							// Without a search value the existence check is skipped, so the item
							// is always loaded.
							if (!update && key != null && exists(className, key))
							{
								log(2, AppUIManager.getLabelText(101750L, new String[] { className, key }));
								continue;
							}
							load.processEntity(className, names, values, false);
							loaded++;
							log(3, AppUIManager.getLabelText(101751L, new String[] { className, key == null ? "" : key })); //$NON-NLS-1$
						}
						catch (RuntimeException e)
						{
							// A failing item is counted as an error, and the loop continues with
							// the next instance.
							log(1, className + " " + (key == null ? "" : key) + ": " + (e.getMessage() == null ? e.toString() : e.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					((ImportProgressPage) monitor).show(files.length, f + 1, files[f].getName(), instances.getLength(), instances.getLength(), "", 100); //$NON-NLS-1$
				}
			}
			catch (Exception e)
			{
				// Any other failure, such as the log file failing to open, ends the whole run as
				// one error.
				log(1, e.toString());
			}
			finally
			{
				if (log != null)
					log.close();
			}
			// Returns 1 when any error was counted, including skipped files and failed items, and
			// 0 otherwise.
			return monitor.getErrorCounter() > 0 ? 1 : 0;
		}

		/* the value of the search attribute of the instance's entity, null if it has none */
		private String searchValue(String className, String[] names, String[] values)
		{
			// Property names are matched to the search attribute's name ignoring case, so "NAME"
			// matches "Name". The first matching property wins.
			AppEntityInfo entity = entity(className);
			if (entity == null || entity.getSearchAttributeID() == null)
				return null;
			String search = AppObjectModel.getAttributeInfo(entity.getSearchAttributeID()).getName();
			for (int i = 0; i < names.length; i++)
				if (names[i].equalsIgnoreCase(search))
					return values[i];
			return null;
		}

		private boolean exists(String className, String key)
		{
			AppEntityInfo entity = entity(className);
			// Only called with a non-null key, which searchValue returns only when the entity and
			// its search attribute were found.
			AppOID search = entity.getSearchAttributeID();
			return AppUIManager.getSession().getEntityHome(entity.getID()).find(new AppAttributeSelection(search),
					new AppWhere(search.longValue(), key)).getIdList().length > 0;
		}

		private AppEntityInfo entity(String className)
		{
			// Scans every entity of the model on each call; the first name equal to the class
			// name, ignoring case, is used.
			AppEntityInfo[] entities = AppObjectModel.getAllEntities();
			for (int i = 0; i < entities.length; i++)
				if (entities[i].getName().equalsIgnoreCase(className))
					return entities[i];
			return null;
		}
	}
}
