package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Rule action "External data update": runs the data exchange task of the
 * action, a program, with the parameters filled in from the entity (as for
 * the command line), and waits for it. The task stores its changes itself.
 */
public final class AppExecuteExternalDataUpdate
{
    private static final String _context = "RuleManager:ExternalUpdate"; //$NON-NLS-1$
    private static final String _contextError = "RuleManager Error:ExternalUpdate"; //$NON-NLS-1$

    private AppExecuteExternalDataUpdate()
    {
    }

    /**
     * Adds the attributes of the parameters to the selection of the rule.
     */
    public static AppAttributeSelection getAttributeSelection(AppAttributeSelection sel, AppRuleExternalUpdateInfo action, AppOID entity)
    {
        AppExecuteCmdLine.addAttributes(sel, action.getParameters());
        return sel;
    }

    /**
     * Runs the task for the entity. A task that cannot be started or ends
     * with a non-zero exit code is logged with the rule.
     *
     * @param logging  log the command and the output of the task
     * @param ruleId   the id of the rule
     * @param rulename the name of the rule
     * @param session  the session whose locale formats the values
     * @param entity   the entity of the rule
     * @param editing  as for the data update; the task saves its changes itself
     */
    public static void execute(boolean logging, AppRuleExternalUpdateInfo action, long ruleId, String rulename, AppSession session,
        IAppEntity entity, boolean editing)
    {
        String commandLine = action.getTask() == null ? "" : action.getTask().trim(); //$NON-NLS-1$
        String parameters = AppExecuteCmdLine.fill(entity, session, action.getParameters(), true).trim();
        if (parameters.length() > 0)
            commandLine += " " + parameters; //$NON-NLS-1$
        String[] command = AppExecuteCmdLine.parse(commandLine);
        if (logging)
            AppLog.log(_context, "Rule: " + rulename + " (" + ruleId + "), command: " + AppUtilities.toString(command)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (command == null)
            return;
        try
        {
            Process task = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader output = new BufferedReader(new InputStreamReader(task.getInputStream()));
            for (String line = output.readLine(); line != null; line = output.readLine())
            {
                if (logging)
                    AppLog.log(_context, line);
            }
            int exitCode = task.waitFor();
            if (exitCode != 0)
                AppLog.log(_contextError, "Rule: " + rulename + ", " + action.toStringEx() + ": " + AppUtilities.toString(command) + " ended with " + exitCode); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        catch (Exception e)
        {
            AppLog.log(_contextError, "Rule: " + rulename + ", " + action.toStringEx() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }
}
