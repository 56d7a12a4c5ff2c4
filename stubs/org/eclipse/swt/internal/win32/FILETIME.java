/*
 * Stand-in for SWT's Windows structure org.eclipse.swt.internal.win32.FILETIME, which
 * exists only in SWT for Windows. Only the members this source calls.
 */
package org.eclipse.swt.internal.win32;

/**
 * The time a registry key was last written; nothing fills it on this platform.
 */
public class FILETIME
{
	/**
	 * No time fields, unlike SWT's.
	 */
	public FILETIME()
	{
	}
}
