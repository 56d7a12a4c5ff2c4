package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.util.AppClassVersionException;

/**
 * UI rule action that shows a notification to the user; the severity
 * (0 information, higher values warn or stop) decides how it is shown.
 */
public class AppRuleNotificationActionInfo extends AppAbstractRuleActionInfo
{
	private static final int VERSION = 1;

	private String text;
	private int severity;

	public AppRuleNotificationActionInfo()
	{
	}

	public AppRuleNotificationActionInfo(String text, int severity)
	{
		this.text = text;
		this.severity = severity;
	}

	public int getType()
	{
		return 10;
	}

	public String getText()
	{
		return text;
	}

	public int getSeverity()
	{
		return severity;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * @param severity 0 informs, 1 warns, 2 stops the actions and the save
	 */
	public void setSeverity(int severity)
	{
		this.severity = severity;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		text = AppStreamer.readString(stream);
		severity = stream.readInt();
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, text);
		stream.writeInt(severity);
	}
}
