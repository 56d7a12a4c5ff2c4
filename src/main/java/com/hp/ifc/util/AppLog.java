package com.hp.ifc.util;

import com.hp.ifc.ui.AppPrintStream;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The application log. Entries are handed to an AppLogWriter, which writes
 * them in the background: to the log file once setLogFile was called, to
 * the standard output until then.
 */
public final class AppLog
{
	private static AppLogWriter writer;
	private static AppPrintStream listenStream;
	private static String logFile;

	private AppLog()
	{
	}

	private static synchronized AppLogWriter getWriter()
	{
		if (writer == null)
		{
			try
			{
				writer = new AppLogWriter(System.out);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e.toString());
			}
		}
		return writer;
	}

	/**
	 * Directs the log to the file, appending to it. Entries still queued for
	 * the previous destination are written there.
	 */
	public static synchronized void setLogFile(String fileName) throws IOException
	{
		AppLogWriter newWriter = new AppLogWriter(new FileOutputStream(fileName, true));
		if (listenStream != null)
			newWriter.setListenStream(listenStream);
		if (writer != null)
			writer.flush();
		writer = newWriter;
		logFile = fileName;
	}

	/**
	 * @return the name of the log file, null while the log goes to the standard output.
	 */
	public static synchronized String getLogfile()
	{
		return logFile;
	}

	/**
	 * Echoes every log entry to the given stream as well.
	 */
	public static synchronized void setLogOutputStream(AppPrintStream stream)
	{
		listenStream = stream;
		getWriter().setListenStream(stream);
	}

	public static void log(String context, String message)
	{
		getWriter().log(context, message);
	}

	/**
	 * Logs a throwable with its stack trace; it counts as an error.
	 */
	public static void log(Throwable throwable)
	{
		getWriter().log(throwable);
	}

	/**
	 * Logs a throwable with its stack trace, the context as its message; it
	 * counts as an error.
	 */
	public static void log(String context, Throwable throwable)
	{
		getWriter().log(context, throwable);
	}

	/**
	 * Logs an error message; it counts as an error.
	 */
	public static void error(String message)
	{
		getWriter().log(message, (Throwable) null);
	}

	public static void debug(String message)
	{
		getWriter().log("Debug", message);
	}

	/**
	 * Writes all queued entries now.
	 */
	public static void flush()
	{
		getWriter().flush();
	}
}
