package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * One part of a text built by a rule action (command line, e-mail): a
 * fixed text followed by the value of an attribute chain of the item.
 */
public class AppRuleParameterInfo implements IAppPersistable
{
	private static final int VERSION = 1;

	private String preText;
	private AppOID[] attribute;

	public AppRuleParameterInfo()
	{
	}

	public AppRuleParameterInfo(String preText, AppOID[] attribute)
	{
		this.preText = preText;
		this.attribute = attribute;
	}

	public String getPreText()
	{
		return preText;
	}

	/**
	 * @return the attribute chain whose value follows the text, or null.
	 */
	public AppOID[] getAttribute()
	{
		return attribute;
	}

	/**
	 * @return the captions of the attribute chain, separated by dots, or
	 *         null for none
	 */
	public String getParamAttributeToString()
	{
		if (attribute == null || attribute.length == 0)
			return null;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < attribute.length; i++)
		{
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute[i]);
			if (i > 0)
				text.append('.');
			text.append(info != null ? info.getText() : String.valueOf(attribute[i]));
		}
		return text.toString();
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		preText = AppStreamer.readString(stream);
		attribute = (AppOID[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, preText);
		AppStreamer.writeValue(stream, attribute);
	}
}
