package com.hp.ifc.ev.rules;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/* A rule's command line splits at blanks outside double quotes; quotes keep blanks and empty arguments */
class AppExecuteCmdLineTest {

	@Test
	void quotedPartsStayWhole() {
		// Two blanks in a row make no empty argument; only the quoted "" gives one.
		assertArrayEquals(new String[] {"/opt/sd tools/notify", "--id=42", "Printer down", ""},
			AppExecuteCmdLine.parse("\"/opt/sd tools/notify\"  --id=42 \"Printer down\" \"\""));
		assertArrayEquals(new String[] {"--name=John Smith"}, AppExecuteCmdLine.parse("--name=\"John Smith\""));
		// A line of blanks alone gives null, not an empty array.
		assertNull(AppExecuteCmdLine.parse("   "));
	}
}
