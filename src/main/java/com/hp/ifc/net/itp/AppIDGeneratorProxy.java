/*
 * Client side of IAppIDGenerator: getNextID is sent to the server as call 0, and failures come
 * back as unchecked exceptions.
 */
package com.hp.ifc.net.itp;

import com.hp.ifc.bus.ps.IAppIDGenerator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Client proxy of IAppIDGenerator: getNextID 0.
 */
public final class AppIDGeneratorProxy extends AppItpProxy implements IAppIDGenerator {
    public long getNextID(long entityId) {
        try {
            // The long is boxed into the argument array, and the cast expects the server method's
            // result as a Long.
            return ((Long) AppItpClient.remoteInvoke(this, 0, new Object[] {Long.valueOf(entityId)})).longValue();
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }
}
