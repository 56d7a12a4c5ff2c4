/*
 * Stand-in for SWT's Windows structure org.eclipse.swt.internal.win32.SHELLEXECUTEINFO,
 * which exists only in SWT for Windows. Only the members this source calls.
 */
package org.eclipse.swt.internal.win32;

/**
 * What OS.ShellExecuteEx opens: the strings are pointers handed out by OS.HeapAlloc.
 */
public class SHELLEXECUTEINFO
{
	/**
	 * Fixed here; SWT reads it natively.
	 */
	public static final int sizeof = 60;
	public int cbSize;
	public long hwnd;
	public int lpFile;
	public int lpParameters;
	public int lpDirectory;
	public int nShow;
}
