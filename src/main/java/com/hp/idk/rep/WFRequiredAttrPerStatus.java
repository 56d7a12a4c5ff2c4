package com.hp.idk.rep;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The attributes an item must have filled in a status (entity 231626: one
 * record per status and attribute; the status attribute 231631 refers to the
 * status, another attribute to the attribute). Read once and kept until the
 * records change.
 */
public class WFRequiredAttrPerStatus extends Entity
{
	static final AppOID ENTITY = AppOIDPool.getOID(231626L);

	/** Entity of the attributes. */
	private static final long ATTRIBUTES = 104L;

	/** The status a record requires its attribute in. */
	private static final long STATUS = 231631L;

	/** Entity id to Vector of attribute ids, null until read. */
	private static Hashtable required;

	/** Status id to Vector of the attribute ids required in it, read with the others. */
	private static Hashtable perStatus;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(ENTITY.longValue()))
					forget();
			}
		});
	}

	public WFRequiredAttrPerStatus()
	{
	}

	/**
	 * @return the attributes of the entity that some status requires, or null
	 *         if there are none
	 */
	public static AppOID[] getAllRequiredAttributes(AppOID entityID)
	{
		Hashtable table = getRequired();
		Vector attributes = (Vector) table.get(entityID);
		if (attributes == null)
			return null;
		AppOID[] ret = new AppOID[attributes.size()];
		attributes.copyInto(ret);
		return ret;
	}

	/**
	 * @return whether an item in the status must have the attribute filled
	 */
	public static synchronized boolean isRequired(AppOID statusID, AppOID attributeID)
	{
		getRequired();
		Vector attributes = perStatus == null || statusID == null ? null : (Vector) perStatus.get(statusID);
		return attributes != null && attributes.contains(attributeID);
	}

	private static synchronized void forget()
	{
		required = null;
	}

	private static synchronized Hashtable getRequired()
	{
		if (required != null)
			return required;
		Hashtable table = new Hashtable();
		Hashtable statuses = new Hashtable();
		AppEntityInfo info = AppObjectModel.getEntityInfo(ENTITY);
		AppSession session = AppWorkflowManager.getCurrentSession();
		AppOID attributeRef = info == null ? null : referenceTo(info, ATTRIBUTES);
		if (attributeRef == null || session == null)
			return table;
		AppEntityHome home = session.getEntityHome(ENTITY);
		AppAttributeSelection selection = new AppAttributeSelection(attributeRef);
		selection.putValue(STATUS);
		AppRecordset rs = home.load(selection, new AppWhere(), null, null, false);
		if (rs != null && rs.getRecordCount() > 0)
		{
			rs.moveFirst();
			while (!rs.getEOF())
			{
				AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(rs.getField(0).getLong());
				if (attribute != null)
				{
					add(table, attribute);
					AppOID status = AppOIDPool.getOID(rs.getField(1).getLong());
					if (!statuses.containsKey(status))
						statuses.put(status, new Vector());
					((Vector) statuses.get(status)).addElement(attribute.getID());
				}
				rs.moveNext();
			}
		}
		required = table;
		perStatus = statuses;
		return table;
	}

	/**
	 * Records the attribute for its entity and the entities inheriting it.
	 */
	private static void add(Hashtable table, AppAttributeInfo attribute)
	{
		AppEntityInfo[] entities = AppObjectModel.getAllEntities();
		for (int i = 0; i < entities.length; i++)
		{
			if (entities[i] == attribute.getEntityInfo() || entities[i].isInheritedFrom(attribute.getEntityInfo()))
			{
				Vector attributes = (Vector) table.get(entities[i].getID());
				if (attributes == null)
				{
					attributes = new Vector();
					table.put(entities[i].getID(), attributes);
				}
				if (!attributes.contains(attribute.getID()))
					attributes.addElement(attribute.getID());
			}
		}
	}

	/**
	 * @return the attribute of the entity that refers to the target entity, or null.
	 */
	static AppOID referenceTo(AppEntityInfo info, long target)
	{
		AppAttributeInfo[] attributes = info.getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			AppEntityInfo to = attributes[i].getEntityToInfo();
			if (attributes[i].getSystemType() == 372965377L && to != null && to.getID().equals(target))
				return attributes[i].getID();
		}
		return null;
	}
}
