package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

/**
 * Rule action "Run command line". The command line is the application
 * followed by the parameters; a parameter is its text followed by the
 * value of its attribute in the entity of the rule.
 */
public final class AppExecuteCmdLine
{
    /** Encloses a value in a command line (keep): parse keeps it as it is, blanks and quotes included. */
    private static final char VALUE = '\u0001';

    private AppExecuteCmdLine()
    {
    }

    /**
     * Adds the attributes of the parameters to the selection of the rule.
     */
    public static AppAttributeSelection getAttributeSelection(AppAttributeSelection sel, AppRuleCmdExecInfo action)
    {
        addAttributes(sel, action.getCmdLineParameters());
        return sel;
    }

    /**
     * Returns the application and the parameters filled in from the entity.
     */
    public static String getCommandLine(IAppEntity entity, AppRuleCmdExecInfo action)
    {
        String application = getCommandApplication(entity, action);
        String parameters = getCommandParameters(entity, action);
        return (parameters.length() == 0) ? application : application + " " + parameters; //$NON-NLS-1$
    }

    /**
     * Returns the application to run.
     */
    public static String getCommandApplication(IAppEntity entity, AppRuleCmdExecInfo action)
    {
        return (action.getApplication() == null) ? "" : action.getApplication().trim(); //$NON-NLS-1$
    }

    /**
     * Returns the parameters filled in from the entity.
     */
    public static String getCommandParameters(IAppEntity entity, AppRuleCmdExecInfo action)
    {
        return fill(entity, null, action.getCmdLineParameters(), true).trim();
    }

    /**
     * Splits a command line into the program and its arguments: at blanks
     * outside double quotes, without the quotes. A value of the entity, or
     * another part kept, keeps its blanks and quotes.
     *
     * @return null for an empty command line
     */
    public static String[] parse(String commandLine)
    {
        if (commandLine == null)
            return null;
        Vector parts = new Vector();
        StringBuffer part = null;
        boolean quoted = false;
        boolean value = false;
        for (int i = 0; i < commandLine.length(); i++)
        {
            char c = commandLine.charAt(i);
            if (c == VALUE)
                value = !value;
            else if (c == '"' && !value)
            {
                quoted = !quoted;
                if (part == null)
                    part = new StringBuffer();
            }
            else if (Character.isWhitespace(c) && !quoted && !value)
            {
                if (part != null)
                    parts.addElement(part.toString());
                part = null;
            }
            else
            {
                if (part == null)
                    part = new StringBuffer();
                part.append(c);
            }
        }
        if (part != null)
            parts.addElement(part.toString());
        if (parts.size() == 0)
            return null;
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Returns the text as a part of a command line that parse keeps as it is.
     */
    public static String keep(String text)
    {
        return VALUE + text + VALUE;
    }

    /**
     * Adds the attribute paths of the parameters to the selection.
     */
    static void addAttributes(AppAttributeSelection sel, AppRuleParameterInfo[] params)
    {
        if (params == null)
            return;
        for (int i = 0; i < params.length; i++)
        {
            AppOID[] path = params[i].getAttribute();
            if (path != null && path.length > 0)
                sel.putValueIfNotExists(path);
        }
    }

    /**
     * Returns the texts of the parameters, each followed by the value of its
     * attribute in the entity as the user sees it.
     *
     * @param session the session that formats the values, null for the
     *                session of the entity
     * @param command whether the text is a command line, whose values parse keeps whole
     */
    static String fill(IAppEntity entity, AppSession session, AppRuleParameterInfo[] params, boolean command)
    {
        StringBuffer text = new StringBuffer();
        if (params == null)
            return ""; //$NON-NLS-1$
        for (int i = 0; i < params.length; i++)
        {
            if (params[i].getPreText() != null)
                text.append(params[i].getPreText());
            AppOID[] path = params[i].getAttribute();
            if (path != null && path.length > 0 && entity != null)
            {
                Object value = entity.getValue(path);
                if (value != null)
                {
                    String shown = AppObjectModel.getAttributeInfo(path[path.length - 1]).valueToString(
                        (session != null) ? session : entity.getSession(), value);
                    if (shown != null)
                        text.append(command ? keep(shown) : shown);
                }
            }
        }
        return text.toString();
    }
}
