package com.hp.ifc.net.smtp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/* Quoted-printable bodies and encoded words, and the character sets mails name */
class MimeDecodingTest {

	static String decode(AppQuotedPrintableDecoder decoder, String text, boolean isRtf) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decoder.decodeBuffer(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), out, isRtf);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void quotedPrintable() throws IOException {
		AppQuotedPrintableDecoder qp = new AppQuotedPrintableDecoder();
		assertEquals("a=b caf\u00e9 soft break\r\nend", decode(qp, "a=3Db caf=C3=A9 soft=\r\n break \t\r\nend", false));
		assertEquals("xy", decode(qp, "x= \r\n=\ny", false));
		// malformed escapes stay as they are
		assertEquals("=ZZ =4 =", decode(qp, "=ZZ =4 =", false));
		// in RTF only the encoded line breaks are kept
		assertEquals("{\\rtf1 a}\r\n", decode(qp, "{\\rtf1=\r\n a}\r\n=0D=0A", true));
	}

	@Test
	void encodedWordReadsTheDecodedStream() throws IOException {
		// as the MIME reader decodes "Q" words: "_" is a space, "=5F" an underscore
		AppQuotedPrintableDecoder q = new AppQuotedPrintableDecoder() {
			protected int byteRead() throws IOException {
				int c = in.read();
				return c == '_' ? ' ' : c;
			}
		};
		assertEquals("Caf\u00e9 au lait_", decode(q, "Caf=C3=A9_au_lait=5F", false));
	}

	@Test
	void characterSets() {
		AppSmtpCharacterEncoding enc = new AppSmtpCharacterEncoding();
		// the MIME reader tells ASCII and ISO 8859 bodies by these names
		assertEquals("ASCII", enc.getJavaCharacterSet("us-ascii"));
		assertEquals("ISO8859_1", enc.getJavaCharacterSet("\"iso-8859-1\""));
		assertEquals("x-unknown", enc.getJavaCharacterSet("x-unknown"));
		byte[] latin = "gr\u00fc\u00df".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals("gr\u00fc\u00df", new String(enc.convertByteToChar(latin, "ISO8859_1")));
		assertEquals("plain", new String(enc.convertByteToChar("plain".getBytes(), "")));
	}
}
