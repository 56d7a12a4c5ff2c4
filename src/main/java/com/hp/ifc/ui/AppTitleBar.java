package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Coloured title bar shown above a form, a navigation pane or a grid: an
 * image and a bold text in the title colours of the system.
 */
public class AppTitleBar extends Composite
{
	private final CLabel label;

	private Font font;

	/**
	 * @param parent the parent composite
	 * @param align SWT.LEFT or SWT.RIGHT: alignment of the text
	 * @param large true for a larger font
	 */
	public AppTitleBar(Composite parent, int align, boolean large)
	{
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		Display display = parent.getDisplay();
		label = new CLabel(this, align | SWT.SHADOW_NONE);
		label.setBackground(display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
		label.setForeground(display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
		FontData[] fd = label.getFont().getFontData();
		for (int i = 0; i < fd.length; i++) {
			fd[i].setStyle(SWT.BOLD);
			if (large) {
				fd[i].setHeight(fd[i].getHeight() + 2);
			}
		}
		font = new Font(display, fd);
		label.setFont(font);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
	}

	public void setText(String text)
	{
		label.setText(text == null ? "" : text); //$NON-NLS-1$
	}

	public void setImage(Image image)
	{
		label.setImage(image);
	}

	/**
	 * @param name the image code of the image provider
	 */
	public void setImage(String name)
	{
		label.setImage(AppUIManager.getImageProvider().getImage(name, 16));
	}
}
