/*
 * Writes a configuration template to a temporary file and has the wizard's writer copy the
 * sections Filter, Export and Log from it. The result is read from data/configWizard/ECW_file.ini
 * in the user folder.
 */
package com.hp.ifc.rep.exportConfigWizard;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.sys.AppSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/* The export configuration wizard writes the sections it is asked for, in that order, from the sections of a configuration file */
class ECW_ConfigFileWriterTest {

	@Test
	void theChosenSectionsAreWrittenInTheirOrder() throws Exception {
		// The result is read from the client's user folder, so the system is started as a client,
		// with a settings file in a new temporary directory, when it is not one already.
		if (!AppSystem.isClient())
			AppSystem.runAsClient(new String[] { "-settings=" + Files.createTempDirectory("user") + "/user_settings.xml" });
		Path template = Files.createTempFile("export", ".ini");
		Files.write(template, "; export of the service calls\n[Export]\nformat=xml\n\n[Filter]\nentity=563019801\nfolder=5302\n[Old]\nx=1\n".getBytes());
		new ECW_ConfigFileWriter(new ECW_ConfigFileMediator(template.toString())).writeSectionsInfo(new String[] { "Filter", "Export", "Log" });
		// The sections come in the order asked, each followed by a blank line. The leading comment
		// and the Old section are left out, and Log, which is not in the template, is written as
		// an empty section.
		assertEquals("[Filter]\nentity=563019801\nfolder=5302\n\n[Export]\nformat=xml\n\n[Log]\n\n",
				new String(Files.readAllBytes(Paths.get(AppSystem.getUserFolder(), "data", "configWizard", "ECW_file.ini"))));
	}
}
