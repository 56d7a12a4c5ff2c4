package com.hp.ifc.sys;

import com.hp.ifc.rep.AppException;

public final class AppSystemEvent {
	/** System start. */
	public static final int STARTUP = 1;
	/** System shutdown. */
	public static final int SHUTDOWN = 2;
	/** Client connected to a server. */
	public static final int CONNECT = 3;
	/** Client disconnected from a server. */
	public static final int DISCONNECT = 4;
	/** Client is attempting to connect to a server. */
	public static final int CONNECTING = 5;

	/**
	 * Public and mutable, so a later assignment can bypass the check; toString then reports
	 * "Unknown".
	 */
	public int event;
	public String message;

	/** RCS Revision information. <em>NOT TO BE TRANSLATED.</em> */
	public static final String REVISION = "$Revision: 6 $";

    public AppSystemEvent(int event) {
        if (!valid(event)) {
			// Out-of-range codes are rejected at construction.
			throw new AppException("Invalid enumeration " +
								   event +
								   " for class AppSystemEvent.");
		}

        this.event = event;
	}

    public AppSystemEvent(int event, String message) {
        this(event);
        this.message = message;
	}

    /**
     * The range check relies on the codes being contiguous from STARTUP to CONNECTING. A new code
     * must extend that run and replace CONNECTING as the upper bound.
     */
    public static boolean valid(int event) {
		return (event >= STARTUP && 
				event <= CONNECTING);
	}

    public String toString() {
		switch (event) {
			case STARTUP:
				return "Startup";
			case SHUTDOWN:
				return "Shutdown";
			case CONNECT:
				return "Connect";
			case DISCONNECT:
				return "Disconnect";
			case CONNECTING:
				// The message is set only by the two-argument constructor, so otherwise this
				// prints "null".
				return "Connecting to: " + message;
		}
		return "Unknown";
	}
}
