/*
 * Forwards each value set on the start time attribute to WFPeriodicOutage.setStartTime, which
 * checks it against the end time.
 */
package com.hp.itsm.common.cl;

import com.hp.ifc.wf.SpecificSet;

class WFPeriodicOutageStartTimeSpecificSet extends SpecificSet {
    private final WFPeriodicOutage outage;

    WFPeriodicOutageStartTimeSpecificSet(WFPeriodicOutage outage) {
        this.outage = outage;
    }

    public void set(Object object) {
        outage.setStartTime(object);
    }
}
