package com.hp.ifc.rep.views;

/**
 * The parts of a view a customizer edits: 1 fields, 2 sort keys, 3 groups,
 * 4 filter, 5 automatic formats, 6 other settings, 7 the formats of the
 * fields.
 */
public final class AppViewInfoCategoryEnum
{
	public static final int FIELDS = 1;
	public static final int SORT = 2;
	public static final int GROUP = 3;
	public static final int FILTER = 4;
	public static final int AUTOFORMAT = 5;
	public static final int OTHER = 6;
	public static final int FIELD_FORMAT = 7;

	private AppViewInfoCategoryEnum()
	{
	}

	public static boolean valid(int category)
	{
		return category >= FIELDS && category <= FIELD_FORMAT;
	}
}
