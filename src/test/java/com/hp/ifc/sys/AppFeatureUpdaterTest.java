package com.hp.ifc.sys;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* The hot fix on the upgrade site is installed into the console's folder when it is newer than the console's, once, its plug-ins started in place of the older ones */
class AppFeatureUpdaterTest {

	/**
	 * Writes a zip with a single entry, creating missing parent folders.
	 */
	private static void jar(Path jar, String entry, String text) throws Exception {
		Files.createDirectories(jar.getParent());
		try (OutputStream file = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(file)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	void aNewerHotFixIsInstalledAndThenNoneIsFound(@TempDir Path site, @TempDir Path console) throws Exception {
		// The site offers the feature at 1.0.1, newer than the console's 1.0.0 folder.
		Files.writeString(site.resolve("site.xml"), "<site><feature url=\"features/com.hp.hotfix.feature_1.0.1.jar\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ " id=\"com.hp.hotfix.feature\" version=\"1.0.1\"/></site>"); //$NON-NLS-1$
		jar(site.resolve("features/com.hp.hotfix.feature_1.0.1.jar"), "feature.xml", //$NON-NLS-1$ //$NON-NLS-2$
				"<feature id=\"com.hp.hotfix.feature\" version=\"1.0.1\"><plugin id=\"com.hp.hotfix\" version=\"1.0.1\"/></feature>"); //$NON-NLS-1$
		jar(site.resolve("plugins/com.hp.hotfix_1.0.1.jar"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Files.createDirectories(console.resolve("features/com.hp.hotfix.feature_1.0.0")); // the console's hot fix //$NON-NLS-1$
		Files.createDirectories(console.resolve("configuration")); //$NON-NLS-1$
		// Only the hot fix's bundle entry is updated; the other bundle stays.
		Files.writeString(console.resolve("configuration/config.ini"), "osgi.bundles=servicedesk-4.5.588.jar,com.hp.hotfix_1.0.0.jar\n"); //$NON-NLS-1$ //$NON-NLS-2$
		String area = System.getProperty("osgi.install.area"); //$NON-NLS-1$
		// The updater finds the console's folder through this JVM-wide property, restored in
		// finally for the other tests.
		System.setProperty("osgi.install.area", console.toUri().toString()); //$NON-NLS-1$
		try {
			AppFeatureUpdater updater = new AppFeatureUpdater(null);
			updater.setSearchFeature("com.hp.hotfix.feature"); //$NON-NLS-1$
			updater.setUpgradeUrl(site.toUri().toString());
			assertTrue(updater.run());
			// The feature jar is unpacked into a folder, and the plug-in is copied as a jar.
			assertTrue(Files.isRegularFile(console.resolve("features/com.hp.hotfix.feature_1.0.1/feature.xml"))); //$NON-NLS-1$
			assertTrue(Files.isRegularFile(console.resolve("plugins/com.hp.hotfix_1.0.1.jar"))); //$NON-NLS-1$
			assertEquals("osgi.bundles=servicedesk-4.5.588.jar,com.hp.hotfix_1.0.1.jar", //$NON-NLS-1$
					Files.readString(console.resolve("configuration/config.ini")).trim()); //$NON-NLS-1$

			// A second run finds nothing newer than the installed 1.0.1 and returns false.
			assertFalse(updater.run()); // the console has it now
		} finally {
			if (area == null)
				System.clearProperty("osgi.install.area"); //$NON-NLS-1$
			else
				System.setProperty("osgi.install.area", area); //$NON-NLS-1$
		}
	}
}
