package com.hp.ifc.ui;

import java.util.Vector;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * The selection of a view as it goes to the clipboard: its text (the rows or
 * node texts) and the selected items themselves.
 */
public class DataObject
{
	private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

	private Vector texts = new Vector();

	private AppDataObject items;

	/**
	 * Adds a text; several texts are copied one per line.
	 */
	public void addData(String text)
	{
		texts.addElement(text);
	}

	/**
	 * Sets the selected items.
	 */
	public void addData(AppDataObject data)
	{
		items = data;
	}

	/**
	 * Puts the texts and the items on the clipboard.
	 */
	public void copyToClipboard(Display display)
	{
		Vector data = new Vector();
		Vector types = new Vector();
		if (!texts.isEmpty())
		{
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < texts.size(); i++)
			{
				if (i > 0)
					buf.append(LINE_SEPARATOR);
				buf.append(texts.elementAt(i));
			}
			data.addElement(buf.toString());
			types.addElement(TextTransfer.getInstance());
		}
		if (items != null)
		{
			data.addElement(items);
			types.addElement(AppDataObjectTransfer.getInstance());
		}
		if (data.isEmpty())
			return;
		Clipboard clipboard = new Clipboard(display);
		try
		{
			clipboard.setContents(data.toArray(), (Transfer[]) types.toArray(new Transfer[types.size()]));
		}
		finally
		{
			clipboard.dispose();
		}
	}

	/**
	 * @return the items on the clipboard, or null when it holds none.
	 */
	public static AppDataObject getDataObjectFromClipboard(Display display)
	{
		Clipboard clipboard = new Clipboard(display);
		try
		{
			return (AppDataObject) clipboard.getContents(AppDataObjectTransfer.getInstance());
		}
		finally
		{
			clipboard.dispose();
		}
	}
}
