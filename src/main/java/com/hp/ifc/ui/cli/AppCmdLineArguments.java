/*
 * Splits a command line, given as one string or as an array, into options (arguments starting with
 * '-') and criteria, and takes the first criterion as the form name. Each constructor feeds its
 * parts to the parsers in order, so an explicit form name is stored as the first criterion, and
 * setFormNameFromFirstCriterium then moves it out of the criteria list. If that name is empty or
 * starts with '-', it does not become a criterion, and the first criterion from the command line
 * becomes the form name instead.
 */
package com.hp.ifc.ui.cli;

import java.util.StringTokenizer;
import java.util.Vector;

public class AppCmdLineArguments 
{
    private String fName="";
    private Vector options=new Vector();
    private Vector criteria=new Vector();

    public AppCmdLineArguments(String cmdLine) 
    {
        parseArguments(cmdLine);
        setFormNameFromFirstCriterium();	
    }

    public AppCmdLineArguments(String[] cmdList) 
    {
        parseArguments(cmdList);
        setFormNameFromFirstCriterium();
    }

    /**
     * Example: ("Person", "-v name=x") yields form name "Person", options ["-v"] and criteria
     * ["name=x"].
     */
    public AppCmdLineArguments(String formName, String cmdLine) {
        parseArgument(formName);
        parseArguments(cmdLine);
        setFormNameFromFirstCriterium();
    }

    public AppCmdLineArguments(String formName, String[] cmdList) {
        parseArgument(formName);
        parseArguments(cmdList);
        setFormNameFromFirstCriterium();
    }

    public AppCmdLineArguments(String formName, String optionLine, String arguments) 
    {
        parseArgument(formName);
        parseArguments(optionLine);
        parseArguments(arguments);
        setFormNameFromFirstCriterium();
    }

    public AppCmdLineArguments(String formName, String[] optionList, String[] argumentList) 
    {
        parseArgument(formName);
        parseArguments(optionList);
        parseArguments(argumentList);
        setFormNameFromFirstCriterium();
    }

    private void parseArguments(String cmdLine) {
        // Delimiters are returned as tokens so the quote character can be detected; whitespace
        // tokens are then skipped.
        StringTokenizer t = new StringTokenizer(cmdLine, " \t\n\r\"", true);
        while (t.hasMoreTokens()) {
            String argument = t.nextToken(" \t\n\r\"");
            switch (argument.charAt(0)) {
                case ' ':
                case '\t':
                case '\n':
                case '\r':
                    // Skip white space.
                    continue;
                // Inside quotes only '"' is a delimiter, so spaces stay part of the argument; the
                // whitespace delimiters are restored at the next loop pass. A quote with no
                // closing quote takes the rest of the line.
                case '"':
                    // Start of a quoted string
                    int continueSeeking = 1;
                    StringBuffer sb = new StringBuffer();
                    while (t.hasMoreTokens() && (continueSeeking != 0)) {
                        String q = t.nextToken("\"");
                        if (!q.endsWith("\\")) {
                            // found end of quoted text 
                            if (t.hasMoreTokens()) {
                                continueSeeking = 0;
                                t.nextToken(); // skip the end quote
                            }
                        }
                        sb.append(q);
                    }
                    argument = sb.toString();
            }
            // Quoted text goes through the same rule, so a quoted value starting with '-' still
            // becomes an option.
            parseArgument(argument);
        }
    }

    private void parseArguments(String[] cmdList) 
    {
        for (int x=0; x<cmdList.length; x++) {
            parseArgument(cmdList[x]);
        }
    }

    /**
     * Store the command line argument either as an option
     * (starting with '-') or as a criterium.
     *
     * The first given criterium is taken as the form name by
     * <code>setFormNameFromFirstCriterium()</code>.
     */
    private void parseArgument(String sArg)  
    {
        // Empty strings, such as an empty form name, are dropped and can never become the form
        // name.
        if (sArg.length()==0)
            return;
			
        if (sArg.charAt(0)=='-')
                options.addElement(sArg);
        else
                criteria.addElement(sArg);
    }

    private void setFormNameFromFirstCriterium() 
    {
        if (criteria.size()>0) {
            this.fName=(String)criteria.elementAt(0);
            criteria.removeElementAt(0);
        }
    }
	
    private void setFormName(String fName) 
    {
        this.fName=fName;
    }
	
    public String getFormName() 
    {
        return this.fName;
    }
	
    public String[] getOptions() {
        String[] result=new String[options.size()];
        options.copyInto(result);
        return result;
    }

    public String[] getCriteria() 
    {
        String[] result=new String[criteria.size()];
        criteria.copyInto(result);
        return result;
    }
}
