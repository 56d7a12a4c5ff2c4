package com.hp.ifc.net.itp;

import com.hp.ifc.io.AppDataStream;
import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamException;

/**
 * One ITP request. On the wire a frame is the string "ITP/1.0" and an int
 * kind. A call (kind 1) goes on with: boolean twoWay, the class name of
 * the proxy (string), the method number (int), and the arguments, an
 * Object[] written with writeObject, as a byte block (int length, bytes)
 * so that the server can answer even when it cannot read them. A close
 * (kind 2) ends the connection.
 */
final class AppItpRequest {
    static final String HEADER = "ITP/1.0"; //$NON-NLS-1$

    private static final int CALL = 1;
    private static final int CLOSE = 2;

    boolean twoWay;
    String className;
    int methodNo;
    private Object[] args;
    private byte[] arguments;

    /** False: the client closes the connection after the response. */
    boolean keepAliveConnection = true;

    void setValues(boolean twoWay, String className, int methodNo, Object[] args) {
        this.twoWay = twoWay;
        this.className = className;
        this.methodNo = methodNo;
        this.args = args;
    }

    /**
     * Writes the call. The arguments are written to a block first, so a
     * failure to write them leaves the connection usable.
     */
    void write(AppDataStream s) {
        AppMemoryStream block = new AppMemoryStream();
        block.writeObject(args);
        arguments = block.toByteArray();
        s.writeString(HEADER);
        s.writeInt(CALL);
        s.writeBoolean(twoWay);
        s.writeString(className);
        s.writeInt(methodNo);
        s.writeInt(arguments.length);
        s.writeBytes(arguments);
    }

    void sendClose(AppDataStream s) {
        s.writeString(HEADER);
        s.writeInt(CLOSE);
    }

    /**
     * Reads the next frame (server side).
     *
     * @return false for a close
     * @exception AppStreamException the connection broke or
     *            the frame is not ITP
     */
    boolean read(AppDataStream s) {
        String header = s.readString();
        if (!HEADER.equals(header))
            throw new AppStreamException("Not an ITP request: " + header); //$NON-NLS-1$
        if (s.readInt() == CLOSE)
            return false;
        twoWay = s.readBoolean();
        className = s.readString();
        methodNo = s.readInt();
        arguments = s.readBytes(s.readInt());
        return true;
    }

    /**
     * Returns the arguments of the call read last.
     */
    Object[] getArguments() {
        return (Object[]) new AppMemoryStream(arguments).readObject();
    }
}
