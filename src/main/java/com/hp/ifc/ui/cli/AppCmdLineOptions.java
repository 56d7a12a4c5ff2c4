package com.hp.ifc.ui.cli;

/**
 * The options of a command line that opens a form: -ListAlways shows the
 * list of the matching items even when there is at most one, -ForceNew
 * opens a new item filled with the criteria without looking for a match.
 */
public class AppCmdLineOptions 
{
    private boolean listAlways = false;
    private boolean forceNew = false;

    public AppCmdLineOptions(String[] options) 
    {
        for (int x=0; x<options.length; x++) {
            String option = options[x].substring(1);
            if (option.equalsIgnoreCase("ListAlways")) //$NON-NLS-1$
                listAlways = true;
            else if (option.equalsIgnoreCase("ForceNew")) //$NON-NLS-1$
                forceNew = true;
        }
    }

    public boolean getListAlways() 
    {
        return listAlways;
    }

    public boolean getForceNew() 
    {
        return forceNew;
    }
}
