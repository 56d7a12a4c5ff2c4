package com.hp.itsm.slm.cl;

import com.hp.idk.rep.Entity;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * Entity class of the service types (the entity the service type attribute
 * of the services refers to). A service type lists the service types its
 * services may be related to: the items of its set attribute whose entity
 * refers to a service type besides the owning one.
 */
public class WFServiceType extends Entity implements IServiceType
{
	/** The service type of a service. */
	private static final long SERVICE_TYPE = 281484135235657L;

	public WFServiceType()
	{
	}

	/**
	 * @return the service type with its allowed types, opened with the
	 *         current session, or null if there is none
	 */
	public static IServiceType getType(AppOID typeID)
	{
		AppSession session = AppWorkflowManager.getCurrentSession();
		AppAttributeInfo serviceType = AppObjectModel.getAttributeInfo(SERVICE_TYPE);
		if (typeID == null || session == null || serviceType == null || serviceType.getEntityToInfo() == null)
			return null;
		AppEntityHome home = session.getEntityHome(serviceType.getEntityToInfo().getID());
		AppAttributeSelection selection = new AppAttributeSelection();
		AppAttributeInfo allowed = getAllowedSet(home.getEntityInfo());
		if (allowed != null)
			selection.putValue(allowed.getID(), new AppAttributeSelection(getAllowedType(allowed).getID()));
		IAppEntity type = home.open(typeID, selection);
		return (type instanceof IServiceType) ? (IServiceType) type : null;
	}

	public AppOID[] getAllowedServiceTypesForRelations()
	{
		AppAttributeInfo allowed = getAllowedSet(getEntityInfo());
		IAppEntitySet set = (allowed == null) ? null : getValueAsSet(allowed.getID().longValue());
		if (set == null)
			return new AppOID[0];
		long type = getAllowedType(allowed).getID().longValue();
		AppOID[] ids = set.getIdList();
		AppOID[] types = new AppOID[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			Object value = set.getAttributeValue(ids[i], type);
			types[i] = (value instanceof IAppEntity) ? ((IAppEntity) value).getID() : (AppOID) value;
		}
		return types;
	}

	/**
	 * @return the set attribute of the service types that lists the allowed
	 *         types, or null
	 */
	private static AppAttributeInfo getAllowedSet(AppEntityInfo types)
	{
		AppAttributeInfo[] attributes = types.getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			if (attributes[i].getSystemType() == 372965378L && getAllowedType(attributes[i]) != null)
				return attributes[i];
		}
		return null;
	}

	/**
	 * @return the attribute of the items of the set that refers to the allowed
	 *         type (a service type, not the owner of the set), or null
	 */
	private static AppAttributeInfo getAllowedType(AppAttributeInfo set)
	{
		AppEntityInfo items = set.getEntityToInfo();
		AppAttributeInfo[] attributes = (items == null) ? new AppAttributeInfo[0] : items.getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			if (attributes[i].getSystemType() == 372965377L && attributes[i] != set.getReferenceAttribute()
					&& attributes[i].getEntityToInfo() == set.getEntityInfo())
				return attributes[i];
		}
		return null;
	}
}
