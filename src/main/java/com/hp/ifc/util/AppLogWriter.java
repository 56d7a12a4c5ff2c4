package com.hp.ifc.util;

import com.hp.ifc.rep.AppException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is responsible for handling logging. Log entries are written to the
 * underlying Writer given while constructing this class. A dedicated Thread
 * (a Plumber) is started that actually writes the logs. The
 * <code>log</code> methods will just queue the log and return immediately.  
 */
public final class AppLogWriter
{
	public static final String DEFAULT_DATEFORMAT = "EEE, dd/MM/yyyy HH:mm:ss";
	public static final String CTX_LOGQUEUE = "LogQueue";
	public static final String CTX_TRACE = "Trace";
	private static String ctxString;
	
	private Writer out = null;
	private AppQueue logQueue = new AppQueue();
	
	private SimpleDateFormat dateFormatter;
	private PrintWriter writer;
	private Plumber logDaemon;
	
	private int maxQueueSize = 200;
	private long maxAgeLog = 5000;
	private boolean flushingInProgress = false;
	private PrintStream listenStream = null;
	
	private static int errorcount = 0;
	private static String newline = System.getProperty("line.separator");
	
	/**
	 * Construct a new instance.
	 * @param stream the stream the log is written to
	 */
	public AppLogWriter(OutputStream stream) throws IOException
	{
		// The OutputStreamWriter uses the platform default charset.
		this ( new BufferedWriter( new OutputStreamWriter( stream ) ) );
	}
	
	/**
	 * Construct a new instance.
	 * @param out the writer the log is written to
	 */
	public AppLogWriter(Writer out) throws IOException
	{
		this.out = out;
		
		dateFormatter = new SimpleDateFormat(DEFAULT_DATEFORMAT);
		dateFormatter.setTimeZone(TimeZone.getDefault() );
		
		logDaemon = new Plumber(this);
		// As a daemon the plumber does not keep the JVM alive, and minimum priority lets logging
		// yield to application threads.
		logDaemon.setDaemon(true);
		logDaemon.setPriority(Thread.MIN_PRIORITY);
		logDaemon.start();
		
		open();
	}
	
	public void setListenStream(PrintStream ps) {
		listenStream = ps;
	}

	public void removeListenStream() {
		listenStream = null;
	}

	public static int getErrorcount() {
		return errorcount;
	}
	
	/**
	 * Set the maximum amount of entries in the log queue. If this amount is surpassed,
	 * the queue is flushed. The default is 200 log lines.
	 * @param size the maximum queue size.
	 */
	public void setMaxQueueSize(int size) {
		maxQueueSize = size;
	}
	
	/**
	 * Set the maximum age that a log will be in the queue. If a log taken from the
	 * queue is older than that age (in millisecs), the plumber will flush the queue, no matter
	 * what the queue size is.
	 * The default is 5000 (5 seconds).
	 * @param ageOLog the max age of a log to reside in the queue.
	 */
	public void setMaxAgeLog(long ageOLog) {
		maxAgeLog = ageOLog;
	}

	/**
	 * Write the log the file directly, without queuing stuff.
	 * @param date the timestamp of the entry.
	 * @param context original context string.
	 * @param msg original message.
	 */
	public void logDirect(long date, String context,String msg) {
		// This skips the queue and writes on the caller's thread. writeLog is synchronized, so the
		// line cannot interleave with the plumber's output.
		logDaemon.writeLog(new Log(date, context,msg,null));
	}
	
	/**
	 * Log a message associated with a log 'context'. This is a generic string used to identify
	 * the source for a log message.
	 * @param context the context of the message.
	 * @param msg the output text to log to the current log destination.
	 */
	public void log(String context,String msg)
	{
		logQueue.put(new Log(context, msg,null));
		checkQueueSize();
	}
	
	/**
	 * Write a trace entry to the AppLogWriter instance. The message of the throwable will
	 * be used as the trace entry.
	 * @param throwable the throwable that contains the stacktrace.
	 */
	public void log(final Throwable throwable)
	{
		// The throwable's own message is passed as msg, so the equality check below omits the
		// duplicate text.
		log(throwable.getMessage(),throwable);
	}

	/**
	 * Close the current log writer.
	 */
	public void close()
	{
		// Closing the PrintWriter also closes the wrapped writer.
		writer.close();
	}
	
	/**
	 * (Re)opens the print writer on the underlying writer.
	 */
	public void open()
	{
		writer = new PrintWriter(out);	
	}
	
	/**
	 * Log a throwable for this instance.
	 * @param msg Optional Message to provide context for this trace
	 * @param throwable the throwable that contains the stacktrace.
	 */
	public void log(final String msg,final Throwable throwable)
	{
	    // The count covers every call, including calls with a null throwable.
	    errorcount++;
	    Throwable t  = throwable;
	    // The reflection wrapper is unwrapped so the real cause is logged.
	    if(t instanceof InvocationTargetException) {
	        t = ((InvocationTargetException)t).getTargetException();
	    }
	    // An AppException with a message is logged as that message only, without a stack trace.
	    // Without a message, the full trace is kept.
	    if(t instanceof AppException) {
	        try {
	            String message = t.getMessage();
	            if(message!=null)
	                logQueue.put(new Log(CTX_TRACE,message,null));
                else
                    logQueue.put(new Log(CTX_TRACE,msg,t));
	        }
            catch (Throwable e) {
                logQueue.put(new Log(CTX_TRACE,msg,t));
            }
        }
        else {
        	if (t == null) {
            	logQueue.put(new Log(CTX_TRACE,msg,t));        		
        	}
        	else {
	            // If msg equals the throwable's message, msg is dropped, because the stack trace
	            // already starts with that message.
	            if(t != null && t.getMessage() != null && t.getMessage().equals(msg))
	                logQueue.put(new Log(CTX_TRACE,null,t));
	            else	
	                logQueue.put(new Log(CTX_TRACE,msg,t));
        	}
        }
		checkQueueSize();
	}
	/**
	 * Forces a flushing of the entire log queue, as a seperate, high priority Thread.
	 */
	public void flush() {
		// The flush runs on a separate maximum-priority thread, so the caller does not wait for
		// it.
		if (logDaemon != null) {
			Runnable logRun = new Runnable() {
				@Override
				public void run()
				{
					logDaemon.flush();
				}
			};
			Thread flushThread = new Thread(logRun,"Log Plumber Extra");
			flushThread.setPriority(Thread.MAX_PRIORITY);
			flushThread.start();
		}
	}
	private void checkQueueSize() {
		// With the default of 200, the 201st queued entry triggers a flush. The flag stops every
		// later entry from starting another flush thread while one is running.
		if (logQueue.getSize() > maxQueueSize && !flushingInProgress) {
			flushingInProgress = true;
			logQueue.put(new Log(CTX_LOGQUEUE,"Queue overflow, flushing...",null));
			flush();
		}
	}
	
	public static void logContext(String context) {
		ctxString = ctxString+","+context.toUpperCase();
	}
	
	/**
	 * Private class containing all info of a single log entry.
	 */
	private final class Log {
		long date;
		final String context;
		final String msg;
		final Throwable throwable;
		
		public Log(long date, String context,String msg,Throwable throwable) {
			this(context,msg,throwable);
			// This overwrites the current time stamped by the other constructor, so logDirect
			// keeps the caller's timestamp.
			this.date = date;
		}
		public Log(String context,String msg,Throwable throwable) {
			//only on a debug build, we're outputting the msg to System.err, so in case of
			//some error with the logfile.... it's viewable on the console. If output goes 
			//ok, the plumber will write the message to the logfile.
			if(AppCompilerDirectives.DEBUG) {
				if(msg!=null)
					System.err.println("<"+context+"> "+msg);
				if (throwable != null)
					throwable.printStackTrace();
			}
			date = System.currentTimeMillis();
			this.context = context;
			this.msg = msg;
			this.throwable = throwable;
		}
	}
	
	/**
	 * This class runs a separate Thread, taking all Logs from the internal queue and writing them
	 * to the file outputstream. If any errors occur during this stage, we have not much choice
	 * but to report them on the console, since logging might cause a loop in which we get more and more errors.
	 */
	final static class Plumber extends Thread {
		private final AppLogWriter logWriter;
		
		Plumber(final AppLogWriter logWriter) {
			this.logWriter = logWriter;
		}
		/**
		 * Main logging loop: forever (until the Thread is interrupted) writes log entries
		 * to the current log. It keeps track of the age of logs, flushing the queue for any
		 * log that's too old. 
		 */
		public void run() {
			setName("Log Plumber");
			for (;;) {
				try {
					Log log = (Log) logWriter.logQueue.waitObject();
					writeLog(log);
					// Age is checked after writing. An entry older than maxAgeLog (default 5000
					// ms) means the queue is lagging, so the rest is drained at maximum priority
					// and the priority is then restored.
					if (System.currentTimeMillis() - log.date > logWriter.maxAgeLog) {
						Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
						writeLog(logWriter.new Log(CTX_LOGQUEUE,"Queue lagging behind, high priority flushing...",null));
						flush();
						Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
					}
				}
				catch (InterruptedException e) {
					// An interrupt ends the thread, but pending entries are written first.
					if (!logWriter.logQueue.isEmpty()) {
						writeLog(logWriter.new Log(CTX_TRACE,"Plumber thread interrupted, flushing...",e));
						flush();
						writeLog(logWriter.new Log(CTX_TRACE,"Flushed, logging stopped.",null));
					}
					return;
				}
			}
		}
		
		/**
		 * Synchronized on the plumber, so the plumber, logDirect and the extra flush thread never
		 * interleave parts of a line.
		 */
		public synchronized void writeLog(final Log log) {
			try
			{
				AppDebug.assertTrue(log.context != null);
				
				// date
				logWriter.writer.print(logWriter.dateFormatter.format(new Date(log.date)));
		
				// context
				if (log.context != null)
				{
					logWriter.writer.print(" <");
					logWriter.writer.print(log.context);
					logWriter.writer.print(">");
				}
		
				// msg text
				logWriter.writer.print(" ");
				if (log.msg != null)
					logWriter.writer.print(log.msg);
				
				//throwable
				if (log.throwable != null)
					log.throwable.printStackTrace(logWriter.writer);

				logWriter.writer.print(newline);
				logWriter.writer.flush();
				if (logWriter.listenStream != null)
				    writeListenStream(log);
			}
			catch (Throwable t)
			{
				System.out.println("Error when writing to logfile, out of memory?");
				System.out.println(log.context+" "+log.msg);
			}
		}
		private synchronized void writeListenStream(final Log log) {
			// date
			// context
			// msg text
			
			logWriter.listenStream.print(logWriter.dateFormatter.format(new Date(log.date)));

			if (log.context != null)
			{
				logWriter.listenStream.print(" <");
				logWriter.listenStream.print(log.context);
				logWriter.listenStream.print(">");
			}
	
			logWriter.listenStream.print(" ");
			if (log.msg != null)
			    logWriter.listenStream.print(log.msg);
			if (log.throwable != null) {
				log.throwable.printStackTrace(logWriter.listenStream);
				// The listen stream also gets the throwable message after the trace.
				logWriter.listenStream.print(log.throwable.getMessage());
			}
	        logWriter.listenStream.print(newline);
			logWriter.listenStream.flush();
		}
		
		/**
		 * Flushes the entire logQueue to the log. Intended to be called from a separate Thread...
		 */
		public void flush() {
			// This can run alongside the plumber's loop, and both take from the same queue. A null
			// from get() is skipped.
			logWriter.flushingInProgress = true;
			while (!logWriter.logQueue.isEmpty()) {
				Log log = (Log) logWriter.logQueue.get();
				if (log != null)
					writeLog(log);
			}
			// Clearing the flag lets checkQueueSize start a flush again.
			logWriter.flushingInProgress = false;
		}
	}
}
