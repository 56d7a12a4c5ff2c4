/*
 * Writes a small document with AppXmlWriter into bytes and parses it back with the JDK DOM parser
 * to compare texts and attributes. Attributes set directly or built between startAttribute and
 * endAttribute, and element text, come back unchanged despite quotes, ampersands, angle brackets
 * and non-ASCII letters, while a null attribute is left out.
 */
package com.hp.ifc.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/* A printed view is a well-formed XML document whatever its texts hold */
class AppXmlWriterTest {

	@Test
	void textsAndAttributesAreEscaped() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AppXmlWriter writer = new AppXmlWriter(out);
		writer.startElement("OpenView");
		writer.startElement("info");
		writer.attribute("header", "Calls \"open\" & <new>");
		writer.attribute("footer", null);
		// All writes until endAttribute form one attribute value, joined with no separator.
		writer.startAttribute("rowStyle");
		writer.write("background:#ffffff; ");
		writer.write("font-weight:700");
		writer.endAttribute();
		writer.endElement("info");
		writer.startElement("field");
		// A Long is written as its decimal digits.
		writer.attribute("key", Long.valueOf(100052L));
		writer.write("Printer < 3 & \"jammed\" café");
		writer.endElement("field");
		writer.endElement("OpenView");
		writer.flush();
		// Flushed and closed before parsing so all output is in the byte array.
		writer.close();

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
		Element info = (Element) root.getElementsByTagName("info").item(0);
		assertEquals("Calls \"open\" & <new>", info.getAttribute("header"));
		assertFalse(info.hasAttribute("footer"));
		assertEquals("background:#ffffff; font-weight:700", info.getAttribute("rowStyle"));
		Element field = (Element) root.getElementsByTagName("field").item(0);
		assertEquals("100052", field.getAttribute("key"));
		assertEquals("Printer < 3 & \"jammed\" café", field.getTextContent());
	}
}
