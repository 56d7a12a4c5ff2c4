/*
 * Client side of IAppServerEntity: each method packs its arguments into an Object[] and sends it
 * with remoteInvoke under its number. That number is its place when the interface's methods are
 * sorted by name: count 0, find 1, save 2. An exception thrown by the server method is rethrown
 * unchecked by failed, and a broken connection becomes an AppConnectException.
 */
package com.hp.ifc.net.itp;

import com.hp.ifc.bus.ps.IAppServerEntity;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Client proxy of IAppServerEntity: count 0, find 1, save 2.
 */
public final class AppServerEntityProxy extends AppItpProxy implements IAppServerEntity {
    public int count(int sessionId, AppQuery query) {
        try {
            // The session id is boxed, and the server's int result comes back boxed as an Integer.
            return ((Integer) AppItpClient.remoteInvoke(this, 0, new Object[] {Integer.valueOf(sessionId), query})).intValue();
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }

    public AppRecordset find(int sessionId, AppQuery query) {
        try {
            return (AppRecordset) AppItpClient.remoteInvoke(this, 1, new Object[] {Integer.valueOf(sessionId), query});
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }

    public void save(int sessionId, long entityId, Object par, AppQuery[] queries) {
        try {
            AppItpClient.remoteInvoke(this, 2, new Object[] {Integer.valueOf(sessionId), Long.valueOf(entityId), par, queries});
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }
}
