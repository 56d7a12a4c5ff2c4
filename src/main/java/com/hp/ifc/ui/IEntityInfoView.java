package com.hp.ifc.ui;

/**
 * Viewer that shows a list of infos (icons, custom code ...) instead of the
 * items of an entity: the new-item actions and the title of the view take
 * its text and image instead of those of the entity.
 */
public interface IEntityInfoView
{
	/**
	 * @return the name of the listed infos
	 */
	public String getText();

	/**
	 * @return the image code of the listed infos
	 */
	public String getImage();

	/**
	 * @return true if new infos may be created in the view
	 */
	public boolean insertAllowed();
}
