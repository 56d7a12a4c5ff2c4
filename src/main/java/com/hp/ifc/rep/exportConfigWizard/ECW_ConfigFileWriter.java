/*
 * Builds a folder path under the user folder, creates any missing directories, then writes one ini
 * file. Each section name becomes a bracketed header, followed by that section's entries from the
 * mediator, one per line, and a blank line. writeSectionsInfo opens, fills and closes the stream
 * in one call, and writeOutput relies on it being open.
 */
package com.hp.ifc.rep.exportConfigWizard;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.util.AppLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Writes the export configuration sections to an ini file.
 *
 */
public final class ECW_ConfigFileWriter{
	/**
	 * Open only while writeSectionsInfo runs and closed in its finally block.
	 */
	private DataOutputStream configFile = null;
	private ECW_ConfigFileMediator configFileMediator = null;
	private String configFileName;
	private static final String fileSeparator =  System.getProperty("file.separator");

	/**
	 * Constructor for the ECW_ConfigFileWriter object
	 * 
	 * @param configFileMediator A ECW_ConfigFileMediator objet
	 */
	public ECW_ConfigFileWriter(ECW_ConfigFileMediator configFileMediator){
		this.configFileMediator = configFileMediator;
	}
	/**
	 * Writes the configuration file with one block per section.
	 *
	 * @param sectionsName The Sections Names
	 */
	protected void writeSectionsInfo(String[] sectionsName) {
		String configFileDestination = AppSystem.getUserFolder() + "data"
				+ fileSeparator + "configWizard"+fileSeparator;
		File f = new File(configFileDestination);
		//check for missing folders
		if (!f.exists()) {
			f.mkdirs();
		}
		// The file name is fixed and FileOutputStream truncates an existing file, so each call
		// replaces the previous output.
		configFileName = configFileDestination + "ECW_file"
				+ ".ini";
		try {
			configFile = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(configFileName)));
			
			for (int i = 0; i < sectionsName.length; i++) {
				// Example: a section "General" with entries a=1 and b=2 yields "[General]", "a=1",
				// "b=2" and then an empty line.
				writeOutput("["+sectionsName[i]+"]" + '\n');
				Enumeration enumeration = configFileMediator.getSectionEntries(sectionsName[i]).elements();
				while(enumeration.hasMoreElements()){
					Object entry = enumeration.nextElement();
					System.out.println(entry);
					writeOutput(entry + "" + '\n');
				}
				writeOutput("" + '\n');	
			}
		} catch (FileNotFoundException e) {
			AppLog.error("ECW_ConfigFileWriter::writeSection. FileNotFoundException --> " + e.getMessage());
		} catch (IOException e) {
			
			AppLog.error("ECW_ConfigFileWriter::writeSection. IOException --> " + e.getMessage());
			
		}finally{
			// Runs after success or a logged error, so the stream is closed either way; closing
			// also flushes any buffered bytes.
			try {
				if (configFile != null) {
					configFile.close();
				}
			} catch (IOException e) {
				AppLog.error("ECW_ConfigFileWriter::writeSection. IOException --> " + e.getMessage());
			}
		}

	}
	
	
	/**
	 * Writes the String into the configFile.
	 * 
	 * @param msg to write out
	 */
	private void writeOutput(String msg)
    {
        // A write failure is logged and not rethrown, so the caller goes on with the next line.
        try
        {
            // writeBytes keeps only the low byte of each char, so characters above that range are
            // not stored as written.
            configFile.writeBytes(msg);
            configFile.flush();
        }
        catch(IOException e)
        {
        	AppLog.error("AppOVIS_SDIntegration::writeOutput --> " + e.getMessage());
        }
    }
}
