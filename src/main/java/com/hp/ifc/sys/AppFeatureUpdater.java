package com.hp.ifc.sys;

import com.hp.ifc.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Looks for an update (hot fix) of a feature of the console on the upgrade
 * site the general settings name, and installs it into the console's folder.
 * The site is an update site in its plainest form: site.xml lists the
 * versions of the features (feature elements with id, version and the url of
 * the feature's jar), a feature's jar holds its feature.xml, which names its
 * plug-ins (plugin elements with id and version), found as
 * plugins/id_version.jar on the site. The console has the versions of the
 * feature found in its folder features/id_version; a newer one is unpacked
 * there, its plug-ins copied to plugins/ and started by the configuration
 * (osgi.bundles of configuration/config.ini) at the next start.
 */
public class AppFeatureUpdater
{
	private String searchFeature;
	private String upgradeUrl;

	/**
	 * @param shell the shell of the console looking for the update
	 */
	public AppFeatureUpdater(Shell shell)
	{
	}

	/**
	 * @param searchFeature the id of the feature whose update is looked for
	 */
	public void setSearchFeature(String searchFeature)
	{
		this.searchFeature = searchFeature;
	}

	public void setUpgradeUrl(String upgradeUrl)
	{
		this.upgradeUrl = upgradeUrl;
	}

	/**
	 * Looks for the update and installs it.
	 * 
	 * @return whether an update was installed and the console must restart
	 * @throws Exception when the site or the console's folder cannot be read or written
	 */
	public boolean run() throws Exception
	{
		if (upgradeUrl == null || upgradeUrl.trim().length() == 0)
		{
			AppLog.log("System", "No upgrade site to look for " + searchFeature); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		String site = upgradeUrl.trim();
		URL siteXml = new URL(site.endsWith(".xml") ? site : (site.endsWith("/") ? site : site + "/") + "site.xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		File folder = getConsoleFolder();
		// Null when no folder of the feature exists; then any version on the site counts as newer.
		Version installed = getInstalledVersion(new File(folder, "features")); //$NON-NLS-1$

		// the newest version of the feature on the site
		Version newest = null;
		String featureUrl = null;
		NodeList features = read(siteXml).getElementsByTagName("feature"); //$NON-NLS-1$
		for (int i = 0; i < features.getLength(); i++)
		{
			Element feature = (Element) features.item(i);
			if (!searchFeature.equals(feature.getAttribute("id"))) //$NON-NLS-1$
				continue;
			// An attribute that is not a version makes parseVersion throw, which ends the run.
			Version version = Version.parseVersion(feature.getAttribute("version")); //$NON-NLS-1$
			// Strictly greater, so of equal versions the first one listed keeps its url.
			if (newest == null || version.compareTo(newest) > 0)
			{
				newest = version;
				featureUrl = feature.getAttribute("url"); //$NON-NLS-1$
			}
		}
		// A version equal to the installed one is not installed again.
		if (newest == null || (installed != null && newest.compareTo(installed) <= 0))
		{
			AppLog.log("System", "No update of " + searchFeature + " newer than " + installed + " found at " + site); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			return false;
		}

		// the feature's plug-ins into plugins/, then the feature itself into features/
		File featureJar = File.createTempFile(searchFeature, ".jar"); //$NON-NLS-1$
		try
		{
			// A relative url is resolved against site.xml, e.g. "features/x.jar" next to it.
			copy(new URL(siteXml, featureUrl), featureJar);
			// Unpacked inside the console folder, so the final renameTo moves the folder within
			// the console folder.
			File unpacked = Files.createTempDirectory(folder.toPath(), searchFeature).toFile();
			unzip(featureJar, unpacked);
			NodeList plugins = read(new File(unpacked, "feature.xml").toURI().toURL()).getElementsByTagName("plugin"); //$NON-NLS-1$ //$NON-NLS-2$
			List ids = new ArrayList();
			List jars = new ArrayList();
			for (int i = 0; i < plugins.getLength(); i++)
			{
				Element plugin = (Element) plugins.item(i);
				String jar = plugin.getAttribute("id") + "_" + plugin.getAttribute("version") + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				File pluginFile = new File(folder, "plugins/" + jar); //$NON-NLS-1$
				// Rejects an id or version that resolves outside plugins/, e.g. one containing
				// "../".
				if (!pluginFile.getCanonicalPath().startsWith(new File(folder, "plugins").getCanonicalPath() + File.separator)) //$NON-NLS-1$
					throw new IOException("Bad plug-in " + jar); //$NON-NLS-1$
				// All plug-ins are copied before config.ini or features/ change. A failed copy
				// leaves both as they were.
				copy(new URL(siteXml, "plugins/" + jar), pluginFile); //$NON-NLS-1$
				ids.add(plugin.getAttribute("id")); //$NON-NLS-1$
				jars.add(jar);
			}
			// The configuration is updated before the feature folder is put in place.
			addBundles(new File(folder, "configuration/config.ini"), ids, jars); //$NON-NLS-1$
			// Named id_version, the form getInstalledVersion reads on the next run.
			File target = new File(folder, "features/" + searchFeature + "_" + newest); //$NON-NLS-1$ //$NON-NLS-2$
			target.getParentFile().mkdirs();
			// renameTo reports failure by returning false, so the failure is turned into an
			// exception here.
			if (!unpacked.renameTo(target))
				throw new IOException("Cannot install " + target); //$NON-NLS-1$
		}
		finally
		{
			// Removes only the downloaded jar, on success and on failure.
			featureJar.delete();
		}
		AppLog.log("System", "Installed " + searchFeature + " " + newest + " from " + site); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return true;
	}

	/**
	 * @return the folder the console is installed in (the install area of the
	 *         platform), else the working folder
	 */
	private static File getConsoleFolder() throws Exception
	{
		String area = System.getProperty("osgi.install.area"); //$NON-NLS-1$
		if (area == null)
			return new File(System.getProperty("user.dir")); //$NON-NLS-1$
		// The install area is a file: URL; its path part is the folder, e.g. file:/opt/c/ gives
		// /opt/c/.
		return new File(new URL(area).getPath());
	}

	/**
	 * @return the newest version of the feature in the folder, none if it has none
	 */
	private Version getInstalledVersion(File features)
	{
		Version installed = null;
		// list() gives null for a missing features folder, which counts as nothing installed.
		String[] names = features.list();
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (!names[i].startsWith(searchFeature + "_")) //$NON-NLS-1$
				continue;
			// The part after "id_" must parse as a version, else parseVersion throws.
			Version version = Version.parseVersion(names[i].substring(searchFeature.length() + 1));
			if (installed == null || version.compareTo(installed) > 0)
				installed = version;
		}
		return installed;
	}

	private static org.w3c.dom.Document read(URL url) throws Exception
	{
		InputStream in = url.openStream();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities and external DTDs are not loaded, so parsing reads nothing beyond
			// the given stream.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(in);
		}
		finally
		{
			in.close();
		}
	}

	private static void copy(URL from, File to) throws IOException
	{
		to.getParentFile().mkdirs();
		InputStream in = from.openStream();
		try
		{
			// An existing jar of the same name is overwritten.
			Files.copy(in, to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			in.close();
		}
	}

	private static void unzip(File jar, File folder) throws IOException
	{
		ZipInputStream in = new ZipInputStream(Files.newInputStream(jar.toPath()));
		try
		{
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
			{
				File file = new File(folder, entry.getName());
				// An entry resolving outside the folder, e.g. "../x", is rejected before it is
				// written.
				if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
					throw new IOException("Bad entry " + entry.getName()); //$NON-NLS-1$
				if (entry.isDirectory())
				{
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try
				{
					// Copies only the data of the current entry.
					in.transferTo(out);
				}
				finally
				{
					out.close();
				}
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Adds the plug-ins to the bundles the configuration starts with, those
	 * not there yet, and takes out the other versions of these plug-ins.
	 */
	private static void addBundles(File configIni, List ids, List jars) throws IOException
	{
		// Without config.ini the copied plug-ins are left in place and no bundle list changes.
		if (!configIni.isFile())
			return;
		// ISO-8859-1 maps every byte to a character and back, so text outside the bundle list is
		// written back unchanged.
		List lines = new ArrayList(Files.readAllLines(configIni.toPath(), StandardCharsets.ISO_8859_1));
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String) lines.get(i);
			// Only a line starting exactly with "osgi.bundles=" is changed.
			if (!line.startsWith("osgi.bundles=")) //$NON-NLS-1$
				continue;
			String[] bundles = line.substring("osgi.bundles=".length()).split(","); //$NON-NLS-1$ //$NON-NLS-2$
			line = "osgi.bundles="; //$NON-NLS-1$
			for (int b = 0; b < bundles.length; b++)
			{
				boolean other = false;
				for (int j = 0; j < ids.size(); j++)
					other |= bundles[b].startsWith(ids.get(j) + "_") && !jars.contains(bundles[b]); //$NON-NLS-1$
				if (!other)
					line = line + (line.endsWith("=") ? "" : ",") + bundles[b]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			for (int j = 0; j < jars.size(); j++)
				if (!(line + ",").contains("=" + jars.get(j) + ",") && !(line + ",").contains("," + jars.get(j) + ",")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					line = line + "," + jars.get(j); //$NON-NLS-1$
			lines.set(i, line);
		}
		// The file is written back even when no osgi.bundles line was found.
		Files.write(configIni.toPath(), lines, StandardCharsets.ISO_8859_1);
	}
}
