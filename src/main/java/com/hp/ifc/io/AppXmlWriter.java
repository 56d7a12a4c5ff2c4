package com.hp.ifc.io;

import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppFont;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes an XML document (UTF-8) element by element: the attributes of an
 * element follow its start, as name and value or as a value written in
 * parts between startAttribute and endAttribute; text written after them
 * is the content of the element. Values and text are escaped.
 */
public class AppXmlWriter
{
	private final Writer out;

	/** Whether the start tag of the last element is not closed yet. */
	private boolean tagOpen;

	/** Whether an attribute value is being written. */
	private boolean inAttribute;

	public AppXmlWriter(OutputStream stream) throws IOException
	{
		out = new OutputStreamWriter(stream, "UTF-8"); //$NON-NLS-1$
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
	}

	public void startElement(String name) throws IOException
	{
		closeTag();
		out.write('<');
		out.write(name);
		tagOpen = true;
	}

	public void endElement(String name) throws IOException
	{
		if (tagOpen)
		{
			out.write("/>"); //$NON-NLS-1$
			tagOpen = false;
		}
		else
		{
			out.write("</"); //$NON-NLS-1$
			out.write(name);
			out.write('>');
		}
	}

	/**
	 * Writes an attribute of the element just started; a null value writes
	 * nothing.
	 */
	public void attribute(String name, Object value) throws IOException
	{
		if (value == null)
			return;
		startAttribute(name);
		write(value.toString());
		endAttribute();
	}

	public void startAttribute(String name) throws IOException
	{
		out.write(' ');
		out.write(name);
		out.write("=\""); //$NON-NLS-1$
		inAttribute = true;
	}

	public void endAttribute() throws IOException
	{
		out.write('"');
		inAttribute = false;
	}

	/**
	 * Writes text: a part of the attribute value being written, or else
	 * content of the current element.
	 */
	public void write(String text) throws IOException
	{
		if (!inAttribute)
			closeTag();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<':
					out.write("&lt;"); //$NON-NLS-1$
					break;
				case '>':
					out.write("&gt;"); //$NON-NLS-1$
					break;
				case '&':
					out.write("&amp;"); //$NON-NLS-1$
					break;
				case '"':
					out.write(inAttribute ? "&quot;" : "\""); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				default:
					out.write(c);
			}
		}
	}

	/**
	 * @return the colour as a style value: #rrggbb, or the system colour of
	 *         controls.
	 */
	public static String toString(AppColor color)
	{
		if (color == AppColor.CONTROL)
			return "ButtonFace"; //$NON-NLS-1$
		String hex = Integer.toHexString(0x1000000 | color.getRGB());
		return "#" + hex.substring(1); //$NON-NLS-1$
	}

	/**
	 * @return the font as style declarations (family, size, weight, style).
	 */
	public static String toString(AppFont font)
	{
		StringBuffer style = new StringBuffer();
		if (font.getName() != null)
			style.append("font-family:").append(font.getName()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
		if (font.getSize() > 0)
			style.append("font-size:").append(font.getSize()).append("pt; "); //$NON-NLS-1$ //$NON-NLS-2$
		style.append("font-weight:").append(font.getWeight()); //$NON-NLS-1$
		if (font.isItalic())
			style.append("; font-style:italic"); //$NON-NLS-1$
		return style.toString();
	}

	private void closeTag() throws IOException
	{
		if (tagOpen)
		{
			out.write('>');
			tagOpen = false;
		}
	}

	public void flush() throws IOException
	{
		out.flush();
	}

	public void close() throws IOException
	{
		out.close();
	}
}
