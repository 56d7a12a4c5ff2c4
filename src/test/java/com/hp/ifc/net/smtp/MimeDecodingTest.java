/*
 * Checks the decoders the MIME reader builds on: quoted-printable bytes, a variant that reads "Q"
 * encoded words, the mapping of mail charset names to Java ones, and a whole multipart mail read
 * by AppMIMEInputStream. Each expected text is written with escapes, so the bytes under test are
 * visible in the source.
 */
package com.hp.ifc.net.smtp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/* Quoted-printable bodies and encoded words, and the character sets mails name */
class MimeDecodingTest {

	/**
	 * The input goes in as ISO-8859-1 so that each char of the test text becomes one raw byte. The
	 * output is read as UTF-8, so a sequence like =C3=A9 comes back as é.
	 */
	static String decode(AppQuotedPrintableDecoder decoder, String text, boolean isRtf) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decoder.decodeBuffer(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), out, isRtf);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void quotedPrintable() throws IOException {
		AppQuotedPrintableDecoder qp = new AppQuotedPrintableDecoder();
		// Traced: =3D gives "=", =C3=A9 gives the two UTF-8 bytes of é, and "=" before CRLF is a
		// soft break that joins the lines. The space and tab before the hard CRLF are dropped,
		// while the CRLF itself is kept.
		assertEquals("a=b caf\u00e9 soft break\r\nend", decode(qp, "a=3Db caf=C3=A9 soft=\r\n break \t\r\nend", false));
		// An "=" followed by white space before CRLF, and an "=" before a bare LF, both count as
		// soft breaks, so only x and y remain.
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
			// Maps "_" to a space on the raw byte, before any escape is decoded; "=5F" turns into
			// an underscore only after that, so it survives.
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
		// Surrounding quotes are removed, and the name is matched regardless of case.
		assertEquals("ISO8859_1", enc.getJavaCharacterSet("\"iso-8859-1\""));
		// A name with no mapping is handed back unchanged.
		assertEquals("x-unknown", enc.getJavaCharacterSet("x-unknown"));
		byte[] latin = "gr\u00fc\u00df".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals("gr\u00fc\u00df", new String(enc.convertByteToChar(latin, "ISO8859_1")));
		// An empty charset name still converts plain ASCII bytes.
		assertEquals("plain", new String(enc.convertByteToChar("plain".getBytes(), "")));
	}

	@Test
	void encodedWordsInHeadersAndTheCharsetsOfParts() throws IOException {
		// One header joins a Q word in ISO-8859-1 and a B word in UTF-8 with plain text between
		// them. The text part's quoted-printable has a soft break. The attachment header is
		// folded, with its filename on the continuation line. The data ends with the lone-dot line
		// that ends an SMTP DATA block.
		String data = "Subject: =?ISO-8859-1?Q?caf=E9_au_lait=5F?= and =?UTF-8?B?R3LDvMOfZQ==?=\r\n"
				+ "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n--b1\r\n"
				+ "Content-Type: text/plain; charset=iso-8859-1\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
				+ "Gr=FC=DFe=\r\n aus K=F6ln\r\n--b1\r\n"
				+ "Content-Type: application/octet-stream\r\nContent-Disposition: attachment;\r\n filename=\"a.bin\"\r\nContent-Transfer-Encoding: base64\r\n\r\nAAEC/w==\r\n--b1--\r\n.\r\n";
		AppMIMEInputStream in = new AppMIMEInputStream(new ByteArrayInputStream(data.getBytes(StandardCharsets.ISO_8859_1)));
		in.readData();
		assertTrue(in.getHeader().toString().contains("caf\u00e9 au lait_ and Gr\u00fc\u00dfe"), in.getHeader().toString());
		assertEquals("Gr\u00fc\u00dfe aus K\u00f6ln", in.getPlainText().trim());
		// The last attachment read is the binary part; its getPath names the file the decoded
		// bytes were written to.
		com.hp.ifc.types.AppAttachment file = (com.hp.ifc.types.AppAttachment) in.getAttachments().lastElement();
		assertEquals("a.bin", file.getName());
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 0xFF }, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file.getPath())));
	}
}
