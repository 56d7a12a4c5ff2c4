/*
 * Counts response times in buckets ten units wide, keeping one Counter per bucket index in a
 * Hashtable. addResponse feeds in single times, merge and consolidate add whole distributions
 * bucket by bucket, and getDistribution and toString expose the counts.
 */
package com.hp.ifc.net.tcp;

import java.util.Enumeration;
import java.util.Hashtable;

public class AppResponse
{
    private Thread thread;
    private ResponseDistribution responseDistribution;

    public static final String REVISION = "$Revision: $";
    
    AppResponse(AppTcpThread thread)
    {
        this.thread = thread;
        responseDistribution = new ResponseDistribution();
    }

    /**
     * Renders each bucket as {index,count} in Hashtable order, followed by an arrow and the total
     * count.
     */
    public String toString()
    {
        String tmp = "(";
       
        Enumeration en = responseDistribution.getDistribution().keys();
        while (en.hasMoreElements())
        {
            Long T = (Long)en.nextElement();
            int C = ((Counter)responseDistribution.getDistribution().get(T)).getValue();
            tmp += "{" + T + "," + C;
            tmp += "}";
        }
        tmp += ")";
        tmp += " -> " + getTotalSize();
        return tmp;
    }

    public void addResponse(long time)
    {
        // Integer division: times 31 and 37 both land in bucket 3, so that bucket's count becomes
        // 2.
        long index = time/10L;
        responseDistribution.addElement(index,1);
    }

    /**
     * The hashtable is indexed on the response time (in buckets of 10) and the value 
     * stores the number of similar response times
     */
    public Hashtable getDistribution()
    {
        Hashtable tmp = responseDistribution.getDistribution();
        // Builds a separate table holding Integer copies of the counts, so callers cannot change
        // the live Counter objects.
        Hashtable dis = new Hashtable(tmp.size());
        Enumeration e = tmp.keys();
        while (e.hasMoreElements())
        {
            Long T = (Long)e.nextElement();
            int C = ((Counter)tmp.get(T)).getValue();
            dis.put(T, new Integer(C));
        }
        return dis;
    }

    public int getTotalSize()
    {
        return responseDistribution.getTotalSize();
    }

    /**
     * Starts from an empty distribution and adds the buckets of every input; the inputs are only
     * read.
     */
    public static AppResponse consolidate(AppResponse[] responses)
    {
        AppResponse response = new AppResponse(null);
        for (int i=0; i<responses.length; i++)
        {
            response.responseDistribution.addDistribution(responses[i].responseDistribution);
        }
        return response;
    }

    public void merge(AppResponse response)
    {
        responseDistribution.addDistribution(response.responseDistribution);
    }

    private class Counter { int value = 0;
        public Counter(int value) { this.value = value; }
        public void increase() { value++; }
        public void increase(int inc) { value += inc; }
        public int getValue() { return value; }
    }

    /**
     * Maps each Long bucket index to a mutable Counter, so repeated additions update the count in
     * place without putting it again.
     */
    private class ResponseDistribution
    {
        private Hashtable distribution = new Hashtable();
        /**
         * Adds rep to the bucket's count, or creates the bucket at rep when it is absent. The
         * argument is already a bucket index, not a raw time.
         */
        public void addElement(long time, int rep)
        {
            Long index = new Long(time);
            if (distribution.containsKey(index))
            {
                Counter C = (Counter)distribution.get(index);
                C.increase(rep);
            }
            else
            {
                Counter C = new Counter(rep);
                distribution.put(index,C);
            }
        }

        public int getTotalSize()
        {
            int size = 0;
            Enumeration e = distribution.elements();
            while (e.hasMoreElements())
            {
                size += ((Counter)e.nextElement()).getValue();
            }
            return size;
        }

        /**
         * Adds each bucket count of dis into the matching bucket here; for example, 2 and 3 hits
         * in bucket 4 give 5.
         */
        public void addDistribution(ResponseDistribution dis)
        {
            Enumeration K = dis.distribution.keys();
            while (K.hasMoreElements())
            {
                Long index = (Long)K.nextElement();
                int    rep = ((Counter)dis.distribution.get(index)).getValue();
                addElement(index.longValue(),rep);
            }
        }

        public Hashtable getDistribution() { return distribution; }
    }
}
