/*
 * Logs on in process as admin and adds two underpinning relations to one service, then reopens the
 * service to check that both were saved. It then starts a third relation in a new edit and sets
 * its target three times, each time to a different service, expecting an AppException from
 * setValue with a distinct id each time.
 */
package com.hp.itsm.slm.cl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* Underpinning services (WFUnderpinningServiceRelation): a business service is underpinned by services of the types its service type (WFServiceType) allows, each once */
class WFUnderpinningServiceRelationTest {

	static final long SERVICE = 281478419251378L, UNDERPINNING = 281484158894392L, FROM = 281484155814215L, TO = 281484155814222L,
			SERVICE_TYPE = 281484135235657L;
	static final long EMAIL = 6111L, NETWORK = 6112L, STORAGE = 6113L, CATERING = 6114L;

	@Test
	void aBusinessServiceIsUnderpinnedByAllowedServicesOnce() throws Exception {
		AppEntityHome services = InProcessSession.logOn("admin", "admin").getEntityHome(SERVICE);
		// The relations selection lists both ends of a relation and is nested under UNDERPINNING,
		// so the opened service also loads its set of relations with those ends.
		AppAttributeSelection relations = new AppAttributeSelection();
		relations.putValue(FROM);
		relations.putValue(TO);
		AppAttributeSelection selection = new AppAttributeSelection(100161L);
		selection.putValue(SERVICE_TYPE);
		selection.putValue(UNDERPINNING, relations);
		IAppEntity email = services.open(new AppOID(EMAIL), selection);
		// The rows are added while the service is being edited and are written by its saveEdit.
		email.beginEdit();
		IAppEntitySet set = email.getValueAsSet(UNDERPINNING);

		IAppEntity network = set.addNew(relations);
		network.setValue(TO, new AppOID(NETWORK));
		// transferChanges passes each new row's value to the set before the next row is added;
		// FROM is never set here, only TO.
		network.transferChanges();
		IAppEntity storage = set.addNew(relations);
		storage.setValue(TO, new AppOID(STORAGE));
		storage.transferChanges();
		email.saveEdit();
		// A fresh open reads the service again, so a count of 2 shows both rows were saved rather
		// than only held by email.
		assertEquals(2, services.open(new AppOID(EMAIL), selection).getValueAsSet(UNDERPINNING).getEntityCount());

		// an external service, the service itself and a service related already are refused
		email.beginEdit();
		IAppEntity wrong = email.getValueAsSet(UNDERPINNING).addNew(relations);
		// setValue refuses the target at once, before any save; the three refusals are told apart
		// only by the id of the exception.
		assertEquals(281484575506767L, assertThrows(AppException.class, () -> wrong.setValue(TO, new AppOID(CATERING))).getId());
		assertEquals(281484381126983L, assertThrows(AppException.class, () -> wrong.setValue(TO, new AppOID(EMAIL))).getId());
		assertEquals(281484575506771L, assertThrows(AppException.class, () -> wrong.setValue(TO, new AppOID(NETWORK))).getId());
	}
}
