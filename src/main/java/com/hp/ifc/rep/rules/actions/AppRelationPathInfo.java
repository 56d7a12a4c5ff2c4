package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppUtilities;

/**
 * A path through the relations of items: the attribute chain that leads from
 * the item to the source item, then the relation types followed from the
 * source item one after the other.
 */
public class AppRelationPathInfo implements IAppPersistable, Cloneable
{
	private static final int VERSION = 1;

	private AppOID[] sourceAttribute;
	private AppOID[] relationTypes;

	public AppRelationPathInfo()
	{
	}

	public AppOID[] getSourceAttribute()
	{
		return sourceAttribute;
	}

	public void setSourceAttribute(AppOID[] sourceAttribute)
	{
		this.sourceAttribute = sourceAttribute;
	}

	/**
	 * @return the captions of the source attribute chain separated by ";",
	 * as the attribute fields show a chain; "" without a source attribute.
	 */
	public String getSourceAttributeAsString()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; sourceAttribute != null && i < sourceAttribute.length; i++)
		{
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(sourceAttribute[i]);
			if (i > 0)
				text.append(";"); //$NON-NLS-1$
			text.append(info == null ? sourceAttribute[i].toString() : AppUtilities.toCaptionWithoutAmpersand(info.getText()));
		}
		return text.toString();
	}

	public AppOID[] getRelationTypes()
	{
		return relationTypes;
	}

	public void setRelationTypes(AppOID[] relationTypes)
	{
		this.relationTypes = relationTypes;
	}

	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage());
		}
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		sourceAttribute = (AppOID[]) AppStreamer.readValue(stream);
		relationTypes = (AppOID[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, sourceAttribute);
		AppStreamer.writeValue(stream, relationTypes);
	}
}
