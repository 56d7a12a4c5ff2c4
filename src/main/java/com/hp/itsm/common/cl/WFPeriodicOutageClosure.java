/*
 * Forwards the value set through this SpecificSet to the owning periodic outage's setWeekly.
 */
package com.hp.itsm.common.cl;

import com.hp.ifc.wf.SpecificSet;

class WFPeriodicOutageClosure extends SpecificSet {
	private final WFPeriodicOutage owner;

	WFPeriodicOutageClosure(WFPeriodicOutage owner) {
		this.owner = owner;
	}

	public void set(Object value) {
		owner.setWeekly(value);
	}
}
