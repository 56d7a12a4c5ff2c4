package com.hp.ifc.rep.forms;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * One item of a form page, in the order of the page: the field of an
 * attribute (type 0), the top (1) or bottom (2) of a group box with its
 * title, a separator (3), a filter line (4 to 6, not shown on the form) or
 * the marker where the fields inserted into the form go (7).
 */
public class AppPageAttributeInfo extends AppAbstractInfo
{
	public static final int ATTRIBUTE = 0;
	public static final int GROUPBOX_TOP = 1;
	public static final int GROUPBOX_BOTTOM = 2;
	public static final int SEPARATOR = 3;
	public static final int INSERTION_MARKER = 7;

	private static final int VERSION = 1;

	private String title;
	private AppOID attribute;
	private int attributeType;

	public AppPageAttributeInfo()
	{
	}

	/**
	 * @param id the id of the item
	 * @param title the title of a group box or marker, null for an attribute field
	 * @param attribute the attribute of a field
	 * @param attributeType the kind of item
	 */
	public AppPageAttributeInfo(AppOID id, String title, AppOID attribute, int attributeType)
	{
		setID(id);
		this.title = title;
		this.attribute = attribute;
		this.attributeType = attributeType;
	}

	public AppOID getAttribute()
	{
		return attribute;
	}

	public AppAttributeInfo getAttributeInfo()
	{
		return AppObjectModel.getAttributeInfo(attribute);
	}

	public int getAttributeType()
	{
		return attributeType;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public boolean isGroupBoxTop()
	{
		return attributeType == GROUPBOX_TOP;
	}

	public boolean isGroupBoxBottom()
	{
		return attributeType == GROUPBOX_BOTTOM;
	}

	public boolean isInsertionMarker()
	{
		return attributeType == INSERTION_MARKER;
	}

	/**
	 * @return the title, or the caption of the attribute of a field.
	 */
	public String toString()
	{
		if (title != null)
			return title;
		AppAttributeInfo info = getAttributeInfo();
		return (info == null) ? "" : info.getText(); //$NON-NLS-1$
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		title = AppStreamer.readString(stream);
		attribute = AppStreamer.readOID(stream);
		attributeType = stream.readInt();
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, title);
		AppStreamer.writeOID(stream, attribute);
		stream.writeInt(attributeType);
	}
}
