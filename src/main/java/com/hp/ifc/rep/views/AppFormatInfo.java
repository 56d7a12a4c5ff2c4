/*
 * Holds one automatic format of a view: a label, enabled and system flags, the condition rows must
 * meet, four font-style flags and a colour. save writes a version number and then every field;
 * load checks that number and reads the fields back in the same order, so both methods must change
 * together.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.util.AppClassVersionException;

/**
 * An automatic format of a view: the rows whose values meet the condition
 * are shown in the font style (and colour) of the format while it is
 * enabled. A system format belongs to a system view.
 */
public class AppFormatInfo implements IAppPersistable
{
	/**
	 * Written first by save; load accepts this or a lower number and throws
	 * AppClassVersionException for a higher one before assigning any field.
	 */
	private static final int VERSION = 1;

	private String text;
	private boolean enabled;
	private boolean system;
	private AppConditionInfo conditionInfo;
	private boolean fontBold;
	private boolean fontItalic;
	private boolean fontUnderline;
	private boolean fontStrikeThru;
	private AppColor color = new AppColor(0, 0, 0);

	public AppFormatInfo()
	{
	}

	/**
	 * Leaves the condition null, every font flag false and the colour black.
	 */
	public AppFormatInfo(String text, boolean enabled, boolean system)
	{
		this.text = text;
		this.enabled = enabled;
		this.system = system;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public AppConditionInfo getConditionInfo()
	{
		return conditionInfo;
	}

	public void setConditionInfo(AppConditionInfo conditionInfo)
	{
		this.conditionInfo = conditionInfo;
	}

	public boolean getFontBold()
	{
		return fontBold;
	}

	public void setFontBold(boolean fontBold)
	{
		this.fontBold = fontBold;
	}

	public boolean getFontItalic()
	{
		return fontItalic;
	}

	public void setFontItalic(boolean fontItalic)
	{
		this.fontItalic = fontItalic;
	}

	public boolean getFontUnderline()
	{
		return fontUnderline;
	}

	public boolean getFontStrikeThru()
	{
		return fontStrikeThru;
	}

	/**
	 * @return the colour of the text (black unless chosen).
	 */
	public AppColor getColor()
	{
		return color;
	}

	public void setColor(AppColor color)
	{
		this.color = color;
	}

	/**
	 * Lists show the label; a format built with the no-argument constructor returns null here
	 * until it is named or loaded.
	 */
	public String toString()
	{
		return text;
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		text = AppStreamer.readString(stream);
		enabled = stream.readBoolean();
		system = stream.readBoolean();
		// Read with readValue to match the writeValue call in save; using a different call on
		// either side would misalign every later field.
		conditionInfo = (AppConditionInfo) AppStreamer.readValue(stream);
		fontBold = stream.readBoolean();
		fontItalic = stream.readBoolean();
		fontUnderline = stream.readBoolean();
		fontStrikeThru = stream.readBoolean();
		color = (AppColor) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		// A new field must be appended here and at the same point in load, with VERSION raised.
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, text);
		stream.writeBoolean(enabled);
		stream.writeBoolean(system);
		AppStreamer.writeValue(stream, conditionInfo);
		stream.writeBoolean(fontBold);
		stream.writeBoolean(fontItalic);
		stream.writeBoolean(fontUnderline);
		stream.writeBoolean(fontStrikeThru);
		AppStreamer.writeValue(stream, color);
	}
}
