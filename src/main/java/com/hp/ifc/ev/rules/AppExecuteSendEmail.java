package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.rules.actions.AppRuleEmailInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import java.lang.reflect.InvocationTargetException;

/**
 * Rule action "Send e-mail": recipients, subject and body are built from
 * their parameters (text and attribute values of the entity, as for the
 * command line) and sent with the default mail account.
 */
public final class AppExecuteSendEmail
{
    private static final String _context = "RuleManager:Email"; //$NON-NLS-1$
    private static final String _contextError = "RuleManager Error:Email"; //$NON-NLS-1$

    private AppExecuteSendEmail()
    {
    }

    /**
     * Adds the attributes of the parameters to the selection of the rule.
     */
    public static AppAttributeSelection getAttributeSelection(AppAttributeSelection sel, AppRuleEmailInfo action)
    {
        AppExecuteCmdLine.addAttributes(sel, action.getToParams());
        AppExecuteCmdLine.addAttributes(sel, action.getSubjectParams());
        AppExecuteCmdLine.addAttributes(sel, action.getBodyParams());
        return sel;
    }

    /**
     * Sends the mail of the action for the entity; a failure is logged.
     */
    public static void execute(boolean logging, IAppEntity entity, AppRuleEmailInfo action, String rulename)
    {
        String to = AppExecuteCmdLine.fill(entity, null, action.getToParams(), false).trim();
        String subject = AppExecuteCmdLine.fill(entity, null, action.getSubjectParams(), false);
        String body = AppExecuteCmdLine.fill(entity, null, action.getBodyParams(), false);
        if (logging)
            AppLog.log(_context, "Rule: " + rulename + ", " + action.toStringEx() + ", to: " + to + ", subject: " + subject); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        try
        {
            send(entity, to, subject, body);
        }
        catch (Throwable t)
        {
            if (t instanceof InvocationTargetException)
                t = ((InvocationTargetException) t).getTargetException();
            AppLog.log(_contextError, "Rule: " + rulename + " " + action.toStringEx()); //$NON-NLS-1$ //$NON-NLS-2$
            AppLog.log(_contextError, t);
        }
    }

    /**
     * AppMailAccount.getDefaultMailAccount().setContext(entity, null)
     * .sendMail(to, subject, body, MAIL_PRIORITY_NORMAL), called by name:
     * AppMailAccount needs the mail and attachment classes, which the rules
     * do not need otherwise. The mail is recorded with the entity.
     */
    private static void send(IAppEntity entity, String to, String subject, String body) throws Exception
    {
        Class account = Class.forName("com.hp.ifc.rep.AppMailAccount"); //$NON-NLS-1$
        Object mail = account.getMethod("getDefaultMailAccount").invoke(null); //$NON-NLS-1$
        mail = account.getMethod("setContext", IAppEntity.class, AppOID.class).invoke(mail, entity, null); //$NON-NLS-1$
        account.getMethod("sendMail", String.class, String.class, String.class, int.class).invoke(mail, to, subject, body, Integer.valueOf(0)); //$NON-NLS-1$
    }
}
