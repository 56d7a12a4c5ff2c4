/*
 * Forwards each value set on the start date attribute to WFPeriodicOutage.setStartDate, which
 * checks it against the end date.
 */
package com.hp.itsm.common.cl;

import com.hp.ifc.wf.SpecificSet;

class WFPeriodicOutageStartDateSpecificSet extends SpecificSet {
    private final WFPeriodicOutage outage;

    WFPeriodicOutageStartDateSpecificSet(WFPeriodicOutage outage) {
        this.outage = outage;
    }

    public void set(Object object) {
        outage.setStartDate(object);
    }
}
