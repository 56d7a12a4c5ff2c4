/*
 * Forwards each value set on the end date attribute to WFPeriodicOutage.setEndDate, which checks
 * it against the start date.
 */
package com.hp.itsm.common.cl;

import com.hp.ifc.wf.SpecificSet;

class WFPeriodicOutageEndDateSpecificSet extends SpecificSet {
    private final WFPeriodicOutage outage;

    WFPeriodicOutageEndDateSpecificSet(WFPeriodicOutage outage) {
        this.outage = outage;
    }

    public void set(Object object) {
        outage.setEndDate(object);
    }
}
