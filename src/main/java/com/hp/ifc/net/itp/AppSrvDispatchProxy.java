/*
 * Client side of IAppSrvDispatch: invoke is call 0 and invokeStatic is call 1, by name order.
 */
package com.hp.ifc.net.itp;

import com.hp.ifc.bus.ps.IAppSrvDispatch;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Client proxy of IAppSrvDispatch: invoke 0, invokeStatic 1.
 */
public final class AppSrvDispatchProxy extends AppItpProxy implements IAppSrvDispatch {
    public Object invoke(String className, String methodName, Object[] args) {
        try {
            // The caller's args array travels as one element of the outer argument array, so the
            // server method gets three parameters whatever its length.
            return AppItpClient.remoteInvoke(this, 0, new Object[] {className, methodName, args});
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }

    public Object invokeStatic(String className, String methodName, Object[] args) {
        try {
            // Same layout as invoke, under number 1.
            return AppItpClient.remoteInvoke(this, 1, new Object[] {className, methodName, args});
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }
}
