package com.hp.ifc.net.tcp;

/**
 * The requests served in one period of an AppItpTransaction, kept per
 * class and method (AppRequestPool).
 */
public class AppRequestLog
{
    private AppRequestPool pool = new AppRequestPool();

    AppRequestLog()
    {
    }

    /**
     * Records a request that took the given time (milliseconds).
     */
    void addRequest(String className, String methodName, Object[] args, long time)
    {
        AppRequestLogEntry entry = new AppRequestLogEntry(className, methodName, args);
        entry.setRequestTime(time);
        pool.addRequest(entry);
    }

    /**
     * Returns the metrics of the requests, one per class and method.
     */
    public AppRequestMetric[] getRequests()
    {
        return pool.getRequestMetrics();
    }

    /**
     * Returns one log holding the requests of all logs.
     */
    static AppRequestLog consolidate(AppRequestLog[] logs)
    {
        AppRequestPool[] pools = new AppRequestPool[logs.length];
        for (int i = 0; i < logs.length; i++)
            pools[i] = logs[i].pool;
        AppRequestLog log = new AppRequestLog();
        log.pool = AppRequestPool.consolidate(pools);
        return log;
    }
}
