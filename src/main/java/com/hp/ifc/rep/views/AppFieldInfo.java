package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import java.util.Arrays;

/**
 * A field (column) of a view or search: the attribute chain it shows, and
 * how: visible or hidden, its width (0 fits the values), its alignment and
 * its display format (0 the one of the attribute).
 */
public class AppFieldInfo implements IAppPersistable, IAppComparable
{
	private static final int VERSION = 2;

	private AppOID[] attribute;
	private boolean visible = true;
	private int width;
	private int alignment;
	private int displayFormat;

	public AppFieldInfo()
	{
	}

	public AppFieldInfo(AppOID[] attribute)
	{
		this.attribute = attribute;
	}

	public AppFieldInfo(AppOID attribute)
	{
		this(new AppOID[] { attribute });
	}

	public AppOID[] getAttribute()
	{
		return attribute;
	}

	/**
	 * @return the id of the attribute at the end of the chain.
	 */
	public AppOID getID()
	{
		return (attribute == null || attribute.length == 0) ? null : attribute[attribute.length - 1];
	}

	/**
	 * @return the attribute at the end of the chain.
	 */
	public AppAttributeInfo getAttributeInfo()
	{
		return AppObjectModel.getAttributeInfo(getID());
	}

	/**
	 * @return the reference to the ordered code whose text the field shows
	 *         (the attribute before the last one, see AppCodes.isOrderedCodeText).
	 */
	public AppAttributeInfo getAttributeInfoOrderedCodeText()
	{
		return (attribute == null || attribute.length < 2) ? null : AppObjectModel.getAttributeInfo(attribute[attribute.length - 2]);
	}

	/**
	 * @return the captions of the attributes of the chain, null for a field
	 *         without attribute (the empty choice of the sort and group
	 *         dialogs).
	 */
	public String getText()
	{
		if (attribute == null)
			return null;
		StringBuffer text = new StringBuffer();
		for (int i = 0; attribute != null && i < attribute.length; i++)
		{
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute[i]);
			if (i > 0)
				text.append(' ');
			text.append(info == null ? String.valueOf(attribute[i]) : info.getText());
		}
		return text.toString();
	}

	public String toString()
	{
		return (attribute == null) ? "" : getText(); //$NON-NLS-1$
	}

	/**
	 * Fields sort in the order they have: the order of the fields of a view
	 * is the order of its columns.
	 */
	public int compareTo(Object obj)
	{
		return 0;
	}

	/**
	 * @return whether the field is shown: it is not hidden and the role may
	 *         see the attribute of the entity it starts with.
	 */
	public boolean getVisible(AppRoleInfo role, AppEntityInfo entity)
	{
		if (!visible)
			return false;
		AppAttributeInfo first = (attribute == null || attribute.length == 0) ? null : AppObjectModel.getAttributeInfo(attribute[0]);
		return role == null || entity == null || first == null || role.viewAllowed(entity, first);
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getAlignment()
	{
		return alignment;
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	/**
	 * @return the display format of the field, else the one of its attribute
	 *         for the session.
	 */
	public int getDisplayFormat(AppSession session)
	{
		if (displayFormat != 0)
			return displayFormat;
		AppAttributeInfo info = getAttributeInfo();
		return (info == null) ? 0 : info.getDisplayFormat(session);
	}

	public void setDisplayFormat(int displayFormat)
	{
		this.displayFormat = displayFormat;
	}

	/**
	 * @return whether the field shows the attribute chain.
	 */
	public boolean equalAttribute(AppOID[] attribute)
	{
		return Arrays.equals(this.attribute, attribute);
	}

	/**
	 * @return the selection of the attribute chains of the fields, in the
	 *         order of the fields (the viewers take the captions and the
	 *         recordset fields of the columns by their index): a chain through
	 *         a reference selected before gets an entry of its own.
	 */
	public static AppAttributeSelection toAttributeSelection(AppFieldInfo[] fields)
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		for (int i = 0; fields != null && i < fields.length; i++)
		{
			if (fields[i] == null || fields[i].attribute == null)
				continue;
			if (fields[i].attribute.length == 1)
				selection.putValueIfNotExists(fields[i].attribute);
			else if (selection.indexOf(fields[i].attribute) < 0)
				selection.putValue(fields[i].attribute);
		}
		return selection;
	}

	public void load(IAppDataStream stream)
	{
		int version = stream.readInt();
		if (version > VERSION)
			throw new AppClassVersionException();
		attribute = (AppOID[]) AppStreamer.readValue(stream);
		if (version < 2)
			return;
		visible = stream.readBoolean();
		width = stream.readInt();
		alignment = stream.readInt();
		displayFormat = stream.readInt();
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, attribute);
		stream.writeBoolean(visible);
		stream.writeInt(width);
		stream.writeInt(alignment);
		stream.writeInt(displayFormat);
	}
}
