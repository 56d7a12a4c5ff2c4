package com.hp.ifc.wf;

/**
 * Listener to the events of an entity home.
 */
public interface IAppEntityHomeListener
{
	/**
	 * @param home  the home that sends the event
	 * @param event the event identifier
	 * @param o     the object the event is about
	 */
	void homeEvent(AppEntityHome home, int event, Object o);
}
