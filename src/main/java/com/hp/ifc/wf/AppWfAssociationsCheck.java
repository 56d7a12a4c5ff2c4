package com.hp.ifc.wf;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;

/**
 * Finds the records that refer to a record, for instance to tell why it
 * cannot be deleted. A record depends on the referred one through a
 * dependent reference (it is a part of it), and is associated with it
 * through any other reference. The records are given per referring entity:
 * the set of the first referring attribute (in the order of the object model)
 * that has records.
 */
public final class AppWfAssociationsCheck
{
	private AppWfAssociationsCheck()
	{
	}

	/**
	 * @return the records that depend on the record, or null if there are none
	 */
	public static IAppEntitySet getDependencies(AppSession session, AppOID entity, AppOID recordID)
	{
		return find(session, entity, recordID, true);
	}

	/**
	 * @return the records associated with the record, or null if there are none
	 */
	public static IAppEntitySet getAssociations(AppSession session, AppOID entity, AppOID recordID)
	{
		return find(session, entity, recordID, false);
	}

	private static IAppEntitySet find(AppSession session, AppOID entity, AppOID recordID, boolean dependent)
	{
		AppEntityInfo info = AppObjectModel.getEntityInfo(entity);
		if (info == null || recordID == null)
			return null;
		AppAttributeInfo[] references = AppObjectModel.getAllAssociations();
		for (int i = 0; i < references.length; i++)
		{
			AppAttributeInfo reference = references[i];
			AppEntityInfo target = reference.getEntityToInfo();
			AppEntityInfo owner = reference.getEntityInfo();
			if (reference.getSystemType() != 372965377L || reference.isDependent() != dependent || target == null
					|| owner == null || owner.isAbstract() || (target != info && !info.isInheritedFrom(target)))
				continue;
			IAppEntitySet set = session.getEntityHome(owner.getID()).find(new AppAttributeSelection(),
					new AppWhere(reference.getID().longValue(), recordID), false);
			if (set.getEntityCount() > 0)
				return set;
		}
		return null;
	}
}
