package com.hp.itsm.slm.cl;

import com.hp.idk.rep.Entity;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppTimeZoneInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

/**
 * Entity class of the service level agreements: an agreement is in force
 * from its effective date until its expiry date, at the places of its
 * receivers (their time zones).
 */
public class WFServiceLevelAgreement extends Entity
{
	/** The date the agreement takes effect, and the date it expires. */
	private static final long EFFECTIVE = 281478432555126L;
	private static final long EXPIRES = 281478432555127L;

	/** The time zones. */
	private static final long TIME_ZONES = 2690908176L;

	public WFServiceLevelAgreement()
	{
	}

	/**
	 * @return whether the agreement has taken effect at the date (UTC days):
	 *         it has no effective date or one not after the date
	 */
	public boolean isEffective(double date)
	{
		Double effective = getValueAsDouble(EFFECTIVE);
		return effective == null || effective.doubleValue() <= date;
	}

	/**
	 * @return whether the agreement has expired at the date: its expiry date
	 *         lies before the date
	 */
	public boolean isExpired(double date)
	{
		Double expires = getValueAsDouble(EXPIRES);
		return expires != null && expires.doubleValue() < date;
	}

	/**
	 * @return the short names of the time zones the agreement names for its
	 *         receivers (its references to time zones), or null if it names none
	 */
	public String[] getSlaReceiverTimeZones()
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		AppAttributeInfo[] attributes = getEntityInfo().getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			if (attributes[i].getSystemType() == 372965377L && attributes[i].getEntityToInfo() != null
					&& attributes[i].getEntityToInfo().getID().equals(TIME_ZONES))
				selection.putValue(attributes[i].getID());
		}
		if (selection.getSize() == 0 || getID() == null)
			return null;
		IAppEntity agreement = getHome().open(getID(), selection);
		Vector names = new Vector();
		for (int i = 0; i < selection.getSize(); i++)
		{
			AppOID zone = agreement.getSubOID(selection.getAttributeId(i).longValue());
			AppTimeZoneInfo info = (zone == null) ? null : AppTimeZoneInfo.getTimeZoneInfo(zone);
			if (info != null && !names.contains(info.getShortName()))
				names.addElement(info.getShortName());
		}
		if (names.isEmpty())
			return null;
		String[] ret = new String[names.size()];
		names.copyInto(ret);
		return ret;
	}
}
