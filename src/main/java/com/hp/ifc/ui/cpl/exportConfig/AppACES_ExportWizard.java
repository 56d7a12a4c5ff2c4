package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.exportConfig.AppAcesWorkerThread;
import com.hp.ifc.rep.exportConfig.AppExportViewInfoFilter;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * File->ACES->Export: exports the items of the export views of the chosen
 * view groups to an XML file (CIM instances, as the data exchange import reads
 * them), writing a log file, with a progress page that can pause and cancel
 * the run.
 */
public class AppACES_ExportWizard extends AppWizard implements AppACES_PageMediator
{
	/** the export views: their view group and the kind of items they export */
	static final long EXPORT_VIEW = 101710L, VIEW_GROUP = 101711L, ENTITY = 101712L;

	private final AppACES_ExportViewSetsPage viewSetsPage = new AppACES_ExportViewSetsPage(this);
	private final ExportProgressPage progressPage = new ExportProgressPage(this);
	private final AppACES_FinalPage finalPage = new AppACES_FinalPage(this);

	/**
	 * -1 until the worker reports; any code but 0 or 1 gets the third exit message.
	 */
	private int exitCode = -1;
	private int exported;

	public AppACES_ExportWizard()
	{
		super(281478924141008L);
	}

	public void addPages()
	{
		addPage(viewSetsPage);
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
		// The wizard closes only when the cancel was not passed on to a running worker; otherwise
		// it stays open until the run ends.
		return !progressPage.cancelDispatchedToWorker();
	}

	public File getLogFile()
	{
		return viewSetsPage.getLogFile();
	}

	public boolean shouldPause(int logLevel)
	{
		return viewSetsPage.shouldPause(logLevel);
	}

	public void setExitCode(int exitCode)
	{
		this.exitCode = exitCode;
	}

	public String getExitMessage()
	{
		if (exitCode == 0)
			return AppUIManager.getLabelText(101730L, new String[] { String.valueOf(exported), viewSetsPage.getExportFile().getAbsolutePath() });
		if (exitCode == 1)
			return AppUIManager.getLabelText(101731L, new String[] { String.valueOf(progressPage.getErrorCounter()), getLogFile().getAbsolutePath() });
		return AppUIManager.getLabelText(101732L);
	}

	/**
	 * The progress of the export: the view groups and, per group, its export
	 * views.
	 */
	final class ExportProgressPage extends AppACES_RunProgressPage
	{
		ExportProgressPage(AppACES_PageMediator mediator)
		{
			super(mediator, 281478924141008L, 101729L, new long[] { 101720L, 101721L, 101722L, 101723L, 101724L, 101725L });
		}

		protected void startProgress()
		{
			workerThread = new ExportWorker(this, viewSetsPage.getSelectedViewGroupIds(), viewSetsPage.getExportFile(),
					viewSetsPage.getLogFile(), viewSetsPage.getSelectedLogLevel());
			workerThread.start();
		}
	}

	/**
	 * Writes the items of the export views of the view groups.
	 */
	final class ExportWorker extends AppAcesWorkerThread
	{
		private final AppOID[] groups;
		private final File xmlFile;
		private final File logFile;
		private final int logLevel;
		private PrintWriter log;

		ExportWorker(ExportProgressPage page, AppOID[] groups, File xmlFile, File logFile, int logLevel)
		{
			super(page);
			this.groups = groups;
			this.xmlFile = xmlFile;
			this.logFile = logFile;
			this.logLevel = logLevel;
		}

		/* writes the message to the log if its level (1 error, 2 warning, 3 information) is logged, then counts it (a count may pause the run and show the log) */
		private void log(int level, String message)
		{
			if (log != null && level <= logLevel)
			{
				log.println(message);
				log.flush();
			}
			if (level == 1)
				monitor.incrementErrorCounter();
		}

		protected int work()
		{
			exported = 0;
			PrintWriter xml = null;
			try
			{
				// The absolute file always has a parent, even for a bare file name, so mkdirs can
				// create the chosen folders.
				logFile.getAbsoluteFile().getParentFile().mkdirs();
				log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8")); //$NON-NLS-1$
				xmlFile.getAbsoluteFile().getParentFile().mkdirs();
				xml = new PrintWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8")); //$NON-NLS-1$
				xml.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
				xml.println("<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><DECLARATION><DECLGROUP>"); //$NON-NLS-1$
				AppEntityHome groupHome = AppUIManager.getSession().getEntityHome(281478807028206L);
				AppEntityHome viewHome = AppUIManager.getSession().getEntityHome(EXPORT_VIEW);
				for (int g = 0; g < groups.length; g++)
				{
					String groupName = groupHome.open(groups[g], new AppAttributeSelection(281478807028211L)).getValueAsString(281478807028211L);
					IAppEntitySet views = viewHome.find(new AppAttributeSelection(ENTITY), new AppWhere(VIEW_GROUP, groups[g]));
					AppOID[] viewIds = views.getIdList();
					monitor.setStatusText(101733L, groupName);
					log(3, AppUIManager.getLabelText(101733L, new String[] { groupName }));
					for (int v = 0; v < viewIds.length; v++)
					{
						AppOID entityID = (AppOID) views.getAttributeValue(viewIds[v], ENTITY);
						// For 2 groups of 4 views, group 1 and view 2 give 100 * (1 * 4 + 2) / (2
						// * 4) = 75 percent.
						AppExportViewInfoFilter view = new AppExportViewInfoFilter(viewIds[v], false, new AppOID[] { entityID });
						((ExportProgressPage) monitor).show(groups.length, g, groupName, viewIds.length, v, view.toString(),
								100 * (g * viewIds.length + v) / (groups.length * Math.max(1, viewIds.length)));
						// A cancel ends the run with code 2; the finally block still closes both
						// files.
						if (!exportItems(view.getEntityInfo(), xml))
							return 2;
					}
				}
				((ExportProgressPage) monitor).show(groups.length, groups.length, "", 0, 0, "", 100); //$NON-NLS-1$ //$NON-NLS-2$
				xml.println("</DECLGROUP></DECLARATION></CIM>"); //$NON-NLS-1$
				// PrintWriter hides write errors, so checkError is the only way a failed write of
				// the XML file is seen.
				if (xml.checkError())
					throw new IOException(xmlFile.getAbsolutePath());
			}
			catch (IOException e)
			{
				log(1, e.toString());
			}
			catch (RuntimeException e)
			{
				// A runtime failure ends the whole run; it is logged as an error, so the code
				// becomes 1.
				log(1, e.getMessage() == null ? e.toString() : e.getMessage());
			}
			finally
			{
				if (xml != null)
					xml.close();
				if (log != null)
					log.close();
			}
			// 1 if any error was counted, including errors not written at the chosen log level.
			return monitor.getErrorCounter() > 0 ? 1 : 0;
		}

		/**
		 * Writes the items of the entity: their numbers, texts, yes/no values
		 * and the search values of the items they refer to.
		 * 
		 * @return false when the run is cancelled
		 */
		private boolean exportItems(AppEntityInfo entity, PrintWriter xml)
		{
			AppAttributeInfo[] attributes = entity.getAttributes();
			Vector paths = new Vector();
			Vector names = new Vector();
			AppAttributeSelection selection = new AppAttributeSelection();
			for (int i = 0; i < attributes.length; i++)
			{
				AppAttributeInfo attribute = attributes[i];
				int type = attribute.getPrimitiveType();
				// The primary key and the lock sequence are never written.
				if (attribute.getID().equals(entity.getPrimaryKeyID()) || attribute.getID().equals(entity.getLockseqID()))
					continue;
				AppOID[] path = null;
				// These primitive types are written as they are; a plain reference becomes a path
				// to the search value of the item it points to, and references with no search
				// attribute are left out.
				if (type == 0 || type == 2 || type == 3)
					path = new AppOID[] { attribute.getID() };
				else if (type == 4 && !attribute.isAggregation() && attribute.getEntityToInfo() != null
						&& attribute.getEntityToInfo().getSearchAttributeID() != null)
					path = new AppOID[] { attribute.getID(), attribute.getEntityToInfo().getSearchAttributeID() };
				if (path == null)
					continue;
				paths.addElement(path);
				names.addElement(attribute.getName());
				selection.putValueIfNotExists(path);
			}
			AppEntityHome home = AppUIManager.getSession().getEntityHome(entity.getID());
			// An empty selection and an empty where give the ids of all items of the entity.
			AppOID[] ids = home.find(new AppAttributeSelection(), new AppWhere()).getIdList();
			for (int i = 0; i < ids.length; i++)
			{
				// Checked before each item, so a cancel stops between items.
				if (!checkpoint())
					return false;
				try
				{
					IAppEntity item = home.open(ids[i], selection);
					xml.println("<VALUE.OBJECT><INSTANCE CLASSNAME=\"" + escape(entity.getName()) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
					for (int p = 0; p < paths.size(); p++)
					{
						AppOID[] path = (AppOID[]) paths.elementAt(p);
						Object value = item.getValue(path);
						// A null value leaves the property out of the instance.
						if (value != null)
							xml.println("<PROPERTY NAME=\"" + escape((String) names.elementAt(p)) + "\" TYPE=\"string\"><VALUE>" //$NON-NLS-1$ //$NON-NLS-2$
									+ escape(value.toString()) + "</VALUE></PROPERTY>"); //$NON-NLS-1$
					}
					xml.println("</INSTANCE></VALUE.OBJECT>"); //$NON-NLS-1$
					// Counts only items written without an exception; the log line below counts
					// all ids.
					exported++;
				}
				catch (RuntimeException e)
				{
					// A failing item is logged as an error and the export goes on with the next
					// one.
					log(1, entity.getText() + " " + ids[i] + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			log(3, AppUIManager.getLabelText(101734L, new String[] { String.valueOf(ids.length), entity.getText() }));
			return true;
		}
	}

	static String escape(String text)
	{
		// The ampersand is replaced first; done later, "<" would become "&amp;lt;" instead of
		// "&lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
