/*
 * Holds a command-line rule action: the application to start and the parameter list for its
 * command line. load and save stream the base action's fields first, then this class's version
 * number, then the application and the parameters. load must read in exactly the order save
 * writes.
 */
package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.util.AppClassVersionException;

/**
 * Rule action that runs a command line: the application and its
 * parameters, which may hold values of the item.
 */
public class AppRuleCmdExecInfo extends AppAbstractRuleActionInfo
{
	private static final int VERSION = 1;

	private String application;
	private AppRuleParameterInfo[] cmdLineParameters;

	public AppRuleCmdExecInfo()
	{
	}

	public AppRuleCmdExecInfo(String application, AppRuleParameterInfo[] cmdLineParameters)
	{
		this.application = application;
		this.cmdLineParameters = cmdLineParameters;
	}

	public int getType()
	{
		// Fixed type code 6 sets this action apart from the other actions shown, which return 3,
		// 7, 8, 9, 10, 11 and 12.
		return 6;
	}

	public String getApplication()
	{
		return application;
	}

	public AppRuleParameterInfo[] getCmdLineParameters()
	{
		return cmdLineParameters;
	}

	public void setApplication(String application)
	{
		this.application = application;
	}

	public void setCmdLineParameters(AppRuleParameterInfo[] cmdLineParameters)
	{
		this.cmdLineParameters = cmdLineParameters;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		// A stored version higher than VERSION stops the load with AppClassVersionException, so
		// data in an unknown layout is never misread.
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		application = AppStreamer.readString(stream);
		cmdLineParameters = (AppRuleParameterInfo[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, application);
		AppStreamer.writeValue(stream, cmdLineParameters);
	}
}
