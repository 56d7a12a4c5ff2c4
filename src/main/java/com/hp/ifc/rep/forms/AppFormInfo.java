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
 * A form of an entity: its name and the attributes it shows, on its main page
 * and on its further pages (the tabs beside the main page).
 */
public class AppFormInfo extends AppAbstractInfo
{
	private static final int VERSION = 3;

	private String name;
	private AppOID entityID;
	private AppOID[] attributeIds = new AppOID[0];
	/** The further pages: their names and the index of their first attribute. */
	private Vector pageNames = new Vector();
	private Vector pageStarts = new Vector();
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
	 * Starts a further page of the form at the attribute with the index: it
	 * and the attributes after it are on the page.
	 */
	public void addPage(String pageName, int firstAttribute)
	{
		pageNames.addElement(pageName);
		pageStarts.addElement(Integer.valueOf(firstAttribute));
	}

	/**
	 * @return the attributes on the form, on all its pages.
	 */
	public AppOID[] getAttributeIds()
	{
		return attributeIds;
	}

	/**
	 * @return the pages of the form: the main page and the further pages, each
	 *         with a field for each of its attributes, then the pages of the
	 *         inserted forms.
	 */
	public AppPageInfo[] getPages()
	{
		Vector pages = new Vector();
		int count = attributeIds == null ? 0 : attributeIds.length;
		for (int p = 0; p <= pageNames.size(); p++)
		{
			int first = p == 0 ? 0 : ((Integer) pageStarts.elementAt(p - 1)).intValue();
			int end = p < pageNames.size() ? ((Integer) pageStarts.elementAt(p)).intValue() : count;
			AppPageAttributeInfo[] fields = new AppPageAttributeInfo[end - first];
			for (int i = 0; i < fields.length; i++)
				fields[i] = new AppPageAttributeInfo(attributeIds[first + i], null, attributeIds[first + i], AppPageAttributeInfo.ATTRIBUTE);
			pages.addElement(new AppPageInfo(getID(), p == 0 ? name : (String) pageNames.elementAt(p - 1), fields));
		}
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
		pageNames.removeAllElements();
		pageStarts.removeAllElements();
		for (int i = version >= 3 ? stream.readInt() : 0; i > 0; i--)
			addPage(AppStreamer.readString(stream), stream.readInt());
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, name);
		AppStreamer.writeOID(stream, entityID);
		AppStreamer.writeValue(stream, attributeIds);
		stream.writeBoolean(subForm);
		stream.writeInt(pageNames.size());
		for (int i = 0; i < pageNames.size(); i++)
		{
			AppStreamer.writeString(stream, (String) pageNames.elementAt(i));
			stream.writeInt(((Integer) pageStarts.elementAt(i)).intValue());
		}
	}
}
