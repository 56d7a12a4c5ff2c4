package com.hp.ifc.ext;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;

/**
 * Loads one item of another system: inserts, updates or deletes it. The
 * item to update or delete is the one whose search code (the search
 * attribute of its entity) is the value given for it; without such a
 * value, or when no item has it, a new item is inserted.
 */
public class AppSingleLoad
{
	private AppExternalAccess access;
	private boolean truncateValues;

	public AppSingleLoad()
	{
	}

	public void setExternalAccess(AppExternalAccess access)
	{
		this.access = access;
	}

	/**
	 * @param truncate whether texts longer than their attribute allows are cut
	 */
	public void setTruncateValues(boolean truncate)
	{
		this.truncateValues = truncate;
	}

	/**
	 * Loads one item.
	 *
	 * @param className the entity, by name or caption
	 * @param names the attributes: paths of attribute names separated by dots,
	 *              or names the settings of the access map onto such paths
	 * @param values the values, as texts
	 * @param delete true to delete the item
	 */
	public void processEntity(String className, String[] names, String[] values, boolean delete)
	{
		try
		{
			AppEntityInfo info = getEntityInfo(className);
			AppOID search = info.getSearchAttributeID();
			AppOID[][] paths = new AppOID[names.length][];
			AppAttributeSelection selection = new AppAttributeSelection();
			String key = null;
			for (int i = 0; i < names.length; i++)
			{
				paths[i] = info.getAttribute(access.getAttributePath(names[i]), "."); //$NON-NLS-1$
				if (paths[i] == null)
					throw AppMsg.create(100452L, info.getID(), names[i]);
				selection.putValueIfNotExists(paths[i]);
				if (paths[i].length == 1 && paths[i][0].equals(search))
					key = values[i];
			}

			AppEntityHome home = access.getSession().getEntityHome(info.getID());
			IAppEntity item = null;
			if (key != null)
			{
				AppOID[] found = access.find(info.getID(), selection, new AppCriterium[] { new AppCriterium(new AppOID[] { search }, key) });
				if (found.length > 1)
					throw AppMsg.create(100451L, info.getID(), new AppOID[] { search }, key, String.valueOf(found.length));
				if (found.length == 1)
					item = home.open(found[0], selection);
			}
			if (delete)
			{
				if (item != null)
					new AppExternalEntity(item, access).delete();
				return;
			}
			if (item == null)
				item = home.openNew(selection);
			AppExternalEntity external = new AppExternalEntity(item, access);
			external.setTruncateValues(truncateValues);
			for (int i = 0; i < paths.length; i++)
			{
				if (paths[i].length == 1)
					external.setValue(paths[i][0], values[i]);
				else
					external.setValue(paths[i], values[i]);
			}
			if (item.isChanged())
				external.save();
			else
				external.cancel();
		}
		catch (RuntimeException e)
		{
			access.getMessage(e);
		}
	}

	/**
	 * @return the entity with the name or caption (any case).
	 */
	public static AppEntityInfo getEntityInfo(String className)
	{
		AppEntityInfo[] entities = AppObjectModel.getAllEntities();
		for (int i = 0; i < entities.length; i++)
		{
			if (entities[i].getName().equalsIgnoreCase(className) || className.equalsIgnoreCase(entities[i].getText()))
				return entities[i];
		}
		throw AppMsg.create(100450L, className);
	}
}
