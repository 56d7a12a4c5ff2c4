/*
 * Loads a settings tree from an XML file into this group and writes it back. The constructor
 * parses the file and walks its elements recursively with read, which fills comments, properties
 * and subgroups. save writes only when the changed flag is set, while saveAs builds a whole new
 * document through write, with names sorted so the output order is fixed. The flag is cleared
 * after reading and after each successful write; callers raise it with setChanged.
 */
package com.hp.ifc.rep;

import com.hp.ifc.util.AppLog;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Root of a settings tree, kept in an XML file:
 * <pre>
 * &lt;settings&gt;
 *   &lt;property name="NAME"&gt;&lt;comment&gt;..&lt;/comment&gt;&lt;value&gt;..&lt;/value&gt;..&lt;/property&gt;
 *   &lt;group name="NAME"&gt;&lt;comment&gt;..&lt;/comment&gt; properties and groups &lt;/group&gt;
 * &lt;/settings&gt;
 * </pre>
 * A property without value element is empty.
 */
public class AppSettingsGroupRoot extends AppSettingsGroup
{
	private static final String SETTINGS = "settings"; //$NON-NLS-1$
	private static final String GROUP = "group"; //$NON-NLS-1$
	private static final String PROPERTY = "property"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$
	private static final String COMMENT = "comment"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$

	String settingsFile;

	/**
	 * True when the tree differs from the file; save relies on it to skip needless writes.
	 */
	private boolean changed;

	/**
	 * Reads the settings of the file; a missing file gives empty settings.
	 */
	public AppSettingsGroupRoot(String settingsFile)
	{
		this.root = this;
		this.settingsFile = settingsFile;
		File file = new File(settingsFile);
		if (file.exists())
		{
			try
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
				read(doc.getDocumentElement(), this);
			}
			catch (Exception e)
			{
				AppLog.log("System", "Cannot read settings file " + settingsFile + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		// Cleared after reading, so settings that were only read are not written back by save; if
		// reading fails, whatever was read before the error stays in the tree.
		changed = false;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	/**
	 * Writes the settings to the file if they changed since they were read or saved.
	 *
	 * @return false if the file could not be written.
	 */
	public boolean save()
	{
		// Unchanged settings count as saved: true is returned and the file is not touched.
		if (!changed)
			return true;
		return saveAs(settingsFile);
	}

	/**
	 * Writes the settings to the file, which becomes the settings file.
	 *
	 * @return false if the file could not be written.
	 */
	public boolean saveAs(String fileName)
	{
		try
		{
			File file = new File(fileName).getAbsoluteFile();
			// Missing folders of the target path are created before the transform writes the file.
			file.getParentFile().mkdirs();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element element = doc.createElement(SETTINGS);
			doc.appendChild(element);
			write(doc, element, this);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.transform(new DOMSource(doc), new StreamResult(file));
			// These two steps run only after the transform succeeds; on failure the old file name
			// and the changed flag both stay as they were.
			settingsFile = fileName;
			changed = false;
			return true;
		}
		catch (Exception e)
		{
			AppLog.log("System", "Cannot write settings file " + fileName + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
	}

	private static void read(Element element, AppSettingsGroup group)
	{
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			// Text nodes such as whitespace between elements are skipped, and so is any tag other
			// than comment, group and property.
			if (!(node instanceof Element))
				continue;
			Element child = (Element) node;
			String name = child.getAttribute(NAME);
			// A comment element directly under a group or the settings element becomes that
			// group's own comment.
			if (COMMENT.equals(child.getTagName()))
				group.setComments(child.getTextContent());
			else if (GROUP.equals(child.getTagName()))
				read(child, group.createSubGroup(name));
			else if (PROPERTY.equals(child.getTagName()))
			{
				String comment = null;
				boolean hasValue = false;
				NodeList parts = child.getChildNodes();
				for (int j = 0; j < parts.getLength(); j++)
				{
					if (!(parts.item(j) instanceof Element))
						continue;
					Element part = (Element) parts.item(j);
					// Each value element is passed to addProperty in document order; write emits
					// one value element for each entry of getProperties.
					if (VALUE.equals(part.getTagName()))
					{
						group.addProperty(name, part.getTextContent());
						hasValue = true;
					}
					else if (COMMENT.equals(part.getTagName()))
						comment = part.getTextContent();
				}
				// A property with no value element is still added, with null, so the name exists
				// without a value.
				if (!hasValue)
					group.addProperty(name, null);
				// Called even when no comment element was found, passing null.
				group.setComments(name, comment);
			}
		}
	}

	private static void write(Document doc, Element element, AppSettingsGroup group)
	{
		if (group.getComments() != null)
			append(doc, element, COMMENT, group.getComments());

		String[] names = group.getPropertyNames();
		// Sorting makes the output independent of table order: properties "b" and "a" are written
		// as "a", then "b", and all subgroups follow all properties.
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
		{
			Element property = doc.createElement(PROPERTY);
			property.setAttribute(NAME, names[i]);
			if (group.getComments(names[i]) != null)
				append(doc, property, COMMENT, group.getComments(names[i]));
			String[] values = group.getProperties(names[i]);
			for (int j = 0; j < values.length; j++)
				append(doc, property, VALUE, values[j]);
			element.appendChild(property);
		}

		names = group.getSubGroupNames();
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
		{
			Element sub = doc.createElement(GROUP);
			sub.setAttribute(NAME, names[i]);
			write(doc, sub, group.getSubGroup(names[i], false));
			element.appendChild(sub);
		}
	}

	private static void append(Document doc, Element parent, String tag, String text)
	{
		Element child = doc.createElement(tag);
		child.setTextContent(text);
		parent.appendChild(child);
	}
}
