/*
 * Stand-in for SWT's Windows structure org.eclipse.swt.internal.win32.MENUITEMINFO, which
 * exists only in SWT for Windows. Only the members this source calls.
 */
package org.eclipse.swt.internal.win32;

/**
 * The description of a menu item to insert (OS.InsertMenuItem).
 */
public class MENUITEMINFO
{
	/**
	 * Fixed here; SWT reads it natively.
	 */
	public static final int sizeof = 48;
	public int cbSize;
	public int fMask;
	public int fType;
	public int wID;
	public int dwTypeData;
	public int dwItemData;
}
