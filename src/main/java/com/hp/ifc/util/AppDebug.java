package com.hp.ifc.util;

/**
 * Class with debug utils that are compiled out when not running debug
 */
public class AppDebug
{
	public static final String REVISION = "$Revision: 17 $";

	/**
	 * Every method here does nothing unless AppCompilerDirectives.DEBUG is set. A null object logs
	 * nothing.
	 */
	public static void println(Object o)
	{
		// print if
		// 1. debug
		if (AppCompilerDirectives.DEBUG && o != null)
		{
			AppLog.log("Debug",o.toString());
		}
	}

	public static void assertTrue(boolean thisShouldBeTrue)
	{
		if (AppCompilerDirectives.DEBUG)
		{
			assertTrue(thisShouldBeTrue, "Assert failed");
		}
	}

	public static void assertTrue(boolean mustBeTrue, String errorMessage)
	{
		// print if
		// 1. debug
		if (AppCompilerDirectives.DEBUG)
		{
			if (mustBeTrue == false)
			{
				// The message is followed by a CRLF and the caller's stack trace, which shows
				// where the assertion failed.
				AppLog.log("Debug",
						errorMessage + "\r\n" + AppUtilities.getStackTraceText());
			}
		}
	}

	public static void printStackTrace(Throwable throwable)
	{
		// print if
		// 1. debug
		if (AppCompilerDirectives.DEBUG)
		{
			error(throwable);
		}
	}

	public static void error(Throwable throwable)
	{
		// print if
		// 1. debug
		if (AppCompilerDirectives.DEBUG)
		{
			AppLog.log(throwable);
		}
	}

	public static void error(String message,Throwable throwable)
	{
		// print if
		// 1. debug
		if (AppCompilerDirectives.DEBUG)
		{
			AppLog.log("Debug",message);
			AppLog.log(throwable);
		}
	}
}
