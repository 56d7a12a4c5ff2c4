/*
 * Holds the list of data updates of one rule action, which is never null. The field starts as an
 * empty array, and both the setter and load turn null into an empty array. clone copies each
 * update, so editing the copy leaves the original's updates untouched. Streaming writes the base
 * fields, then the version, then the list.
 */
package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.util.AppClassVersionException;

/**
 * Rule action that sets values of the item or of related items: a list of
 * data updates.
 */
public class AppRuleDataUpdatesInfo extends AppAbstractRuleActionInfo
{
	private static final int VERSION = 1;

	private AppRuleUpdateDataInfo[] updateDataInfos = new AppRuleUpdateDataInfo[0];

	public AppRuleDataUpdatesInfo()
	{
	}

	public int getType()
	{
		return 7;
	}

	public AppRuleUpdateDataInfo[] getUpdateDataInfos()
	{
		return updateDataInfos;
	}

	public void setUpdateDataInfos(AppRuleUpdateDataInfo[] updateDataInfos)
	{
		// Turning null into an empty array lets clone and callers loop over the list without a
		// null check.
		this.updateDataInfos = (updateDataInfos == null) ? new AppRuleUpdateDataInfo[0] : updateDataInfos;
	}

	/**
	 * A copy with copies of the data updates.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone shares the array reference, so a new array of cloned elements replaces it.
		AppRuleDataUpdatesInfo copy = (AppRuleDataUpdatesInfo) super.clone();
		copy.updateDataInfos = new AppRuleUpdateDataInfo[updateDataInfos.length];
		for (int i = 0; i < updateDataInfos.length; i++)
			copy.updateDataInfos[i] = (AppRuleUpdateDataInfo) updateDataInfos[i].clone();
		return copy;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		// Reading through the setter turns a null array from the stream into an empty one.
		setUpdateDataInfos((AppRuleUpdateDataInfo[]) AppStreamer.readValue(stream));
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, updateDataInfos);
	}
}
