/*
 * Shows an image file from the application images folder inside a Swing panel by putting it in an
 * ImageIcon on a JLabel that is added to that panel.
 */
package com.hp.ifc.ui.comp;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.util.AppDebug;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OVImage extends OVAbstractComponent
{
	private final JPanel panel;
	private ImageIcon image;
	public static final String REVISION = "$Revision: $";

	public OVImage() {
		this(null);
	}
	
	public OVImage(String iconFileName)
	{
		super(new JPanel());
		this.image = null;
		this.panel = (JPanel) super.component;
		loadImage(iconFileName);
	}
	
	/**
	 * A null name does nothing. Each successful call adds another label and replaces the image
	 * field. A load failure is only reported through AppDebug.
	 */
	public void loadImage(final String filename){
		
		if (filename != null){
			final String fullFileName = AppSystem.getImagesFolder().concat(filename);
			File file = new File(fullFileName);
			if (file.exists()){
				try {
					this.image = new ImageIcon(fullFileName);
					JLabel jlabel = new JLabel();
					jlabel.setIcon(this.image);
					panel.add(jlabel);
				} catch (Throwable ex) {
					AppDebug.error("Could not load image: " + fullFileName + "." , ex);
				}
			}else{
				AppDebug.assertTrue(true,"Image could not be found: " + fullFileName + "." );
			}
		} 

}
}
