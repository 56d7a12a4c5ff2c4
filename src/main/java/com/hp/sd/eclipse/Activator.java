package com.hp.sd.eclipse;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

	// The shared instance, set while the plug-in runs in the platform
	private static Activator plugin;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path. Outside the platform the file is loaded from the class
	 * path.
	 * 
	 * @param path
	 *            the path, e.g. "icons/refresh.gif"
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		if (plugin != null) {
			return imageDescriptorFromPlugin(plugin.getBundle().getSymbolicName(), path);
		}
		return ImageDescriptor.createFromFile(Activator.class, path.startsWith("/") ? path : "/" + path); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
