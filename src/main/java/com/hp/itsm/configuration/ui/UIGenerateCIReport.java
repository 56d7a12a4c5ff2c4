/*
 * Prints or previews, as XML for a style sheet, the search codes and names of the CIs the
 * configuration workflow last generated. The print utilities take the style sheet path and header
 * text from createPrintInfo, and toXML loads both attributes for all generated ids in one query
 * and writes one element per record. The shell's title becomes the header center text and so the
 * report title.
 */
package com.hp.itsm.configuration.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.itsm.configuration.cl.WFConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.eclipse.swt.widgets.Shell;

/**
 * The report of the CIs the Generate CI wizard generated last: their search
 * codes and names.
 */
public class UIGenerateCIReport implements IAppXMLPrintable
{
	/** CI: the entity, its search code. */
	private static final long CI_ENTITY = 796000260L, SEARCHCODE = 796000274L;

	private final Shell shell;

	/**
	 * Name of the XSL file, without its extension, inside the generateci folder;
	 * setCurrentStyleSheet changes it.
	 */
	private String styleSheet = "default"; //$NON-NLS-1$

	public UIGenerateCIReport(Shell shell)
	{
		this.shell = shell;
	}

	public void preview()
	{
		AppPrintUtilities.preview(this);
	}

	public void print(boolean showDialog)
	{
		AppPrintUtilities.print(this, showDialog);
	}

	public boolean getEnablePrintPreview()
	{
		return true;
	}

	public AppPrintInfo createPrintInfo()
	{
		AppPrintInfo info = new AppPrintInfo();
		// With the default name this is the style sheet folder, then generateci, a separator and
		// default.xsl.
		info.setStyleSheet(getStyleSheetFolder() + getCurrentStyleSheet() + ".xsl"); //$NON-NLS-1$
		info.getHeader().setCenterText(shell.getText());
		return info;
	}

	public String getCurrentStyleSheet()
	{
		return styleSheet;
	}

	public void setCurrentStyleSheet(String styleSheet)
	{
		this.styleSheet = styleSheet;
	}

	public String getStyleSheetFolder()
	{
		return AppSystem.getStyleSheetFolder() + "generateci" + AppSystem.FILE_SEPARATOR; //$NON-NLS-1$
	}

	public void toXML(OutputStream stream, AppPrintInfo info, String styleSheetName) throws IOException
	{
		toXML(stream, info);
	}

	/**
	 * Writes the generated CIs: one CI element with the search code and the
	 * name of each.
	 */
	public void toXML(OutputStream stream, AppPrintInfo info) throws IOException
	{
		AppEntityInfo ciInfo = AppObjectModel.getEntityInfo(CI_ENTITY);
		AppOID name = ciInfo.getDefaultShowAttributeID();
		AppOID[] ids = WFConfiguration.getGeneratedCIs();
		Writer out = new OutputStreamWriter(stream, "UTF-8"); //$NON-NLS-1$
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Report title=\"" + escape(info.getHeader().getCenterText()) + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// With no generated CIs the query is skipped and the report holds only its empty root
		// element.
		if (ids.length > 0)
		{
			AppAttributeSelection selection = new AppAttributeSelection(SEARCHCODE);
			// Search code is selected first and the name second, which fixes field 0 and field 1
			// in the loop below.
			selection.putValue(name);
			AppRecordset rs = AppUIManager.getEntityHome(CI_ENTITY).load(selection, new AppWhere(21L, ids));
			rs.moveFirst();
			while (!rs.getEOF())
			{
				out.write("<CI SearchCode=\"" + escape(rs.getField(0).getString()) + "\" Name=\"" + escape(rs.getField(1).getString()) + "\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				rs.moveNext();
			}
		}
		out.write("</Report>\n"); //$NON-NLS-1$
		// Pushes the writer's buffered characters into the stream but leaves the stream open for
		// the caller.
		out.flush();
	}

	private static String escape(String text)
	{
		// A null value becomes an empty string so the attribute stays well formed.
		if (text == null)
			return ""; //$NON-NLS-1$
		// The ampersand is replaced first, or the entities added for the other characters would be
		// escaped again: "a<b" becomes "a&lt;b" and not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
