package com.hp.ifc.ui.print;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.IAppPrintable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Prints and previews printables. An XML printable writes itself as XML and
 * the style sheet of its print info makes the page of it (with the XSLT of the
 * Java runtime); the preview opens the page with the program the desktop
 * associates with it and the print sends its text to the printer. Other
 * printables that are controls are printed and previewed as a picture.
 */
public class AppPrintUtilities
{
	private AppPrintUtilities()
	{
	}

	/**
	 * Prints the printable, after the printer dialog when asked.
	 */
	public static void print(IAppPrintable printable, boolean showDialog)
	{
		try
		{
			PrinterData data;
			if (showDialog)
			{
				Shell shell = (printable instanceof Control) ? ((Control) printable).getShell() : Display.getDefault().getActiveShell();
				data = new PrintDialog(shell, SWT.NONE).open();
			}
			else
			{
				data = Printer.getDefaultPrinterData();
			}
			if (data == null)
				return;

			Printer printer = new Printer(data);
			try
			{
				if (printable instanceof IAppXMLPrintable)
				{
					AppPrintInfo info = ((IAppXMLPrintable) printable).createPrintInfo();
					File page = createPage((IAppXMLPrintable) printable, info);
					String text = toText(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
					printText(printer, info.getHeader().getCenterText(), text);
				}
				else if (printable instanceof Control)
				{
					printImage(printer, (Control) printable);
				}
			}
			finally
			{
				printer.dispose();
			}
		}
		catch (Exception e)
		{
			AppMessageBox.showError(e);
		}
	}

	/**
	 * Shows the page of the printable.
	 */
	public static void preview(IAppPrintable printable)
	{
		try
		{
			File page = null;
			if (printable instanceof IAppXMLPrintable)
			{
				page = createPage((IAppXMLPrintable) printable, ((IAppXMLPrintable) printable).createPrintInfo());
			}
			else if (printable instanceof Control)
			{
				Image image = grabImage((Control) printable);
				try
				{
					page = File.createTempFile("preview", ".png"); //$NON-NLS-1$ //$NON-NLS-2$
					page.deleteOnExit();
					ImageLoader loader = new ImageLoader();
					loader.data = new ImageData[] { image.getImageData() };
					loader.save(page.getAbsolutePath(), SWT.IMAGE_PNG);
				}
				finally
				{
					image.dispose();
				}
			}
			if (page != null)
				Program.launch(page.getAbsolutePath());
		}
		catch (Exception e)
		{
			AppMessageBox.showError(e);
		}
	}

	/**
	 * Writes the page of the printable to a file: its XML made a page by the
	 * style sheet, or the XML itself without a style sheet.
	 */
	private static File createPage(IAppXMLPrintable printable, AppPrintInfo info) throws Exception
	{
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		printable.toXML(xml, info);

		String styleSheet = info.getStyleSheet();
		boolean styled = styleSheet != null && new File(styleSheet).isFile();
		File page = File.createTempFile("print", styled ? ".html" : ".xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		page.deleteOnExit();
		OutputStream out = new FileOutputStream(page);
		try
		{
			if (styled)
			{
				TransformerFactory.newInstance().newTransformer(new StreamSource(new File(styleSheet)))
						.transform(new StreamSource(new ByteArrayInputStream(xml.toByteArray())), new StreamResult(out));
			}
			else
			{
				xml.writeTo(out);
			}
		}
		finally
		{
			out.close();
		}
		return page;
	}

	/**
	 * @return the text of a page: rows and paragraphs become lines, cells are
	 *         separated by tabs.
	 */
	private static String toText(String page)
	{
		String text = page.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replaceAll("(?i)<br[^>]*>|</(p|tr|div|h\\d|li|table)>", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replaceAll("(?i)</t[dh]>", "\t"); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replaceAll("<[^>]*>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		return text.replaceAll("[ \\t\\r]*\\n([ \\t\\r]*\\n)+", "\n").trim(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Prints the text line by line within a margin of half an inch, wrapping
	 * lines wider than the page.
	 */
	private static void printText(Printer printer, String jobName, String text)
	{
		if (!printer.startJob(jobName))
			return;
		GC gc = new GC(printer);
		try
		{
			Rectangle area = printer.getClientArea();
			Point dpi = printer.getDPI();
			int left = area.x + dpi.x / 2;
			int top = area.y + dpi.y / 2;
			int right = area.x + area.width - dpi.x / 2;
			int bottom = area.y + area.height - dpi.y / 2;
			int lineHeight = gc.getFontMetrics().getHeight();
			int y = top;
			printer.startPage();
			String[] lines = text.split("\n", -1); //$NON-NLS-1$
			for (int i = 0; i < lines.length; i++)
			{
				String rest = lines[i];
				do
				{
					int n = rest.length();
					while (n > 1 && gc.textExtent(rest.substring(0, n), SWT.DRAW_TAB).x > right - left)
						n--;
					if (y + lineHeight > bottom)
					{
						printer.endPage();
						printer.startPage();
						y = top;
					}
					gc.drawText(rest.substring(0, n), left, y, SWT.DRAW_TAB | SWT.DRAW_TRANSPARENT);
					y += lineHeight;
					rest = rest.substring(n);
				}
				while (rest.length() > 0);
			}
			printer.endPage();
			printer.endJob();
		}
		finally
		{
			gc.dispose();
		}
	}

	/**
	 * Prints the picture of the control, scaled to the width of the page.
	 */
	private static void printImage(Printer printer, Control control)
	{
		Image shot = grabImage(control);
		Image image = new Image(printer, shot.getImageData());
		shot.dispose();
		GC gc = null;
		try
		{
			if (!printer.startJob(control.toString()))
				return;
			gc = new GC(printer);
			Rectangle area = printer.getClientArea();
			Rectangle size = image.getBounds();
			double scale = Math.min(1.0 * area.width / size.width, 1.0 * area.height / size.height);
			printer.startPage();
			gc.drawImage(image, 0, 0, size.width, size.height, area.x, area.y, (int) (size.width * scale), (int) (size.height * scale));
			printer.endPage();
			printer.endJob();
		}
		finally
		{
			if (gc != null)
				gc.dispose();
			image.dispose();
		}
	}

	private static Image grabImage(Control control)
	{
		Point size = control.getSize();
		Image image = new Image(control.getDisplay(), Math.max(size.x, 1), Math.max(size.y, 1));
		GC gc = new GC(control);
		try
		{
			gc.copyArea(image, 0, 0);
		}
		finally
		{
			gc.dispose();
		}
		return image;
	}
}
