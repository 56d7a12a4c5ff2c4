/*
 * Forwards each value set on the end time attribute to WFPeriodicOutage.setEndTime, which checks
 * it against the start time.
 */
package com.hp.itsm.common.cl;

import com.hp.ifc.wf.SpecificSet;

class WFPeriodicOutageEndTimeSpecificSet extends SpecificSet {
    private final WFPeriodicOutage outage;

    WFPeriodicOutageEndTimeSpecificSet(WFPeriodicOutage outage) {
        this.outage = outage;
    }

    public void set(Object object) {
        outage.setEndTime(object);
    }
}
