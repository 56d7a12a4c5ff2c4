package com.hp.ifc.net.tcp;

/**
 * What one AppTcpThread served in one period (AppResponseTimer takes and
 * renews it every minute): the requests and the time they took, and the
 * load of the thread, the share of the period it was serving.
 */
public class AppItpTransaction
{
    private final long start;
    private long end = 0;
    private long busy = 0;
    private AppRequestLog log = new AppRequestLog();
    private double load = -1; // the load of a consolidated transaction

    AppItpTransaction()
    {
        start = System.currentTimeMillis();
    }

    /**
     * Records a request served by the thread, started at the given time and
     * ending now.
     */
    public synchronized void addRequest(String className, String methodName, Object[] args, long started)
    {
        long now = System.currentTimeMillis();
        log.addRequest(className, methodName, args, now - started);
        busy += now - Math.max(started, start);
    }

    /**
     * Ends the period.
     */
    public synchronized void endTransaction()
    {
        if (end == 0)
            end = System.currentTimeMillis();
    }

    public AppRequestLog getRequestLog()
    {
        return log;
    }

    /**
     * Returns the share of the period (up to now if it did not end) the
     * thread was serving requests, from 0 to 1; of a consolidated
     * transaction the average of its threads.
     */
    public synchronized double getAverageLoad()
    {
        if (load >= 0)
            return load;
        long elapsed = (end == 0 ? System.currentTimeMillis() : end) - start;
        return elapsed <= 0 ? 0 : Math.min(1.0, (double) busy / elapsed);
    }

    /**
     * Returns one transaction holding the requests of all transactions, with
     * their average load.
     */
    public static AppItpTransaction consolidate(AppItpTransaction[] transactions)
    {
        AppRequestLog[] logs = new AppRequestLog[transactions.length];
        double total = 0;
        for (int i = 0; i < transactions.length; i++)
        {
            logs[i] = transactions[i].getRequestLog();
            total += transactions[i].getAverageLoad();
        }
        AppItpTransaction result = new AppItpTransaction();
        result.log = AppRequestLog.consolidate(logs);
        result.load = transactions.length == 0 ? 0 : total / transactions.length;
        result.endTransaction();
        return result;
    }
}
