package com.hp.ifc.rep.exportConfigWizard;

import com.hp.ifc.util.AppLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the sections of an export configuration file (an ini file: a line
 * [name] starts a section, the lines after it are its entries) between
 * the configuration wizard and the file.
 */
public final class ECW_ConfigFileMediator
{
	private final Hashtable sections = new Hashtable();

	/**
	 * Reads the sections of the file; a file that cannot be read gives no
	 * sections.
	 */
	public ECW_ConfigFileMediator(String configFileName)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(configFileName));
			try
			{
				Vector entries = null;
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					line = line.trim();
					if (line.startsWith("[") && line.endsWith("]")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						entries = new Vector();
						sections.put(line.substring(1, line.length() - 1), entries);
					}
					else if (entries != null && line.length() > 0 && !line.startsWith(";")) //$NON-NLS-1$
						entries.addElement(line);
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			AppLog.error("ECW_ConfigFileMediator: " + configFileName + " --> " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return the entries of the section, in file order; empty if it has none.
	 */
	public Vector getSectionEntries(String section)
	{
		Vector entries = (Vector) sections.get(section);
		return entries == null ? new Vector() : entries;
	}
}
