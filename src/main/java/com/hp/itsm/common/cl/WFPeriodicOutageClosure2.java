/*
 * Forwards the value set through this SpecificSet to the owning periodic outage's setYearly.
 */
package com.hp.itsm.common.cl;

import com.hp.ifc.wf.SpecificSet;

class WFPeriodicOutageClosure2 extends SpecificSet {
	private final WFPeriodicOutage owner;

	WFPeriodicOutageClosure2(WFPeriodicOutage owner) {
		this.owner = owner;
	}

	public void set(Object value) {
		owner.setYearly(value);
	}
}
