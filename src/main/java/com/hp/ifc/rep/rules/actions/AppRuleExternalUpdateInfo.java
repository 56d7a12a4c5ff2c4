package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.util.AppClassVersionException;

/**
 * Rule action that hands the item to an external data update (a data
 * exchange task) with parameters that may hold values of the item.
 */
public class AppRuleExternalUpdateInfo extends AppAbstractRuleActionInfo
{
	private static final int VERSION = 1;

	private String task;
	private AppRuleParameterInfo[] parameters;

	public AppRuleExternalUpdateInfo()
	{
	}

	public AppRuleExternalUpdateInfo(String task, AppRuleParameterInfo[] parameters)
	{
		this.task = task;
		this.parameters = parameters;
	}

	public int getType()
	{
		return 3;
	}

	/**
	 * @return the name of the data exchange task.
	 */
	public String getTask()
	{
		return task;
	}

	public AppRuleParameterInfo[] getParameters()
	{
		return parameters;
	}

	public void setTask(String task)
	{
		this.task = task;
	}

	public void setParameters(AppRuleParameterInfo[] parameters)
	{
		this.parameters = parameters;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		task = AppStreamer.readString(stream);
		parameters = (AppRuleParameterInfo[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, task);
		AppStreamer.writeValue(stream, parameters);
	}
}
