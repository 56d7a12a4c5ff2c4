package com.hp.ifc.net.itp;

import com.hp.ifc.io.AppDataStream;
import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamException;
import com.hp.ifc.net.AppRemoteException;
import com.hp.ifc.net.tcp.AppRequestHandler;
import com.hp.ifc.net.tcp.AppTcpConnection;
import com.hp.ifc.net.tcp.AppTcpThread;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.zip.Deflater;

/**
 * The server side of ITP: serves the calls that AppItpClient sends over a
 * connection. The client first sends its process id (a string), then
 * requests (see AppItpRequest). Each call runs on the in-process
 * implementation of the interface of the proxy (AppORB.proxyOf without a
 * server); the method is found by its number. The response is the string
 * "ITP/1.0", an int length and a block holding the result, the
 * InvocationTargetException the method threw, or the failure of the call
 * (AppRemoteException, ClassNotFoundException), written with writeObject
 * and zipped (java.util.zip.Deflater) unless DONOTZIPITP is set. A one-way
 * call is answered with null before it runs.
 */
public final class AppItpRequestHandler extends AppRequestHandler {
    private static final Hashtable methods = new Hashtable(); // proxy class name -> Method[] by number

    public String getProtocol() {
        return "ITP"; //$NON-NLS-1$
    }

    public int getDefaultPort() {
        return 30999;
    }

    /**
     * Serves the calls of a client until it closes the connection.
     */
    public void process(AppTcpConnection connection) throws IOException {
        if (!accept(connection)) {
            AppLog.log(getProtocol(), "Access denied: " + connection.getRemoteURL()); //$NON-NLS-1$
            return;
        }
        AppDataStream in = new AppDataStream(connection.getInputStream());
        AppDataStream out = new AppDataStream(connection.getOutputStream());
        AppItpRequest request = new AppItpRequest();
        try {
            String processId = in.readString();
            if (AppCompilerDirectives.CONNECTIONDEBUG)
                AppLog.log(getProtocol(), "Process " + processId + " connected from " + connection.getRemoteURL()); //$NON-NLS-1$ //$NON-NLS-2$
            while (request.read(in)) {
                if (request.twoWay)
                    respond(out, execute(request));
                else {
                    respond(out, null);
                    Object result = execute(request);
                    if (result instanceof Throwable)
                        AppLog.log(getProtocol(), (Throwable) result);
                }
            }
        }
        catch (AppStreamException e) {
            // the client went away
            if (AppCompilerDirectives.CONNECTIONDEBUG)
                AppLog.log(getProtocol(), "Connection closed by " + connection.getRemoteURL() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Runs a call.
     *
     * @return the result, or the failure to send back
     */
    private static Object execute(AppItpRequest request) {
        try {
            Method[] numbered = getMethods(request.className);
            if (request.methodNo < 0 || request.methodNo >= numbered.length)
                return new AppRemoteException(new NoSuchMethodException(request.className + " #" + request.methodNo)); //$NON-NLS-1$
            Method method = numbered[request.methodNo];
            Object implementation = AppORB.proxyOf(method.getDeclaringClass(), null);
            Object[] args = request.getArguments();
            long start = System.currentTimeMillis();
            try {
                return method.invoke(implementation, args);
            }
            finally {
                log(method, args, start);
            }
        }
        catch (InvocationTargetException e) {
            return e;
        }
        catch (ClassNotFoundException e) {
            return e;
        }
        catch (AppStreamException e) {
            if (e.getCause() instanceof ClassNotFoundException)
                return e.getCause();
            return new AppRemoteException(e);
        }
        catch (Throwable t) {
            return new AppRemoteException(t);
        }
    }

    /**
     * Records the call with what the thread serves (request metrics, see
     * AppTcpThreadPool.startResponseTimer).
     */
    private static void log(Method method, Object[] args, long start) {
        Thread thread = Thread.currentThread();
        if (thread instanceof AppTcpThread) {
            synchronized (thread) {
                ((AppTcpThread) thread).getTransaction().addRequest(method.getDeclaringClass().getName(), method.getName(), args, start);
            }
        }
    }

    /**
     * Returns the methods of the interface of a proxy class in the order of
     * their numbers: sorted by name.
     */
    private static Method[] getMethods(String proxyClassName) throws ClassNotFoundException {
        Method[] numbered = (Method[]) methods.get(proxyClassName);
        if (numbered == null) {
            Class proxyClass = Class.forName(proxyClassName);
            if (!AppItpProxy.class.isAssignableFrom(proxyClass) || proxyClass.getInterfaces().length != 1)
                throw new ClassNotFoundException("Not a proxy class: " + proxyClassName); //$NON-NLS-1$
            numbered = proxyClass.getInterfaces()[0].getMethods();
            Arrays.sort(numbered, new Comparator() {
                public int compare(Object m1, Object m2) {
                    return ((Method) m1).getName().compareTo(((Method) m2).getName());
                }
            });
            methods.put(proxyClassName, numbered);
        }
        return numbered;
    }

    private static void respond(AppDataStream out, Object result) {
        byte[] block;
        try {
            block = toBlock(result);
        }
        catch (AppStreamException e) {
            AppLog.log("ITP", e); //$NON-NLS-1$
            block = toBlock(new AppRemoteException(new IOException("The server cannot send " + result.getClass().getName() + ": " + e.getMessage()))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        out.writeString(AppItpRequest.HEADER);
        out.writeInt(block.length);
        out.writeBytes(block);
        out.flush();
    }

    private static byte[] toBlock(Object result) {
        AppMemoryStream stream = new AppMemoryStream();
        stream.writeObject(result);
        byte[] bytes = stream.toByteArray();
        return AppCompilerDirectives.DONOTZIPITP ? bytes : zip(bytes);
    }

    private static byte[] zip(byte[] bytes) {
        Deflater deflater = new Deflater();
        deflater.setInput(bytes);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream(bytes.length / 2 + 64);
        byte[] buffer = new byte[8192];
        while (!deflater.finished())
            zipped.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        return zipped.toByteArray();
    }
}
