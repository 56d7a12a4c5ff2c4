/*
 * Builds two dictionaries with the same labels and one message text in two languages, then checks
 * how a message created with AppMsg fills its placeholders. It also checks that id and text
 * survive serialization and that unknown ids fall back to a bracketed number.
 */
package com.hp.ifc.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.types.AppOID;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/* Messages created where a rule fails, carried as AppException and translated by the dictionary */
class AppMsgTest {

	private static final AppOID INCIDENT = new AppOID(281474976710801L);
	private static final AppOID STATUS = new AppOID(281474976710802L);
	private static final AppOID PRIORITY = new AppOID(281474976710803L);

	/**
	 * Registers the entity label, two attribute labels and message 12 in the dictionary for that
	 * lcid. The same instance is returned, so its texts stay set for later lookups.
	 */
	private static AppDictionary dictionary(int lcid, String message, String entity) {
		Hashtable labels = new Hashtable();
		labels.put(INCIDENT, entity);
		labels.put(STATUS, "&Status");
		labels.put(PRIORITY, "Priority");
		Hashtable messages = new Hashtable();
		messages.put(new AppOID(12), message);
		AppDictionary dictionary = AppDictionary.getInstance(lcid);
		dictionary.setTexts(labels, messages);
		return dictionary;
	}

	@Test
	void messageIsTranslatedWithItsContextAndParameters() {
		AppDictionary english = dictionary(2057, "%e: fill in %a before %1 (%2).", "Incident");
		AppDictionary german = dictionary(1031, "%e: %a vor %1 ausfuellen (%2).", "Stoerung");

		// Traced: %e becomes the entity label, and %a becomes the attribute labels joined by a
		// space, with the ampersand dropped from "&Status". %1 and %2 become "saving" and 3, in
		// that order.
		AppException e = AppMsg.create(12L, INCIDENT, new AppOID[] {STATUS, PRIORITY}, "saving", Integer.valueOf(3));
		assertEquals(12L, e.getId());
		assertArrayEquals(new AppOID[] {STATUS, PRIORITY}, e.getAttributeContext());
		assertEquals("Incident: fill in Status Priority before saving (3).", e.getMessage(english));
		assertEquals("Stoerung: Status Priority vor saving ausfuellen (3).", e.getMessage(german));
		// the default dictionary holds the repository's texts
		assertEquals("The service call %1 does not exist.", AppMsg.translate(4474929155L, new AppOID(563019801L), null, null));
		// getMessageText fills only the numbered parameters, so %e and %a are left as written.
		assertEquals("%e: %a vor A ausfuellen (B).", german.getMessageText(12L, new String[] {"A", "B"}));

		// the exception keeps its message on the way from the server to the client
		AppMemoryStream out = new AppMemoryStream();
		// Written and read back as on the way between server and client; the copy must give the
		// same id and the same translated text.
		AppStreamer.writeValue(out, e);
		AppException read = (AppException) AppStreamer.readValue(new AppMemoryStream(out.toByteArray()));
		assertEquals(12L, read.getId());
		assertEquals(e.getMessage(english), read.getMessage(english));
	}

	@Test
	void plainTextsAndUnknownIdsStayReadable() {
		AppException plain = new AppException("Wrong type of entity");
		assertEquals(0L, plain.getId());
		assertNull(plain.getAttributeContext());
		assertEquals("Wrong type of entity", plain.getMessage());
		// A null text stays null rather than becoming the string "null".
		assertNull(new AppException(null).getMessage());

		assertEquals("[77]", AppMsg.create(77L).getMessage());
		// An unknown id shows up as its number in brackets, and the parameters are ignored.
		assertEquals("[77]", AppDictionary.getInstance(1043).getMessageText(77L, new String[] {"x"}));
	}
}
