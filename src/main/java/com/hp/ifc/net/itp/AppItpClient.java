/*
 * Routes proxy method calls to a server over pooled TCP connections, with one pool of idle clients
 * per server URL. remoteInvoke takes a client from the pool, or opens a new one that first
 * announces the process id. It fills that client's request, sends it and reads back an "ITP/1.0"
 * reply whose body is a serialized object, zipped unless a directive says otherwise. The client
 * goes back to the pool only if its connection is still open. A stream failure on a connection
 * that has already served a call causes one reconnect and resend, while the same failure on a new
 * connection is fatal. Pool changes are locked on channels, and each exchange is locked on its
 * connection.
 */
package com.hp.ifc.net.itp;

import com.hp.ifc.io.AppDataStream;
import com.hp.ifc.io.AppStreamException;
import com.hp.ifc.net.AppConnectIOException;
import com.hp.ifc.net.AppRemoteException;
import com.hp.ifc.net.AppURL;
import com.hp.ifc.net.tcp.AppTcpConnection;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.IAppNetworkMonitor;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.AppWeakReferences;
import com.hp.ifc.util.IAppCanTurnWeak;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides all the client-side communication between an AppItpProxy
 * and the corresponding server-side object of an SPI object.
 */

public final class AppItpClient implements IAppCanTurnWeak {

    /**
     * Five minutes; initConnection applies it as the socket read timeout only when
     * AppSystem.isServer() is true.
     */
    private static int SO_TIMEOUT = 5 * 60 * 1000;
    /**
     * Two minutes, passed to AppWeakReferences as the timeout for clientRefs.
     */
    private static int CONNECTION_TIMEOUT = 2 * 60 * 1000;

    private static int minConnections = 1;
    private static int maxConnections = 2;

    /**
     * When non-null, execute counts one roundtrip per call and readResponse reports both decoded
     * and wire byte counts.
     */
    static IAppNetworkMonitor networkMonitor;

    private AppURL url;
    private AppItpRequest request;
    private AppTcpConnection connection;
    private AppDataStream inputStream, outputStream;
    /**
     * True from connect until the client is first recycled; execute retries a stream failure only
     * while this is false.
     */
    private boolean fresh;
    /**
     * Set by turnWeak; the next recycle for the same URL disconnects this client and drops it if
     * it is idle in the pool.
     */
    private boolean toBeClosed = false;

    /**
     * Maps an AppURL to a Vector of idle clients used as a stack: getClientFor takes the last
     * element and recycle appends.
     */
    private static Hashtable channels = new Hashtable();
    /**
     * Keyed by each client's connection local URL; getClientFor reads an entry on reuse and adds
     * one for a new client only when a pool vector for its URL exists.
     */
    private static AppWeakReferences clientRefs =
        new AppWeakReferences(CONNECTION_TIMEOUT);

    /**
     * The request is filled after the client leaves the pool, and recycle runs in finally, so a
     * client returns to the pool even when execute throws, as long as its connection is open.
     */
    static Object remoteInvoke(AppItpProxy orb, int number, Object[] arguments)
        throws InvocationTargetException, IOException {

        AppItpClient itpClient = getClientFor(orb.url);
        itpClient.request.setValues(!orb.oneway, orb.getClass().getName(), number,
            arguments);

        try {
            return itpClient.execute();
        }
        finally {
            recycle(itpClient);
        }
    }

    /**
     * Thrown by sendRequest and readResponse on an AppStreamException; execute catches it to
     * choose between reconnecting and failing, and detail carries the cause.
     */
    static class RetryException extends RuntimeException {
         Throwable detail;
         private final AppItpClient owner;
            
            RetryException(AppItpClient inOwner, Throwable ex) {
                owner = inOwner;
                detail = ex;
            }
            Throwable getDetail() {
                return detail;
            }
    }

    private AppItpClient(AppURL url)
        throws IOException {

        this.url = url;
        request = new AppItpRequest();
        initConnection();
    }

    /**
     * Used by the constructor and by the retry in execute; it sets fresh so that a failure on the
     * new socket is not retried again. For example, process id 42 is sent as the string "42".
     */
    private void initConnection() throws IOException {

        fresh = true;
        connection = new AppTcpConnection(url.getAddress(), url.getPort());
        inputStream = new AppDataStream(connection.getInputStream());
        outputStream = new AppDataStream(connection.getOutputStream());
        Long processId = AppWorkflowManager.getProcessId();
        outputStream.writeString("" + processId.longValue());
        outputStream.flush();
        if (AppSystem.isServer())
            connection.setSoTimeout(SO_TIMEOUT);
    }

    /**
     * Sends the close message on a best-effort basis; any error there is swallowed so the socket
     * is still closed.
     */
    private void disconnect() {

        try {
            request.sendClose(outputStream);
            outputStream.flush();
        }
        catch (Throwable x) {
        }
        connection.close();
    }

    /**
     * Closes the connection and returns, rather than throws, the exception, so callers write
     * "throw failConnection(...)"; because the connection is closed, recycle will not pool this
     * client.
     */
    private AppConnectIOException failConnection(String msg, Throwable x) {

        if (x instanceof AppStreamException)
            AppDebug.println(
                   "\n"
                +  "/**\n"
                +  " * Most probably,  one of the arguments or the resulting object of a\n"
                +  " * method invocation to the server failed to (de)serialize correctly.\n"
                +  " */"
            );

        connection.close();
        return new AppConnectIOException(msg, x);
    }

    private Object execute()
        throws InvocationTargetException, IOException {

        synchronized (connection) {

              try {
                  if (networkMonitor != null)
                      networkMonitor.incRoundtrips();
                  sendRequest();
                  return readResponse();
              }
              catch (RetryException ignore) {
                  // A reused connection is closed and reopened, and the call is repeated;
                  // initConnection sets fresh to true, so a second failure ends in failConnection,
                  // giving at most one retry per call.
                  if (!fresh) {
                      AppDebug.println(
                          "<ITP> Connection to server IO failure. Retrying request..."
                      );
                      connection.close();
                      initConnection();
                      return execute();
                  }
                  else
                      throw failConnection(
                          "Failed communicating with the server.",
                          ignore.getDetail()
                      );
              }
        }
    }

    /**
     * An AppStreamException becomes a RetryException; any other failure closes the connection and
     * throws AppConnectIOException.
     */
    private void sendRequest() throws IOException {

          try {
              request.write(outputStream);
              outputStream.flush();
          }
          catch (AppStreamException ignore) {
              throw new RetryException(this, ignore);
          }
          catch (Throwable x) {
              throw failConnection("Failed to send request to the server.", x);
          }
    }

    private Object readResponse()
        throws InvocationTargetException, IOException, AppRemoteException {

        Object result = null;
        String header;

          // Only a failure while reading the header can lead to a retry; failures after the header
          // always fail the connection.
          try {
              header = inputStream.readString();
          }
          catch (AppStreamException ignore) {
              throw new RetryException(this, ignore);
          }
          catch (Throwable x) {
              throw failConnection(
                  "Failed reading response from the server.", x
              );
          }

          if (!"ITP/1.0".equals(header))
              throw new IOException(
                  "Invalid response header detected."
              );


          try {
              // The body is an int byte count followed by that many bytes, unzipped unless
              // DONOTZIPITP is set, then read as one object.
              int sizeAdv = inputStream.readInt();

              // Sleeps one millisecond per advertised byte, so a 2000-byte reply adds two seconds.
              if (AppCompilerDirectives.SLOWNETWORK) {
                  try {
                      Thread.sleep(sizeAdv);
                      AppDebug.println("request result, length: " + sizeAdv);
                  } catch (InterruptedException ie) { /*noop*/ }
              }

              byte[] buffer = AppCompilerDirectives.DONOTZIPITP ?
                              inputStream.readBytes(sizeAdv) :
                              AppUtilities.unzip(inputStream.readBytes(sizeAdv));
              ByteArrayInputStream baInputStream = new ByteArrayInputStream(buffer);
              AppDataStream baDataStream = new AppDataStream(baInputStream);
              result = baDataStream.readObject();
              // Reports the decoded length and the wire length, for example 800 bytes unzipped
              // from 300 received.
              if (networkMonitor != null)
                    networkMonitor.addBytesReceived(buffer.length, sizeAdv);
          }
          catch (Throwable x) {
              throw failConnection(
                  "Failed reading response from the server.", x
              );
          }
          // A connection closed here is not returned to the pool by recycle.
          if (!request.keepAliveConnection)
              connection.close();
          // Server-side failures arrive as objects: InvocationTargetException and
          // AppRemoteException are rethrown, ClassNotFoundException and any other Throwable are
          // wrapped in AppRemoteException, and anything else is the result.
          if (result instanceof InvocationTargetException)
              throw (InvocationTargetException) result;
          if (result instanceof ClassNotFoundException)
              throw new AppRemoteException((ClassNotFoundException) result);
          if (result instanceof AppRemoteException)
              throw (AppRemoteException) result;
          if (result instanceof Throwable) {
            AppDebug.error((Throwable)result);
            AppDebug.println(
                "AppItpClient: "
              + "THE ABOVE SHOULD NOT HAVE HAPPENED !"
            );
            throw new AppRemoteException((Throwable) result);
          }
          return result;
    }

    /**
     * Reuses the most recently returned idle client; otherwise it connects a new one while holding
     * the channels lock, so a slow connect blocks other pool users.
     */
    private static AppItpClient getClientFor(AppURL url)
        throws IOException {

        AppItpClient itpClient;

        synchronized (channels) {
            Vector vector = (Vector) channels.get(url);
            if (vector != null && vector.size() != 0) {
                itpClient = (AppItpClient) vector.lastElement();
                clientRefs.getValue(itpClient.connection.getLocalURL());
                vector.removeElementAt(vector.size() - 1);
                return itpClient;
            }

            itpClient = new AppItpClient(url);
            if (vector != null)
                clientRefs.setValue(itpClient.connection.getLocalURL(), itpClient);

            return itpClient;
        }
    }

    /**
     * Clearing fresh makes later stream failures on this client retryable; only clients with open
     * connections are pooled.
     */
    private static void recycle(AppItpClient client) {

        synchronized (channels) {
            client.fresh = false;
            if (client.connection.isOpen()) {

                Vector vector = (Vector) channels.get(client.url);
                if (vector != null) {

                    // Enumerates a clone so that removing flagged clients from the vector does not
                    // disturb the loop.
                    Enumeration e = ((Vector) vector.clone()).elements();
                    while (e.hasMoreElements()) {
                        AppItpClient ac = (AppItpClient) e.nextElement();
                        if (ac.toBeClosed) {
                            ac.disconnect();
                            vector.removeElement(ac);
                        }
                    }
                }
                if (vector == null) {
                    vector = new Vector();
                    channels.put(client.url, vector);
                }
                vector.addElement(client);
            }
        }
    }

    /**
     * Only sets the flag; the actual disconnect happens later, in recycle.
     */
    public void turnWeak() {

        toBeClosed = true;
    }

    public static void setURL(AppItpProxy orb, AppURL org) {
        orb.__setURL(org);
    }

    public static void setNetworkMonitor(IAppNetworkMonitor monitor) {
        networkMonitor = monitor;
    }

    public static void setOneway(AppItpProxy orb, boolean flag) {
        orb.__setOneway(flag);
    }

    public static void release(AppItpProxy orb) {
        orb.__release();
    }

    /**
     * Disconnects and removes every idle client for the proxy's URL; clients currently in use are
     * untouched, and all errors are swallowed.
     */
    public static void disconnect(AppItpProxy anchor) {

        synchronized (channels) {
              try {
                  Vector vector = (Vector) channels.get(anchor.url);
                  if (vector != null) {
                      while (vector.size() > 0) {
                          ((AppItpClient) vector.lastElement()).disconnect();
                          vector.removeElementAt(vector.size() - 1);
                      }
                  }
              }
              catch (Throwable ignore) {
              }
        }
    }

    /**
     * Clamps the values so that min is at least 1 and max is at least min: (0, 0) gives 1 and 1,
     * and (3, 2) gives 3 and 3.
     */
    public static void setMinMaxConnections(int min, int max) {

        if (min < 1)
            min = 1;
        minConnections = min;
        if (max < min)
            max = min;
        maxConnections = max;
    }
}
