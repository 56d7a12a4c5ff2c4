/*
 * Client side of IAppServerSession, numbered by method name: explicitLoginNeeded 0, getServers 1,
 * login 2, ping 3. The server sorts the interface's methods by name, so renaming or adding a
 * method there shifts these numbers, and the proxy must shift with them. Each call goes through
 * remoteInvoke, and failed turns the server method's exception or an IOException into an unchecked
 * one.
 */
package com.hp.ifc.net.itp;

import com.hp.ifc.bus.common.AppLoginArguments;
import com.hp.ifc.bus.common.AppLoginResult;
import com.hp.ifc.bus.ps.IAppServerSession;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Client proxy of IAppServerSession: explicitLoginNeeded 0, getServers 1,
 * login 2, ping 3.
 */
public final class AppServerSessionProxy extends AppItpProxy implements IAppServerSession {
    public boolean explicitLoginNeeded() {
        try {
            // Methods without parameters still send an empty argument array.
            return ((Boolean) AppItpClient.remoteInvoke(this, 0, new Object[0])).booleanValue();
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }

    public String[] getServers(boolean interactive) {
        try {
            return (String[]) AppItpClient.remoteInvoke(this, 1, new Object[] {Boolean.valueOf(interactive)});
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }

    public AppLoginResult login(AppLoginArguments arguments) {
        try {
            return (AppLoginResult) AppItpClient.remoteInvoke(this, 2, new Object[] {arguments});
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }

    public void ping() {
        try {
            // The result is ignored; returning normally only shows that the server answered.
            AppItpClient.remoteInvoke(this, 3, new Object[0]);
        }
        catch (InvocationTargetException e) {
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }
}
