package com.hp.ifc.rep.views;

/**
 * The kinds of views (IAppViewInfo.getType). Users define the kinds of
 * getAllTypes; project views (7) and the special table views of the
 * console (8) are defined in code, SP views (9) are tables for the
 * self-service pages.
 */
public final class AppViewTypeEnum
{
	public static final int TABLE = 1;
	public static final int CARD = 2;
	public static final int EXPLORER = 3;
	public static final int GANTT = 4;
	public static final int CHART = 5;
	public static final int TREE = 6;
	public static final int PROJECT = 7;
	public static final int SPECIAL = 8;
	public static final int SP_TABLE = 9;

	private static final String[] NAMES = { "", "Table", "Card", "Explorer", "Gantt", "Chart", "Tree", "Project", "Special", "SP table" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private AppViewTypeEnum()
	{
	}

	/**
	 * @return the kinds of views users define.
	 */
	public static int[] getAllTypes()
	{
		return new int[] { TABLE, CARD, EXPLORER, GANTT, CHART, TREE };
	}

	/**
	 * @return the name of the kind of view.
	 */
	public static String toString(int type)
	{
		return (type > 0 && type < NAMES.length) ? NAMES[type] : String.valueOf(type);
	}
}
