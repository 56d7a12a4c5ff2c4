package com.hp.idk.rep;

/**
 * The e-mails of a service call: sent when they are saved, or recorded with
 * the call when a mail about it was sent (see WFEmail).
 */
public class WFServiceCallEmail extends WFEmail
{
	public WFServiceCallEmail()
	{
	}
}
