package com.hp.ifc.rep;

/**
 * The repository codes of week days and months, and their calendar numbers.
 */
public final class AppCalendarEnum
{
	private AppCalendarEnum()
	{
	}

	/**
	 * Week day codes: ids 281479235174566 (Monday, the week day a new
	 * recurrence starts with, WFRecurrence) to 281479235174572 (Sunday).
	 */
	public static final class WeekDayEnum
	{
		private static final long MONDAY = 281479235174566L;

		private WeekDayEnum()
		{
		}

		/**
		 * @return the day of the week of the code, 1 for Monday to 7 for
		 *         Sunday (as AppCalendar.getDayOfWeek), or -1 for another id.
		 */
		public static int getWeekDay(long codeId)
		{
			long day = codeId - MONDAY + 1;
			return (day >= 1 && day <= 7) ? (int) day : -1;
		}
	}

	/**
	 * Month codes: ids 281479235174518 (January, the month a new recurrence
	 * starts with, WFRecurrence) to 281479235174529 (December).
	 */
	public static final class MonthEnum
	{
		private static final long JANUARY = 281479235174518L;

		private MonthEnum()
		{
		}

		/**
		 * @return the month of the code, 1 for January, or -1 for another id.
		 */
		public static int getMonth(long codeId)
		{
			long month = codeId - JANUARY + 1;
			return (month >= 1 && month <= 12) ? (int) month : -1;
		}
	}
}
