/*
 * Passes each value given to set on, unchanged, to setServiceTo of the relation this object was
 * built with.
 */
package com.hp.itsm.slm.cl;

import com.hp.ifc.wf.SpecificSet;

class WFUnderpinningServiceRelationClosure extends SpecificSet {
	private final WFUnderpinningServiceRelation owner;

	WFUnderpinningServiceRelationClosure(WFUnderpinningServiceRelation owner) {
		this.owner = owner;
	}

	public void set(Object value) {
		owner.setServiceTo(value);
	}
}
