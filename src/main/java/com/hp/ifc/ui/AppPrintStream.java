package com.hp.ifc.ui;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Print stream that a server runner hands to the log, which echoes every
 * log line to it.
 */
public class AppPrintStream extends PrintStream
{
	public AppPrintStream(OutputStream out)
	{
		super(out, true);
	}
}
