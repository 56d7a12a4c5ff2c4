package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Supplies the images of the console by name, by entity and by file
 * extension. The images belong to the provider: callers do not dispose them.
 */
public interface IImageProvider
{
	/**
	 * @return the image of the name (for instance "wizard/WizardChecklist")
	 */
	public Image getImage(String name);

	/**
	 * @param size 16 or 32 pixels
	 * @return the image of the name in the size
	 */
	public Image getImage(String name, int size);

	/**
	 * @return the image of the name in the size, else the one of the default name
	 */
	public Image getImage(String name, int size, String defaultName);

	/**
	 * @return the icon of the entity in the size
	 */
	public Image getImage(AppEntityInfo entityInfo, int size);

	/**
	 * @return the small (16 pixels) icon of the name
	 */
	public Image getIcon(String name);

	/**
	 * @return the image of the files with the extension (for instance ".xml")
	 */
	public Image getImageByExtension(String extension, int size);

	/**
	 * @return the descriptor of the image of the name (for instance "/commands/open")
	 */
	public ImageDescriptor getImageDescriptor(String name);

	public ImageDescriptor getImageDescriptor(String name, int size);

	public ImageDescriptor getImageDescriptor(AppEntityInfo entityInfo, int size);
}
