package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;

import java.util.Arrays;

/**
 * Which page of a filter pane shows a condition of a filter: the standard
 * page (page index 0) shows conditions on the first eight attributes of
 * the standard search of the entity, the more-choices page (page index 5)
 * the checked attribute items, the advanced page the expressions and every
 * other condition.
 */
public final class AppFilterUtil
{
	/** The page index of the conditions of the standard page. */
	public static final int STANDARD_PAGE = 0;

	/** The page index of the conditions of the more-choices page. */
	public static final int MORE_CHOICES_PAGE = 5;

	/** The most attributes the standard page shows. */
	private static final int STANDARD_FIELDS = 8;

	private AppFilterUtil()
	{
	}

	public static boolean getConditionIsApplicableToStandardPage(AppEntityInfo entity, AppConditionInfo condition, int page)
	{
		if (page != STANDARD_PAGE || entity == null || condition.getAttribute() == null)
			return false;
		AppOID[][] fields = entity.getStandardSearchSelection().getAttribsSet();
		for (int i = 0; i < fields.length && i < STANDARD_FIELDS; i++)
		{
			if (Arrays.equals(fields[i], condition.getAttribute()))
				return true;
		}
		return false;
	}

	public static boolean getConditionIsApplicableToMoreChoicesPage(AppEntityInfo entity, AppConditionInfo condition, int page)
	{
		return page == MORE_CHOICES_PAGE && entity != null && condition.getAttribute() != null;
	}

	/**
	 * @return whether the advanced page shows the condition: every condition
	 *         that is not one of the more-choices page.
	 */
	public static boolean getConditionIsApplicableToAdvancedPage(AppConditionInfo condition, int page)
	{
		return page != MORE_CHOICES_PAGE;
	}
}
