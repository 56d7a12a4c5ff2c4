package com.hp.ifc.wf;

/* Logs a test on to the server stand-in in the test's process (2-tier), for the tests in other packages */
public final class InProcessSession {

	private InProcessSession() {
	}

	/**
	 * A null server logs on in this process.
	 */
	public static AppSession logOn(String name, String password) throws Exception {
		return AppWorkflowManagerTest.logOn(name, password, null);
	}
}
