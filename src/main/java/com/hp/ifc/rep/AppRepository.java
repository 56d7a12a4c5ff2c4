package com.hp.ifc.rep;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.io.AppDataStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Loads repository parts (templates, ...) from the server and keeps a copy
 * in the user's cache folder. A copy is used while it was stored with the
 * server version AppCacheManager knows for the part and with the same
 * parameters.
 */
public final class AppRepository
{
	private AppRepository()
	{
	}

	/**
	 * @param entityId     the entity id whose server version guards the part
	 * @param cacheFile    the file name of the copy in the cache folder
	 * @param serverClass  the server class that delivers the part
	 * @param serverMethod its static method
	 * @param params       the arguments of the method, or null
	 * @return the part, from the cache when current, else from the server
	 */
	public static Object refresh(long entityId, String cacheFile, String serverClass, String serverMethod, Object[] params)
	{
		Integer version = AppCacheManager.getServerVersion(entityId);
		String folder = getCacheFolder();
		String path = (folder == null) ? null : folder + cacheFile;

		if (version != null && path != null && new File(path).isFile())
		{
			try
			{
				FileInputStream in = new FileInputStream(path);
				try
				{
					AppDataStream stream = new AppDataStream(in);
					if (stream.readInt() == version.intValue() && Arrays.equals((Object[]) AppStreamer.readValue(stream), params))
						return AppStreamer.readValue(stream);
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				AppLog.log("System", "Cannot read cache file " + path + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		Object data = loadFromServer(serverClass, serverMethod, params);

		if (version != null && path != null)
		{
			try
			{
				new File(folder).mkdirs();
				FileOutputStream out = new FileOutputStream(path);
				try
				{
					AppDataStream stream = new AppDataStream(out);
					stream.writeInt(version.intValue());
					AppStreamer.writeValue(stream, params);
					AppStreamer.writeValue(stream, data);
					stream.flush();
				}
				finally
				{
					out.close();
				}
			}
			catch (Exception e)
			{
				AppLog.log("System", "Cannot write cache file " + path + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return data;
	}

	/**
	 * @return the cache folder of the user, or null while the user folder is unknown.
	 */
	static String getCacheFolder()
	{
		String userFolder = AppSettings.getUserFolder();
		return (userFolder == null) ? null : userFolder + "cache" + File.separator; //$NON-NLS-1$
	}

	/**
	 * The server call. A 3-tier client asks the server through
	 * IAppSrvDispatch.invokeStatic; the server itself and the 2-tier client
	 * call the static server method in this process.
	 */
	private static Object loadFromServer(String serverClass, String serverMethod, Object[] params)
	{
		if (AppSystem.is3TierClient())
			return ((IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class)).invokeStatic(serverClass, serverMethod, params);
		int count = (params == null) ? 0 : params.length;
		try
		{
			Method[] methods = Class.forName(serverClass).getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				if (methods[i].getName().equals(serverMethod) && Modifier.isStatic(methods[i].getModifiers())
						&& methods[i].getParameterTypes().length == count)
					return methods[i].invoke(null, (params == null) ? new Object[0] : params);
			}
			throw new AppException("No server method " + serverClass + "." + serverMethod); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (InvocationTargetException e)
		{
			if (e.getTargetException() instanceof RuntimeException)
				throw (RuntimeException) e.getTargetException();
			throw new AppException(e.getTargetException().toString());
		}
		catch (ClassNotFoundException e)
		{
			throw new AppException("No server class " + serverClass); //$NON-NLS-1$
		}
		catch (IllegalAccessException e)
		{
			throw new AppException(e.toString());
		}
	}
}
