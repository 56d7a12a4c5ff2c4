package com.hp.ifc.ui.cpl.exportConfig;

import java.io.File;

/**
 * The state of an export configuration import or export that its wizard
 * shares with its pages: the log file, the pause condition and the outcome
 * of the run.
 */
public interface AppACES_PageMediator
{
	/**
	 * @return the log file of the run, null if none is written
	 */
	public File getLogFile();

	/**
	 * @param logLevel level of the message just logged (1 error, 2 warning)
	 * @return true if the run pauses on a message of this level
	 */
	public boolean shouldPause(int logLevel);

	/**
	 * @param exitCode the exit code of the finished run
	 */
	public void setExitCode(int exitCode);

	/**
	 * @return the message telling the outcome of the run
	 */
	public String getExitMessage();
}
