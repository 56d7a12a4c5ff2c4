/*
 * Passes each value given to set on, unchanged, to setServiceFrom of the relation this object was
 * built with.
 */
package com.hp.itsm.slm.cl;

import com.hp.ifc.wf.SpecificSet;

class WFUnderpinningServiceRelationClosure2 extends SpecificSet {
	private final WFUnderpinningServiceRelation owner;

	WFUnderpinningServiceRelationClosure2(WFUnderpinningServiceRelation owner) {
		this.owner = owner;
	}

	public void set(Object value) {
		owner.setServiceFrom(value);
	}
}
