package com.hp.itsm.common.cl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

/**
 * Helpers of the service desk entities: the person that works with a
 * session, the organization of that person.
 */
public final class ITSMUtilities
{
	/** The persons. */
	private static final long PERSON = 555155484L;

	/** The organization of a person. */
	private static final long PERSON_ORGANIZATION = 555155490L;

	/** The e-mail address of a person. */
	private static final long PERSON_EMAIL = 757989457L;

	private ITSMUtilities()
	{
	}

	/**
	 * @return the person of the account of the session, or null
	 */
	public static AppOID getCurrentPerson(AppSession session)
	{
		return session == null ? null : session.getCurrentPerson();
	}

	/**
	 * @return the name (the shown attribute) of the person of the account of
	 *         the session, or null
	 */
	public static String getCurrentPersonName(AppSession session)
	{
		AppOID person = getCurrentPerson(session);
		if (person == null)
			return null;
		AppEntityHome home = session.getEntityHome(PERSON);
		AppOID name = home.getEntityInfo().getDefaultShowAttributeID();
		if (name == null)
			return null;
		AppRecordset rs = home.load(new AppAttributeSelection(name), new AppWhere(home.getPrimaryKeyID().longValue(), person),
				null, null, false);
		if (rs == null || rs.getRecordCount() == 0)
			return null;
		rs.moveFirst();
		return rs.getField(0).getString();
	}

	/**
	 * @return the organization of the person of the account of the session,
	 *         or null
	 */
	public static AppOID getCurrentOrganization(AppSession session)
	{
		AppOID person = getCurrentPerson(session);
		if (person == null)
			return null;
		AppEntityHome home = session.getEntityHome(PERSON);
		if (AppObjectModel.getAttributeInfo(PERSON_ORGANIZATION) == null)
			return null;
		AppRecordset rs = home.load(new AppAttributeSelection(PERSON_ORGANIZATION), new AppWhere(home.getPrimaryKeyID().longValue(), person),
				null, null, false);
		if (rs == null || rs.getRecordCount() == 0)
			return null;
		rs.moveFirst();
		Object value = rs.getField(0).getValue();
		return value instanceof AppOID ? (AppOID) value : null;
	}

	/**
	 * @return the person of the account of the session, opened with all its
	 *         values; null if the account has no person
	 */
	public static IAppEntity getCurrentPersonEntity(AppSession session)
	{
		AppOID person = getCurrentPerson(session);
		if (person == null)
			return null;
		AppEntityHome home = session.getEntityHome(PERSON);
		AppAttributeSelection selection = new AppAttributeSelection();
		AppAttributeInfo[] attributes = home.getEntityInfo().getAttributes();
		for (int i = 0; attributes != null && i < attributes.length; i++)
		{
			if (attributes[i].getSystemType() != 372965378L)
				selection.putValue(attributes[i].getID());
		}
		return home.open(person, selection, false);
	}

	/**
	 * Offers the e-mail address of the persons an item refers to as search
	 * fields of the item (the caller's e-mail address of a service call ...).
	 *
	 * @return the fields, or null if the entity refers to no person
	 */
	public static AppFilterInfo.AttributeItem[] getSpecialSearchFields(AppEntityInfo entityInfo)
	{
		AppAttributeInfo[] attributes = entityInfo.getAttributes();
		Vector items = new Vector();
		for (int i = 0; attributes != null && i < attributes.length; i++)
		{
			AppEntityInfo to = attributes[i].getEntityToInfo();
			if (attributes[i].getSystemType() == 372965377L && to != null && to.getID().longValue() == PERSON)
			{
				AppAttributeInfo email = AppObjectModel.getAttributeInfo(PERSON_EMAIL);
				if (email != null)
					items.addElement(new AppFilterInfo.AttributeItem(new AppOID[] { attributes[i].getID(), email.getID() },
							attributes[i].getText() + " - " + email.getText())); //$NON-NLS-1$
			}
		}
		if (items.size() == 0)
			return null;
		AppFilterInfo.AttributeItem[] result = new AppFilterInfo.AttributeItem[items.size()];
		items.copyInto(result);
		return result;
	}
}
