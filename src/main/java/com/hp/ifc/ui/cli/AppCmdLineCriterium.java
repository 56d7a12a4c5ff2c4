package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;

/**
 * One criterium of a command line: the path of attributes (e.g.
 * caller.name) and the value. A fill-only criterium (written with a leading
 * '+') fills a new item but is not used to look for one.
 */
public class AppCmdLineCriterium 
{
    private AppOID[] oids;
    private String value;
    private boolean fillOnly;

    public AppCmdLineCriterium(AppOID[] oids, String value, boolean fillOnly) 
    {
        this.oids = oids;
        this.value = value;
        this.fillOnly = fillOnly;
    }

    /**
     * @return the first attribute of the path
     */
    public AppOID getMainOid() 
    {
        return oids[0];
    }

    public AppOID getOid(int index) 
    {
        return oids[index];
    }

    public AppOID[] getOids() 
    {
        return oids;
    }

    public String getValue() 
    {
        return value;
    }

    public boolean isFillOnly() 
    {
        return fillOnly;
    }

    /**
     * @return true if the first attribute is an aggregation (dependent items)
     */
    public boolean isAggregation() 
    {
        return AppObjectModel.getAttributeInfo(oids[0]).isDependent();
    }

    /**
     * @return true if the first attribute is a set of items
     */
    public boolean isEntitySet() 
    {
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(oids[0]);
        return ai.getSystemType() == 372965378L;
    }
}
