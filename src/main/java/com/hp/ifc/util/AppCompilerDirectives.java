package com.hp.ifc.util;

/**
 * Debug and feature switches. They are plain static fields so that a
 * running program can change them (the console's directives view sets them
 * by reflection); all are off by default.
 */
public final class AppCompilerDirectives
{
	public static boolean DEBUG = false;
	public static boolean NOAUTH = false;
	public static boolean TIMEDEBUG = false;
	public static boolean KERNELDESIGNER = false;
	public static boolean MEMDEBUG = false;
	public static boolean APPDESIGNER = false;
	public static boolean CACHEDEBUG = false;
	public static boolean MAILDEBUG = false;
	public static boolean TEMPLATEDEBUG = false;
	public static boolean CONNECTIONDEBUG = false;
	public static boolean NOCACHE = false;
	public static boolean SYSTEMDESIGNER = false;
	public static boolean CHECKSELECTION = false;
	public static boolean DEBUGCLOB = false;
	public static boolean DONOTZIPITP = false;
	public static boolean SLOWNETWORK = false;
	public static boolean TRACEQUERY = false;
	public static boolean WF = false;
	public static boolean WFDEBUG = false;
	public static boolean UIDEBUG = false;
	public static boolean FIELDDEBUG = false;
	public static boolean SHOWIDINGRID = false;

	private AppCompilerDirectives()
	{
	}
}
