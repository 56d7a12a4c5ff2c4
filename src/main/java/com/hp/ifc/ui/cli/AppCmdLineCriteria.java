package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;

import java.util.Vector;

/**
 * The criteria of a command line that opens a form, each written as
 * path=value, where path names attributes of the form's entity separated by
 * dots (e.g. "caller.name=Smith"). They select the matching items (getWhere)
 * and fill a new item. A criterium written with a leading '+' only fills a
 * new item (getAdvFillCriteria) and is not used to select.
 */
public class AppCmdLineCriteria 
{
    private AppEntityInfo ei;
    private Vector criteria = new Vector();

    /**
     * @param ei the entity the attribute paths start from
     * @param args the criteria path=value
     */
    public AppCmdLineCriteria(AppEntityInfo ei, String[] args) 
    {
        this.ei = ei;
        for (int x=0; x<args.length; x++) {
            String arg = args[x];
            boolean fillOnly = arg.startsWith("+"); //$NON-NLS-1$
            if (fillOnly)
                arg = arg.substring(1);
            int eq = arg.indexOf('=');
            String path = (eq < 0) ? arg : arg.substring(0, eq);
            AppOID[] oids = ei.getAttribute(path.trim(), "."); //$NON-NLS-1$
            if (oids == null)
                throw new AppException(ei.getText() + ": " + path); //$NON-NLS-1$
            criteria.addElement(new AppCmdLineCriterium(oids, (eq < 0) ? "" : arg.substring(eq + 1), fillOnly)); //$NON-NLS-1$
        }
    }

    private AppCmdLineCriteria(AppEntityInfo ei, Vector criteria) 
    {
        this.ei = ei;
        this.criteria = criteria;
    }

    public int getLength() 
    {
        return criteria.size();
    }

    public AppCmdLineCriterium[] getCriteriumList() 
    {
        AppCmdLineCriterium[] result = new AppCmdLineCriterium[criteria.size()];
        criteria.copyInto(result);
        return result;
    }

    /**
     * @return the criteria that select the items: all but the fill-only ones
     */
    public AppWhere getWhere() 
    {
        AppWhere where = new AppWhere();
        for (int x=0; x<criteria.size(); x++) {
            AppCmdLineCriterium crit = (AppCmdLineCriterium) criteria.elementAt(x);
            if (!crit.isFillOnly())
                where.putValue(1, new AppCriterium(crit.getOids(), crit.getValue()));
        }
        return where;
    }

    /**
     * @return the criteria that fill a new item: all of them, those through a
     *         reference attribute first
     */
    public AppCmdLineCriteria getFillCriteria() 
    {
        Vector result = new Vector();
        int references = 0;
        for (int x=0; x<criteria.size(); x++) {
            AppCmdLineCriterium crit = (AppCmdLineCriterium) criteria.elementAt(x);
            if (crit.getOids().length > 1)
                result.insertElementAt(crit, references++);
            else
                result.addElement(crit);
        }
        return new AppCmdLineCriteria(ei, result);
    }

    /**
     * @return the criteria of the item the first criterium refers to: those
     *         through the same attribute, with the path from that item on
     */
    public AppCmdLineCriteria getChildCriteria() 
    {
        Vector result = new Vector();
        AppOID main = ((AppCmdLineCriterium) criteria.elementAt(0)).getMainOid();
        for (int x=0; x<criteria.size(); x++) {
            AppCmdLineCriterium crit = (AppCmdLineCriterium) criteria.elementAt(x);
            AppOID[] oids = crit.getOids();
            if (oids.length > 1 && main.equals(oids[0])) {
                AppOID[] rest = new AppOID[oids.length - 1];
                System.arraycopy(oids, 1, rest, 0, rest.length);
                result.addElement(new AppCmdLineCriterium(rest, crit.getValue(), crit.isFillOnly()));
            }
        }
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(main);
        return new AppCmdLineCriteria(ai.getEntityToInfo(), result);
    }

    /**
     * @return the fill-only criteria
     */
    public AppCmdLineCriteria getAdvFillCriteria() 
    {
        Vector result = new Vector();
        for (int x=0; x<criteria.size(); x++) {
            AppCmdLineCriterium crit = (AppCmdLineCriterium) criteria.elementAt(x);
            if (crit.isFillOnly())
                result.addElement(crit);
        }
        return new AppCmdLineCriteria(ei, result);
    }
}
