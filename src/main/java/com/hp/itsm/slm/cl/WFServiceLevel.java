package com.hp.itsm.slm.cl;

import com.hp.idk.rep.Entity;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.itsm.common.cl.WFPeriodicOutage;

/**
 * Entity class of the service levels. A service level provides its service
 * at all times except during its periodic outages (the items of its set
 * attributes whose entity class is WFPeriodicOutage): weekly on the chosen
 * days, or yearly on the day of the yearly outage date, between the start
 * and end time, within the start and end date of the outage.
 */
public class WFServiceLevel extends Entity
{
	// attributes of the periodic outages
	private static final long WEEKLY = 281481516941318L;
	private static final long YEARLY = 281481516941322L;
	private static final long YEARLY_DATE = 281483068899576L;
	private static final long START_DATE = 281481708961806L;
	private static final long END_DATE = 281481708961807L;
	private static final long START_TIME = 281484064129038L;
	private static final long END_TIME = 281484064129042L;

	/** The week days of a weekly outage, Monday first (AppCalendar.getDayOfWeek 1 to 7). */
	private static final long[] DAYS = { 281481516941330L, 281481550037008L, 281481550037009L, 281481550037010L,
			281481550037011L, 281481550037022L, 281481550037023L };

	public WFServiceLevel()
	{
	}

	/**
	 * @param localDateTime a date and time at the place of the service (days)
	 * @return whether the service is provided then: no periodic outage of the
	 *         service level covers it
	 */
	public boolean providesService(double localDateTime)
	{
		AppAttributeInfo[] attributes = getEntityInfo().getAttributes();
		for (int i = 0; i < attributes.length && getID() != null; i++)
		{
			AppAttributeInfo set = attributes[i];
			if (set.getSystemType() != 372965378L || set.getEntityToInfo() == null || set.getReferenceAttribute() == null
					|| !WFPeriodicOutage.class.isAssignableFrom(set.getEntityToInfo().getEntityClass()))
				continue;
			AppEntityHome home = getSession().getEntityHome(set.getEntityToInfo().getID());
			IAppEntitySet outages = home.find(getOutageSelection(),
					new AppWhere(set.getReferenceAttribute().getID().longValue(), getID()), false);
			AppOID[] ids = outages.getIdList();
			for (int j = 0; j < ids.length; j++)
			{
				if (covers(outages, ids[j], localDateTime))
					return false;
			}
		}
		return true;
	}

	private static AppAttributeSelection getOutageSelection()
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(WEEKLY);
		selection.putValue(YEARLY);
		selection.putValue(YEARLY_DATE);
		selection.putValue(START_DATE);
		selection.putValue(END_DATE);
		selection.putValue(START_TIME);
		selection.putValue(END_TIME);
		for (int i = 0; i < DAYS.length; i++)
			selection.putValue(DAYS[i]);
		return selection;
	}

	/**
	 * @return whether the periodic outage covers the date and time: the day
	 *         lies within its start and end date, is one of its week days
	 *         (weekly) or the day and month of its yearly date (yearly), and
	 *         the time of day lies between its start and end time
	 */
	static boolean covers(IAppEntitySet outages, AppOID id, double dateTime)
	{
		double day = Math.floor(dateTime);
		Object start = outages.getAttributeValue(id, START_DATE);
		Object end = outages.getAttributeValue(id, END_DATE);
		if ((start instanceof Number && day < Math.floor(((Number) start).doubleValue()))
				|| (end instanceof Number && day > Math.floor(((Number) end).doubleValue())))
			return false;
		AppCalendar date = new AppCalendar(dateTime);
		if (Boolean.TRUE.equals(outages.getAttributeValue(id, WEEKLY)))
		{
			if (!Boolean.TRUE.equals(outages.getAttributeValue(id, DAYS[date.getDayOfWeek() - 1])))
				return false;
		}
		else if (Boolean.TRUE.equals(outages.getAttributeValue(id, YEARLY)))
		{
			Object yearly = outages.getAttributeValue(id, YEARLY_DATE);
			if (!(yearly instanceof Number))
				return false;
			AppCalendar yearlyDate = new AppCalendar(((Number) yearly).doubleValue());
			if (yearlyDate.getMonth() != date.getMonth() || yearlyDate.getDay() != date.getDay())
				return false;
		}
		else
			return false;
		double time = dateTime - day;
		Object from = outages.getAttributeValue(id, START_TIME);
		Object to = outages.getAttributeValue(id, END_TIME);
		return (!(from instanceof Number) || time >= timeOfDay((Number) from))
				&& (!(to instanceof Number) || time <= timeOfDay((Number) to));
	}

	private static double timeOfDay(Number dateTime)
	{
		return dateTime.doubleValue() - Math.floor(dateTime.doubleValue());
	}
}
