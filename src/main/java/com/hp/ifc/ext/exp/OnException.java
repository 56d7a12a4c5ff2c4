package com.hp.ifc.ext.exp;

/*
 * Error exit of the exporter. The exporter runs as a process of its own;
 * a failure is reported on the error output and ends the process with the
 * error code as exit status, which the starting console reads.
 */
public class OnException {

	private OnException() {
	}

	/*
	 * Reports the error and ends the process
	 *
	 * @param e The exception that caused the error
	 * @param iCode The error code, used as exit status
	 * @param sSection The section of the export that failed
	 * @param sMsg The error message
	 */
	public static void exit(Exception e, int iCode, String sSection, String sMsg) {
		System.err.println("Error " + iCode + " in section [" + sSection + "]: " + sMsg);
		if (e != null)
			e.printStackTrace();
		System.exit(iCode);
	}
}
