package com.hp.ifc.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AppServerMetrics
{
    /**
     * Central method to print to system.out. Put it as a synchronized method
     * in order to synchronize all access to system.out
     */
    private static synchronized void println(String s)
    {
        System.out.println(s);
    }
    private static void showUsage()
    {
        System.out.println("Usage : AppServerMetrics <server> [localport] [serverport]");
        System.exit(1);
    }
    public static void main(String[] args)
    {
        // args are a required host, an optional listen port (default 60999) and an optional server
        // port (default 6001). A non-numeric port prints usage and exits with status 1.
        if (args.length < 1 || args.length > 3)
            showUsage();
        String host = args[0];
        int localport = 60999;
        if (args.length > 1)
        {
            try
            {
                localport = (Integer.parseInt(args[1]));
            }
            catch (Exception e)
            {
                showUsage();
            }
        }
        int serverport = 6001;
        if (args.length > 2)
        {
            try
            {
                serverport = (Integer.parseInt(args[2]));
            }
            catch (Exception e)
            {
                showUsage();
            }
        }
        AppServerMetrics monitor = new AppServerMetrics();
        monitor.showStatistics(host, localport, serverport);
    }
    public void showStatistics(String host, int localport, int serverport)
    {
        int listenport;
        ServerSocket server = null;
        Vector streams = new Vector();
        boolean serverSocketCreated = false;
        int count = 0;
        listenport = localport;
        // The search goes downward, trying at most 100 ports. Example: 60999 down to 60900.
        while (serverSocketCreated == false && count < 100)
        {
            try
            {
                server = new ServerSocket(listenport);
                serverSocketCreated = true;
            }
            catch (IOException e2)
            {
                listenport--;
                count++;
            }
        }
        if (serverSocketCreated == false)
        {
            System.err.println("No free port found to listen to.");
            System.exit(1);
        }
        System.out.println("listener port = " + listenport);
        try
        {
            // The accept thread starts before the port is announced, so the server can connect
            // back at once.
            SocketAccept sa = new SocketAccept(server, streams);
            Thread t = new Thread(sa);
            t.start();
            //now send the listener port to the server
            Socket s = new Socket(host, serverport);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(listenport);
            out.flush();
            s.close();
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }
    /**
     * Helpfull class to sort objects instanciated as long's
     */
    public static class LongComparator implements IAppComparator
    {
        /**
         * Ascending order. Comparing instead of subtracting avoids truncating a long difference to
         * int.
         */
        public int compare(Object o1, Object o2)
        {
            long l1 = ((Long)o1).longValue();
            long l2 = ((Long)o2).longValue();
            if (l1 > l2)
                return 1;
            if (l2 > l1)
                return -1;
            return 0;
        }
    }
    /**
     * This class contains the metrics to a single server request (execute command).
     * A metric holds information for the times of a single request that occurs several
     * times.
     */
    public static class Metrics implements Serializable
    {
        /**
         * The size is used to identify the metrics. Several requests, occurring
         * at differnet moments can be grouped together by means of this size.
         */
        private int size;
        /**
         * The maximum and minimum time for this request group.
         */
        private long max, min;
        /**
         * The average time for this request group.
         */
        private double avg;
        /**
         * Class and method of the executed method.
         */
        private String className, methodName;
        /**
         * DBQuery metrics maximum response time 
         */
        private Vector maxQueryTimes;
        /**
         * The actual response times, as longs's are stored in a hashtable,
         * to keep the number of appearences of a time to a single item.
         */
        private Hashtable responseTimes = new Hashtable();
        /**
         * The field order here must match readObject exactly. Hashtable and Vector are read back
         * as objects, so their classes must be listed in ALLOWED_CLASSES.
         */
        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.writeUTF(className);
            out.writeUTF(methodName);
            out.writeObject(responseTimes);
            out.writeInt(size);
            out.writeLong(max);
            out.writeLong(min);
            out.writeDouble(avg);
            out.writeObject(maxQueryTimes);
        }
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            className = in.readUTF();
            methodName = in.readUTF();
            responseTimes = (Hashtable)in.readObject();
            size = in.readInt();
            max = in.readLong();
            min = in.readLong();
            avg = in.readDouble();
            maxQueryTimes = (Vector)in.readObject();
        }
        /**
         * Constructs a metric for a given metrics group.
         * @param _className the name of the class of last executed method.
         * @param _methodName the name of the last executed method.
         * @param _size the grouping identifier.
         * @param _max the max. response time of the group.
         * @param _min the min. response time of the group.
         * @param _avg the average response time of the group.
         * @param _responseTimes a Hashtable representation of {response time,number of same responses}
         * @param _maxQueryTimes the query times encountered in the Metric where the server encountered
         *         the maximum response time.
         */
        public Metrics(String _className, String _methodName, int _size, long _max, long _min, double _avg, Hashtable _responseTimes, Vector _maxQueryTimes)
        {
            className = _className;
            methodName = _methodName;
            size = _size;
            max = _max;
            min = _min;
            avg = _avg;
            responseTimes = _responseTimes;
            maxQueryTimes = _maxQueryTimes;
        }
        public Hashtable getResponseTimes()
        {
            return responseTimes;
        }
        public long getMax()
        {
            return max;
        }
        public long getMin()
        {
            return min;
        }
        public String toString()
        {
            String returnString = "", distributionString = "", responseString = "(";
            Long responseTimeKey, curKey;
            int numberOfSameResponses;
            returnString += size + "*" + className + "." + methodName;
            returnString += "\n\tMax = " + max + " ms";
            // maxQueryTimes must be non-null for toString.
            if (maxQueryTimes.size() > 0)
            {
                returnString += " (query times for max = ";
                Enumeration e = maxQueryTimes.elements();
                while (e.hasMoreElements())
                {
                    Long q = (Long)e.nextElement();
                    returnString += q.longValue() + " ";
                }
                returnString += ")";
            }
            // Rounds to one decimal. Example: 12.345 becomes round(123.45) = 123, then 12.3.
            returnString += "\n\tAverage = " + (Math.round(avg * 10)) / 10d;
            int numberOfResponses = 0;
            // Keys are Long response times in ms. Values are Integer counts of requests with that
            // time.
            Long[] times = new Long[responseTimes.size()];
            Enumeration e = responseTimes.keys();
            while (e.hasMoreElements())
            {
                responseTimeKey = (Long)e.nextElement();
                times[numberOfResponses++] = responseTimeKey;
                numberOfSameResponses = ((Integer)responseTimes.get(responseTimeKey)).intValue();
                responseString += "{" + responseTimeKey + "," + numberOfSameResponses + "}";
            }
            responseString += ")";
            //now sort the hashtable keyset
            distributionString = returnString + "\n\tDistribution = ";
            distributionString += "(";
            // Hashtable enumeration order is unspecified, so keys are sorted ascending. Example:
            // {5=2, 3=1} prints ({3,1}{5,2}).
            AppArrays.sort(times, new LongComparator());
            for (int i = 0; i < times.length; i++)
            {
                curKey = times[i];
                numberOfSameResponses = ((Integer)responseTimes.get(curKey)).intValue();
                distributionString += "{" + curKey.longValue() + "," + numberOfSameResponses + "}";
            }
            distributionString += ")";
            return distributionString;
        }
    }
    /**
     * A transaction class holds several request metrics within the same
     * transaction. A transaction is communicated in which several requests
     * are sent and retrieved at once.
     * The string representation contains all metrics in the transaction, separated
     * with enter's.
     */
    public static class Transaction implements Serializable
    {
        /**
         * the classes that may appear in a received transaction
         */
        private static final String[] ALLOWED_CLASSES = {
            Transaction.class.getName(), Metrics.class.getName(), "java.util.Vector",
            "java.util.Hashtable", "java.lang.Long", "java.lang.Integer", "java.lang.Number",
            "[Ljava.lang.Object;" };
        /**
         * the vector of requests
         */
        private Vector requests;
        /**
         * the average load
         */
        private double averageLoad;
        public Transaction(double _averageLoad)
        {
            averageLoad = _averageLoad;
            requests = new Vector();
        }
        public String toString()
        {
            String retval = "Average thread load = " + averageLoad + "\n";
            Enumeration e = requests.elements();
            while (e.hasMoreElements())
            {
                Metrics metrics = (Metrics)e.nextElement();
                retval += metrics.toString() + "\n";
            }
            return retval;
        }
        public void addMetrics(Metrics metrics)
        {
            requests.addElement(metrics);
        }
        public static Transaction readTransaction(Socket socket)
        {
            Transaction transaction = null;
            try
            {
                // A fresh ObjectInputStream expects a new stream header for each transaction. This
                // matches writeTransaction, which creates a new ObjectOutputStream each time.
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream())
                {
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        String name = desc.getName();
                        for (int i = 0; i < ALLOWED_CLASSES.length; i++)
                        {
                            if (ALLOWED_CLASSES[i].equals(name))
                                return super.resolveClass(desc);
                        }
                        throw new InvalidClassException(name, "class not allowed");
                    }
                };
                // On any failure, including a rejected class, null is returned.
                transaction = (Transaction)in.readObject();
            }
            catch (Exception e)
            {
            }
            return transaction;
        }
        public void writeTransaction(OutputStream os)
        {
            try
            {
                ObjectOutputStream out = new ObjectOutputStream(os);
                out.writeObject(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        /**
         * requests first, then averageLoad. readObject must read them in the same order.
         */
        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.writeObject(requests);
            out.writeDouble(averageLoad);
        }
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            requests = (Vector)in.readObject();
            averageLoad = in.readDouble();
        }
    }
    class SocketReader implements Runnable
    {
        Socket socket;
        DataInputStream in;
        public SocketReader(Socket _socket, DataInputStream _in)
        {
            in = _in;
            socket = _socket;
        }
        public void run()
        {
            String serverhost = "";
            int loadtime = 0;
            try
            {
                while (true)
                {
                    // Each report is a UTF host name, an int load time, then a serialized
                    // Transaction. This repeats until an error.
                    serverhost = in.readUTF();
                    loadtime = in.readInt();
                    String response = Transaction.readTransaction(socket).toString();
                    String date = (new Date()).toLocaleString();
                    println("\n" + serverhost + ":" + loadtime + ", " + date + "\n" + response);
                }
            }
            catch (Exception err)
            {
                // Any failure ends this reader with the upgrade message and closes the socket.
                // This includes end of stream, or a null transaction whose toString throws.
                try
                {
                    println("Server " + serverhost + " needs to upgrade");
                    socket.close();
                }
                catch (IOException err2)
                {
                }
            }
            return;
        }
    }
    class SocketAccept implements Runnable
    {
        ServerSocket ss;
        Vector vv;
        public SocketAccept(ServerSocket _ss, Vector _streams)
        {
            ss = _ss;
            vv = _streams;
        }
        public void run()
        {
            // Accepts forever, with one reader thread per connection. An accept error is printed
            // and the loop continues.
            for (;;)
            {
                try
                {
                    Socket s = ss.accept();
                    DataInputStream input = new DataInputStream(s.getInputStream());
                    vv.addElement(input);
                    SocketReader sr = new SocketReader(s, input);
                    new Thread(sr).start();
                }
                catch (Exception err)
                {
                    err.printStackTrace();
                }
            }
        }
    }
}
