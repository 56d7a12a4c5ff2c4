package com.hp.ifc.rep;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.io.AppDataStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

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
 * parameters. Saves the definitions made in the consoles (saveInfo).
 */
public final class AppRepository
{
	private static final long DEFINITION = 100702L;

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
	 * Saves a definition made in a console (a view, a rule ...) through the
	 * session: the item of the entity of its kind with the id of the
	 * definition holds it streamed (attribute 100702). The save moves the
	 * server version of the entity on, so the registry of the kind loads it.
	 *
	 * @param entityId the entity of the kind: the cache id of its registry
	 */
	public static void saveInfo(AppSession session, long entityId, AppOID id, Object info)
	{
		AppEntityHome home = session.getEntityHome(entityId);
		AppAttributeSelection selection = new AppAttributeSelection(DEFINITION);
		IAppEntity item;
		if (home.count(new AppWhere(21L, id)) == 0)
			item = home.openNew(null, id, selection);
		else
		{
			item = home.open(id, selection);
			item.beginEdit();
		}
		item.setValue(DEFINITION, AppUtilities.objectToSerializedString(info), false);
		item.saveEdit();
	}

	/**
	 * Deletes the saved definition (see saveInfo), if there is one.
	 */
	public static void removeInfo(AppSession session, long entityId, AppOID id)
	{
		AppEntityHome home = session.getEntityHome(entityId);
		if (home.count(new AppWhere(21L, id)) > 0)
			home.open(id, new AppAttributeSelection(DEFINITION)).destroy();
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
