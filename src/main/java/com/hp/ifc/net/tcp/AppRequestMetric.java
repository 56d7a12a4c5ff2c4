/*
 * Aggregates all logged requests for one class and method into a count, a total time, a maximum
 * time and a time distribution in buckets. update folds in a single entry and merge folds in
 * another metric for the same method. The arguments and query times of the slowest request seen
 * are kept for reporting.
 */
package com.hp.ifc.net.tcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AppRequestMetric
{
    private String className;
    private String methodName;
    private int size;
    private long maxRequestTime = 0L;
    private long totalRequestTime = 0L;
    private Object[]      args;
    private Vector        maxQueryTimes;
    private AppResponse response;

    public static final String REVISION = "$Revision: $";
    
    public AppRequestMetric(String className, String methodName)
    {
        this.className = className;
        this.methodName= methodName;
        this.maxQueryTimes = new Vector();
        this.response = new AppResponse(null);
    }

    public int getSize()
    {
        return size;
    }

    public String getClassName()
    {
        return className;
    }

    public String getMethodName()
    {
        return methodName;
    }

    /**
     * Example: entries with times 40 and then 70 give size 2, total 110 and max 70, with the
     * second entry's arguments kept. On a tie the earlier entry's details stay, because the test
     * is strictly greater.
     */
    protected void update(AppRequestLogEntry logEntry)
    {
        if (logEntry.getRequestTime() > maxRequestTime)
        {
            maxRequestTime = logEntry.getRequestTime();
            args = logEntry.getArguments();
            maxQueryTimes = logEntry.getQueryTimes();
        }
        size++;
        long time = logEntry.getRequestTime();
        totalRequestTime += time;
        response.addResponse(time);
    }

    /**
     * Reads the other metric without changing it: its counts and totals are added here, and its
     * distribution buckets are added into this one.
     */
    protected void merge(AppRequestMetric metric)
    {
        size            += metric.size;
        totalRequestTime+= metric.totalRequestTime;
        if (metric.maxRequestTime > maxRequestTime)
        {
            maxRequestTime = metric.maxRequestTime;
            args           = metric.args;
            maxQueryTimes  = metric.maxQueryTimes;
        }
        response.merge(metric.response);
    }

    /**
     * With size zero this divides 0.0 by 0.0 and returns NaN.
     */
    public double getAverageResponseTime()
    {
        return ((double)totalRequestTime)/((double)size);
    }

    public long getMaxResponseTime()
    {
        return maxRequestTime;
    }

    public Hashtable getDistribution()
    {
        return response.getDistribution();
    }

    public Vector getMaxQueryTimes()
    {
        return maxQueryTimes;
    }

    public String toString()
    {
        String tmp = "";
        // Prints the count and class.method, then the max time with its query times, then the
        // average and the distribution.
        tmp += size + "*" + className + "." + methodName;
        tmp += " {" + maxRequestTime;
        if (maxQueryTimes.size() > 0)
            tmp += " : ";
        Enumeration e = maxQueryTimes.elements();
        while (e.hasMoreElements())
        {
            Long q = (Long)e.nextElement();
            tmp += q.longValue() + " ";
        }
        tmp += "} ";
        tmp += getAverageResponseTime();
        tmp += "\n\t" + response.toString();
        return tmp;
    }
}
