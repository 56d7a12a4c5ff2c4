/*
 * Records one application request: the class and method called, its arguments, the request's time
 * and the times of the queries it made. Code in the same package sets the request time and appends
 * query times, and AppRequestPool.addRequest then reads the entry to update the metrics for that
 * method.
 */
package com.hp.ifc.net.tcp;

import java.util.Enumeration;
import java.util.Vector;

public class AppRequestLogEntry 
{
    private String className;
    private String methodName;
    private Object[]      args;
    private Vector        queryTimes;
    /**
     * Stays null until setRequestTime is called, and AppRequestMetric.update unboxes it, so an
     * entry must have its time set before it is added to a pool.
     */
    private Long          requestTime;

    public static final String REVISION = "$Revision: $";
    
    public AppRequestLogEntry(String className, String methodName, Object[] args)
    {
        this.className  = className;
        this.methodName = methodName;
        this.args       = args;
        queryTimes = new Vector();
    }

    /**
     * Copies only the class, method and arguments from the other entry; queryTimes and requestTime
     * keep their own values.
     */
    protected void overrideValues(AppRequestLogEntry entry)
    {
        className  = entry.className;
        methodName = entry.methodName;
        args       = entry.args;
    }

    public String toString()
    {
        String tmp = className + "." + methodName;
        tmp += " {" + requestTime;
        if (queryTimes.size() > 0)
            tmp += " : ";
        Enumeration e = queryTimes.elements();
        while (e.hasMoreElements())
        {
            Long q = (Long)e.nextElement();
            tmp += q.longValue() + " ";
        }
        tmp += "}";
        return tmp;
    }

    protected void addQueryTime(long queryTime)
    {
        queryTimes.addElement(new Long(queryTime));
    }

    protected void setRequestTime(long requestTime)
    {
        this.requestTime = new Long(requestTime);
    }

    public String getClassName()
    {
        return className;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public Object[] getArguments()
    {
        return args;
    }

    public Vector getQueryTimes()
    {
        return queryTimes;
    }

    public Long getRequestTime()
    {
        return requestTime;
    }
}
