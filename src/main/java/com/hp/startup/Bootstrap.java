package com.hp.startup;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Starts a program of the console outside the workbench (the data exchange
 * tasks' exporter and importer): Bootstrap mainclass arguments... runs the
 * main method of the class with the jars of the folder this class is loaded
 * from (the console's plugins) and the plain jars they hold under lib/.
 */
public final class Bootstrap
{
	private Bootstrap()
	{
	}

	public static void main(String[] args) throws Exception
	{
		File folder = new File(Bootstrap.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		List urls = new ArrayList();
		File[] jars = folder.listFiles();
		for (int i = 0; i < jars.length; i++)
		{
			if (!jars[i].getName().endsWith(".jar")) //$NON-NLS-1$
				continue;
			urls.add(jars[i].toURI().toURL());
			JarFile jar = new JarFile(jars[i]);
			for (Enumeration entries = jar.entries(); entries.hasMoreElements();)
			{
				JarEntry entry = (JarEntry) entries.nextElement();
				if (!entry.getName().startsWith("lib/") || !entry.getName().endsWith(".jar")) //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				File lib = File.createTempFile("lib", ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
				lib.deleteOnExit();
				InputStream in = jar.getInputStream(entry);
				Files.copy(in, lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
				in.close();
				urls.add(lib.toURI().toURL());
			}
			jar.close();
		}
		ClassLoader loader = new URLClassLoader((URL[]) urls.toArray(new URL[urls.size()]), ClassLoader.getPlatformClassLoader());
		Thread.currentThread().setContextClassLoader(loader);
		Method main = loader.loadClass(args[0]).getMethod("main", new Class[] { String[].class }); //$NON-NLS-1$
		main.invoke(null, new Object[] { Arrays.copyOfRange(args, 1, args.length) });
	}
}
