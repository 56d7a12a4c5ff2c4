package com.hp.ifc.ui.cpl.viewer;

import com.hp.ifc.ui.AppMessageBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Shows an XML file of a data exchange task: turns it, in the background,
 * into an HTML page of nested lists (elements with their attributes and text)
 * and opens the page with the program the desktop associates with it.
 */
public class XmlViewerModule
{
	private final Shell shell;

	private final String xmlFile;

	private final String htmlFile;

	/**
	 * This starts true so getBusy reports work before the worker has run. Both flags are volatile
	 * because the worker writes or reads them while the UI thread does the other.
	 */
	private volatile boolean busy = true;

	private volatile boolean cancelled = false;

	/**
	 * Starts turning the XML file into the HTML file; the page opens when done.
	 */
	public XmlViewerModule(Shell shell, String xmlFile, String htmlFile)
	{
		this.shell = shell;
		this.xmlFile = xmlFile;
		this.htmlFile = htmlFile;
		Thread worker = new Thread(new Runnable() {
			public void run()
			{
				convert();
			}
		}, "XmlViewer"); //$NON-NLS-1$
		// As a daemon, a conversion still running does not keep the JVM alive at exit.
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * @return whether the page is still being made.
	 */
	public boolean getBusy()
	{
		return busy;
	}

	public String getXmlFile()
	{
		return xmlFile;
	}

	/**
	 * Stops making the page; it is not opened.
	 */
	public void cancelViewer()
	{
		// This is checked only at each element start, so cancelling takes effect at the next
		// element. The partial file is closed but not opened, and no error is shown.
		cancelled = true;
	}

	private void convert()
	{
		try
		{
			final Writer out = new OutputStreamWriter(new FileOutputStream(htmlFile), StandardCharsets.UTF_8);
			try
			{
				out.write("<html><head><meta charset=\"UTF-8\"><title>"); //$NON-NLS-1$
				out.write(escape(new File(xmlFile).getName()));
				out.write("</title></head><body>\n"); //$NON-NLS-1$
				SAXParserFactory.newInstance().newSAXParser().parse(new File(xmlFile), new DefaultHandler() {
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException
					{
						return new InputSource(new java.io.StringReader("")); //$NON-NLS-1$
					}

					public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
					{
						// The thrown SAXException ends the parse and lands in the outer catch,
						// which stays silent because cancelled is set.
						check();
						write("<ul><li><b>" + escape(qName) + "</b>"); //$NON-NLS-1$ //$NON-NLS-2$
						for (int i = 0; i < attributes.getLength(); i++)
							write(" " + escape(attributes.getQName(i)) + "=\"<i>" + escape(attributes.getValue(i)) + "</i>\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						write("\n"); //$NON-NLS-1$
					}

					public void endElement(String uri, String localName, String qName) throws SAXException
					{
						write("</li></ul>\n"); //$NON-NLS-1$
					}

					public void characters(char[] ch, int start, int length) throws SAXException
					{
						// Whitespace-only runs between elements are dropped. One text node may
						// arrive in several calls, each written on its own.
						String text = new String(ch, start, length).trim();
						if (text.length() > 0)
							write(" " + escape(text)); //$NON-NLS-1$
					}

					private void write(String s) throws SAXException
					{
						try
						{
							out.write(s);
						}
						catch (java.io.IOException e)
						{
							// Handler methods may throw only SAXException, so the write failure is
							// wrapped; it ends the parse like any other error.
							throw new SAXException(e);
						}
					}

					private void check() throws SAXException
					{
						if (cancelled)
							throw new SAXException("cancelled"); //$NON-NLS-1$
					}
				});
				out.write("</body></html>\n"); //$NON-NLS-1$
			}
			finally
			{
				// The writer is closed on every path, including a failed parse.
				out.close();
			}
			if (!cancelled)
			{
				// Widgets may be touched only on the UI thread, hence asyncExec from the worker.
				shell.getDisplay().asyncExec(new Runnable() {
					public void run()
					{
						Program.launch(htmlFile);
					}
				});
			}
		}
		catch (final Exception e)
		{
			if (!cancelled && !shell.isDisposed())
			{
				shell.getDisplay().asyncExec(new Runnable() {
					public void run()
					{
						AppMessageBox.showError(e);
					}
				});
			}
		}
		finally
		{
			// busy is cleared last, in every outcome.
			busy = false;
		}
	}

	private static String escape(String s)
	{
		// The & is replaced first so the & of entities added by later replacements is not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
