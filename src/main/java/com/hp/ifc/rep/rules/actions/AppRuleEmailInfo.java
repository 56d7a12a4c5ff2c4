/*
 * Holds an e-mail rule action as three parameter lists: recipients, subject and body. They are
 * streamed after the base action's fields and the version number. The class has no setters or
 * default arrays, so a new instance holds null lists until load fills them.
 */
package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.util.AppClassVersionException;

/**
 * Rule action that sends an e-mail: the recipients, subject and body, each
 * built from parameters that may hold values of the item.
 */
public class AppRuleEmailInfo extends AppAbstractRuleActionInfo
{
	private static final int VERSION = 1;

	private AppRuleParameterInfo[] toParams;
	private AppRuleParameterInfo[] subjectParams;
	private AppRuleParameterInfo[] bodyParams;

	public AppRuleEmailInfo()
	{
	}

	public int getType()
	{
		// Fixed type code 9 marks this action as the e-mail action.
		return 9;
	}

	public AppRuleParameterInfo[] getToParams()
	{
		return toParams;
	}

	public AppRuleParameterInfo[] getSubjectParams()
	{
		return subjectParams;
	}

	public AppRuleParameterInfo[] getBodyParams()
	{
		return bodyParams;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		// The three lists must be read in the same order save writes them: recipients, subject,
		// body.
		toParams = (AppRuleParameterInfo[]) AppStreamer.readValue(stream);
		subjectParams = (AppRuleParameterInfo[]) AppStreamer.readValue(stream);
		bodyParams = (AppRuleParameterInfo[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, toParams);
		AppStreamer.writeValue(stream, subjectParams);
		AppStreamer.writeValue(stream, bodyParams);
	}
}
