/*
 * Holds the id of a rule category and the dictionary label of its text, and streams both behind a
 * version number so that data from a later version is refused.
 */
package com.hp.ifc.rep.rules;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A category of rules, known by its label.
 */
public class AppRuleCategoryInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private AppOID label;

	public AppRuleCategoryInfo()
	{
	}

	public AppRuleCategoryInfo(AppOID id, AppOID label)
	{
		setID(id);
		this.label = label;
	}

	/**
	 * @return the text of the category in the current language.
	 */
	public String getText()
	{
		// Without a label, the text falls back to the string form of the id, so an unlabelled
		// category still shows something.
		return (label == null) ? String.valueOf(getID()) : AppDictionary.getInstance().getLabelText(label);
	}

	public String toString()
	{
		return getText();
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		// load must read the fields in the order save writes them.
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		label = AppStreamer.readOID(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, label);
	}
}
