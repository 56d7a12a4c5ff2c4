package com.hp.ifc.wf;

/**
 * Reports why a SpecificGetWhere filtered out the value that was looked up:
 * createMessage() throws the message.
 */
public abstract class SpecificMessageHandler
{
	public abstract void createMessage();
}
