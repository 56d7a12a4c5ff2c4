/*
 * Groups request log entries into one metric per key, where the key is the class name followed by
 * the method name, and merges several such pools into one. addRequest finds or creates the metric
 * for an entry and updates it. The other methods read or combine the table of metrics.
 */
package com.hp.ifc.net.tcp;

import java.util.Enumeration;
import java.util.Hashtable;

public class AppRequestPool
{
    private Hashtable requests = new Hashtable();

    public static final String REVISION = "$Revision: $";
    
    public int getNumberOfRequests()
    {
        int size = 0;
        Enumeration en = requests.elements();
        while (en.hasMoreElements())
        {
            AppRequestMetric metric = (AppRequestMetric)en.nextElement();
            // Adds each metric's own size, so the result can differ from the number of distinct
            // keys.
            size += metric.getSize();
        }
        return size;
    }
    
    public static AppRequestPool consolidate(AppRequestPool[] pools)
    {
        Hashtable reqs = new Hashtable();
        for (int i=0; i<pools.length; i++)
        {
            Hashtable maps = pools[i].requests;
            Enumeration K = maps.keys();
            while (K.hasMoreElements())
            {
                String key = (String)K.nextElement();
                AppRequestMetric metric = (AppRequestMetric)reqs.get(key);
                if (metric == null)
                {
                    AppRequestMetric requestMetric = (AppRequestMetric)maps.get(key);
                    // A fresh metric is put in the result, so the result does not hold the input
                    // pool's object.
                    metric = new AppRequestMetric(requestMetric.getClassName(), requestMetric.getMethodName());
                    metric.merge(requestMetric);
                    reqs.put(key, metric);
                }
                else
                {
                    AppRequestMetric requestMetric = (AppRequestMetric)maps.get(key);
                    metric.merge(requestMetric);
                }
            }
        }
        // An empty pools array gives an empty pool.
        AppRequestPool pool = new AppRequestPool();
        pool.requests = reqs;
        return pool;
    }

    public void addRequest(AppRequestLogEntry logEntry)
    {
        // There is no separator, so class "Ab" with method "c" and class "A" with method "bc" both
        // give "Abc" and share one metric.
        String key = logEntry.getClassName() + logEntry.getMethodName();
        AppRequestMetric metrics = (AppRequestMetric)requests.get(key);
        if (metrics == null)
        {
            metrics = new AppRequestMetric(logEntry.getClassName(),logEntry.getMethodName());
            requests.put(key, metrics);
        }
        metrics.update(logEntry);
    }

    public AppRequestMetric[] getRequestMetrics()
    {
        //use enumeration
        AppRequestMetric[] metrics = new AppRequestMetric[requests.size()];
        // Slots are filled in Hashtable enumeration order, which the table does not define.
        int count = 0;
        Enumeration values = requests.elements();
        while (values.hasMoreElements())
        {
            AppRequestMetric metric = (AppRequestMetric)values.nextElement();
            metrics[count++] = metric;
        }
        return metrics;
    }

}
