/*
 * Collects request metrics from a set of AppTcpThread workers once a minute and streams them to
 * metrics servers. A metrics server registers by connecting to metricsPort and sending the port it
 * listens on. The accept thread multicasts that as an AppServerMetricsEvent, and each instance
 * that receives the event in handleMessage opens a connection back and keeps its output stream in
 * connections. Each cycle, run drains every thread's transaction, consolidates them and writes the
 * result to every stored stream, dropping any stream that fails.
 */
package com.hp.ifc.net.tcp;

import com.hp.ifc.net.mq.AppMessageQueue;
import com.hp.ifc.net.mq.AppMessageQueueReader;
import com.hp.ifc.net.mq.AppServerMetricsEvent;
import com.hp.ifc.net.mq.IAppMessage;
import com.hp.ifc.net.mq.IAppMessageHandler;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppServerMetrics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

public class AppResponseTimer implements Runnable, IAppMessageHandler
{
    AppTcpThread[] threads;
    int port;
    int metricsPort;
    Vector connections;
    /**
     * Set by stop and read by both the run loop and the accept thread.
     */
    private boolean stoprunning = false;

    public static final String REVISION = "$Revision: $";
    
    AppResponseTimer(AppTcpThread[] t, int metricsPort)
    {
        threads = t;
        this.metricsPort = metricsPort;
        // This port, taken from the itp settings with a default of 30999, is the one reported to
        // metrics servers, not metricsPort.
        port = AppSettings.getServerSettings().getSubGroup("itp").getPropertyAsInt("port", 30999);
        ServerSocket socket = null;
        connections = new Vector();
        try
        {
            socket = new ServerSocket(metricsPort);
            SocketAccept accept = new SocketAccept(socket);
            Thread t_accept = new Thread(accept);
            t_accept.start();
        }
        catch (Exception e)
        {
            // When the socket cannot be opened no accept thread runs, but the instance still
            // subscribes below and can still send to servers announced by other instances.
            AppLog.log("System", "Metrics cannot be collected, port "+metricsPort+" is in use");
        }
        AppMessageQueueReader.subscribe(this);
    }

    public void run()
    {
        while (!stoprunning)
        {
            try
            {
                // An interrupt is swallowed, so it only ends the wait early and starts a
                // collection.
                Thread.sleep(60000L);
            }
            catch (Exception e) {}
            AppItpTransaction transaction[] = new AppItpTransaction[threads.length];
            AppResponse response[] = new AppResponse[threads.length];
            AppRequestLog log[] = new AppRequestLog[threads.length];
            for (int i=0; i<threads.length; i++)
            {
                // Holding the thread's monitor while the transaction is ended and reset makes that
                // swap atomic toward any other code that synchronizes on the same thread.
                synchronized (threads[i])
                {
                    transaction[i] = threads[i].getTransaction();
                    transaction[i].endTransaction();
                    log[i] = transaction[i].getRequestLog();
                    threads[i].resetTransaction();
                }
            }
            // send the consolidated request metrics to all connected metrics servers
            logMetrics(AppItpTransaction.consolidate(transaction));
        }
    }

    private void logMetrics(AppItpTransaction transaction)
    {
        AppRequestMetric[] metrics = transaction.getRequestLog().getRequests();
        Vector errors = new Vector();
        // Carries the consolidated transaction's average load, plus one Metrics record for each
        // class and method.
        AppServerMetrics.Transaction t = new AppServerMetrics.Transaction(transaction.getAverageLoad());
        for (int i=0; i<metrics.length; i++)
        {
            t.addMetrics(new AppServerMetrics.Metrics(metrics[i].getClassName(),
                                              metrics[i].getMethodName(),
                                              metrics[i].getSize(),
                                              metrics[i].getMaxResponseTime(),
                                              0,
                                              metrics[i].getAverageResponseTime(),
                                              metrics[i].getDistribution(),
                                              metrics[i].getMaxQueryTimes()));
        }


        // Wire format sent to each server every cycle: the local host name as UTF, the itp port as
        // an int, then the transaction.
        Enumeration e = connections.elements();
        while (e.hasMoreElements())
        {
            DataOutputStream dos = (DataOutputStream)e.nextElement();
            try
            {
                //write the server name and port no.
                dos.writeUTF(AppSystem.getLocalHostname());
                dos.writeInt(port);
                t.writeTransaction(dos);
            }
            catch (Exception ex)
            {
                AppLog.log("System", "Error while sending metrics to server");
                // Failed streams are only collected here, because removing them from the Vector
                // during the enumeration would shift the elements and skip the next one.
                errors.addElement(dos);
            }
        }
        e = errors.elements();
        while (e.hasMoreElements())
        {
            DataOutputStream dos = (DataOutputStream)e.nextElement();
            try 
            {
                dos.close();
            }
            catch (Exception ex)
            {
            }
            connections.removeElement(dos);
        }
    }

    /**
     * The run loop sees the flag only after its current sleep ends, and the accept thread only
     * after its next accept returns.
     */
    public void stop()
    {
        stoprunning = true;
    }
 
    private class SocketAccept implements Runnable
    {
        ServerSocket ss;

        public SocketAccept(ServerSocket ss)
        {
            this.ss = ss;
        }

        public void run()
        {
            Socket s = null;
            while (!stoprunning)
            {
                try
                {
                    s = ss.accept();
                    DataInputStream dis = new DataInputStream(s.getInputStream());
                    String server = s.getInetAddress().getHostName();
                    // The peer must send a four-byte int, the port it listens on for metrics, and
                    // the connection is closed right after it is read.
                    int port = dis.readInt();
                    s.close();
                    AppServerMetricsEvent event = new AppServerMetricsEvent(server,port);
                    // Announces the server, so each instance that receives the event connects to
                    // it in handleMessage.
                    AppMessageQueue.multicastSend(event);
                }
                catch (SocketException se)
                {
                    try
                    {
                        // A socket-closed message is logged; for any other socket error the
                        // accepted socket is closed if one exists.
                        if (se.getMessage().equals("socket closed"))
                            AppLog.log("System", se);
                        else if (s != null)
                            s.close();
                    }
                    catch (IOException io)
                    {
                    }
                }
                catch (Exception e)
                {
                    AppLog.log("System", e);
                }
            }
        }
    }

    public void handleMessage(IAppMessage message)
    {
        if (message instanceof AppServerMetricsEvent)
        {
            try {
            String server = ((AppServerMetricsEvent)message).getServerMetrics();
            int port = ((AppServerMetricsEvent)message).getPort();
            // A failed connection is logged and is not retried.
            Socket s = new Socket(server, port);
            DataOutputStream dos = new DataOutputStream(s.getOutputStream());
            connections.addElement(dos);
            } catch (Exception ex) {
                AppLog.log("System", ex);
            }
        }
    }
}
