/*
 * Points the application's settings at a user settings file under the user's home directory.
 */
package com.hp.ifc.util;

import com.hp.ifc.io.AppFile;
import com.hp.ifc.rep.AppSettings;

import java.io.File;

public class AppPureJavaClient extends AppSettings
{
    private static final String fs = AppFile.separator;
    
    // user settings are located in APPLICATION_DATA/Hewlett-Packard/OpenView/Service Desk/Client 2008
    private static final String APPL_PATH_ROOT = fs + "Application Data" + fs + "Hewlett-Packard" + fs + "OpenView" + fs + "Service Desk" + fs + "Client 2008";
    private static final String USER_SETTINGS_FILENAME = "user_settings.xml";
    
    public static final String REVISION = "$Revision: 2 $";
    
    public static void initialize()
    {
        try
        {
        	// With no home property the path becomes ./data/user_settings.xml. Otherwise it is
        	// home + APPL_PATH_ROOT + /data/user_settings.xml, using AppFile's separator.
        	String appData = System.getProperty("user.home");
        	if (appData == null)
        		appData = ".";
        	else
        		appData += APPL_PATH_ROOT;

        	File dataFolder = new File(appData, "data");
        	File stateFile = new File(dataFolder, USER_SETTINGS_FILENAME);

            AppSettings.setUserSettingsFile(stateFile.getPath());
        }
        catch (Throwable t)
        {
            // Any failure is logged rather than thrown, so the settings file stays at its earlier
            // value.
            AppLog.log(t);
        }
    }
}
