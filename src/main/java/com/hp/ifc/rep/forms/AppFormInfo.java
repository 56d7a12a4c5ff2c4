package com.hp.ifc.rep.forms;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A form of an entity: its name and the attributes it shows.
 */
public class AppFormInfo extends AppAbstractInfo
{
	private static final int VERSION = 2;

	private String name;
	private AppOID entityID;
	private AppOID[] attributeIds = new AppOID[0];
	/** Whether the form is only shown inside other forms. */
	private boolean subForm;
	/** The forms inserted at the insertion markers (name to AppFormInfo), in order. */
	private Vector subformNames = new Vector();
	private Hashtable subforms = new Hashtable();

	public AppFormInfo()
	{
	}

	public AppFormInfo(AppOID id, String name, AppOID entityID, AppOID[] attributeIds)
	{
		setID(id);
		this.name = name;
		this.entityID = entityID;
		this.attributeIds = attributeIds;
	}

	public AppEntityInfo getEntityInfo()
	{
		return AppObjectModel.getEntityInfo(entityID);
	}

	public AppOID getEntityInfoID()
	{
		return entityID;
	}

	/**
	 * @return the key of the form among the open forms: the hash of its id.
	 */
	public int getHashID()
	{
		return getID().hashCode();
	}

	public boolean isSubForm()
	{
		return subForm;
	}

	/**
	 * Inserts the pages of another form at the insertion marker with the name,
	 * replacing the form inserted there before.
	 */
	public void setSubform(String markerName, AppFormInfo form)
	{
		if (!subforms.containsKey(markerName))
			subformNames.addElement(markerName);
		subforms.put(markerName, form);
	}

	/**
	 * Removes the forms inserted at the insertion markers.
	 */
	public void resetInsertionMarkers()
	{
		subformNames.removeAllElements();
		subforms.clear();
	}

	/**
	 * @return the attributes on the form.
	 */
	public AppOID[] getAttributeIds()
	{
		return attributeIds;
	}

	/**
	 * @return the pages of the form: one page with a field for each of its
	 *         attributes.
	 */
	public AppPageInfo[] getPages()
	{
		AppPageAttributeInfo[] fields = new AppPageAttributeInfo[attributeIds == null ? 0 : attributeIds.length];
		for (int i = 0; i < fields.length; i++)
			fields[i] = new AppPageAttributeInfo(attributeIds[i], null, attributeIds[i], AppPageAttributeInfo.ATTRIBUTE);
		Vector pages = new Vector();
		pages.addElement(new AppPageInfo(getID(), name, fields));
		for (int i = 0; i < subformNames.size(); i++)
		{
			AppPageInfo[] inserted = ((AppFormInfo) subforms.get(subformNames.elementAt(i))).getPages();
			for (int j = 0; j < inserted.length; j++)
				pages.addElement(inserted[j]);
		}
		AppPageInfo[] result = new AppPageInfo[pages.size()];
		pages.copyInto(result);
		return result;
	}

	public String toString()
	{
		return name;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		int version = stream.readInt();
		if (version > VERSION)
			throw new AppClassVersionException();
		name = AppStreamer.readString(stream);
		entityID = AppStreamer.readOID(stream);
		attributeIds = (AppOID[]) AppStreamer.readValue(stream);
		if (version >= 2)
			subForm = stream.readBoolean();
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, name);
		AppStreamer.writeOID(stream, entityID);
		AppStreamer.writeValue(stream, attributeIds);
		stream.writeBoolean(subForm);
	}
}
