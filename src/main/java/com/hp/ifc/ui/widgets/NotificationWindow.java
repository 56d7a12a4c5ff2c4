package com.hp.ifc.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A small window near the system tray with an image and a notification text.
 * A click on it notifies its SWT.Selection listeners and hides it.
 */
public class NotificationWindow extends Shell {

	/** how long an auto-hiding notification stays, in milliseconds */
	private static final int SHOW_TIME = 8000;

	private final Label imageLabel;
	private final Label textLabel;
	private final Runnable hider = new Runnable() {
		public void run() {
			if (!isDisposed())
				setVisible(false);
		}
	};

	public NotificationWindow(Display display) {
		super(display, SWT.ON_TOP | SWT.TOOL | SWT.NO_TRIM);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = 10;
		layout.horizontalSpacing = 10;
		setLayout(layout);
		setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		imageLabel = new Label(this, SWT.NONE);
		imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		textLabel = new Label(this, SWT.WRAP);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		imageLabel.setBackground(getBackground());
		textLabel.setBackground(getBackground());
		MouseAdapter click = new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				setVisible(false);
				notifyListeners(SWT.Selection, null);
			}
		};
		addMouseListener(click);
		imageLabel.addMouseListener(click);
		textLabel.addMouseListener(click);
	}

	protected void checkSubclass() {
	}

	/**
	 * Sets the image shown beside the text.
	 */
	public void setImage(Image image) {
		imageLabel.setImage(image);
	}

	public void setNotification(String text) {
		textLabel.setText(text);
	}

	/**
	 * Shows the window in the lower right corner of the screen, or hides it.
	 * @param autoHide true to hide it again after a few seconds
	 */
	public void setVisible(boolean visible, boolean autoHide) {
		if (visible) {
			Point size = computeSize(250, SWT.DEFAULT);
			Rectangle area = getDisplay().getPrimaryMonitor().getClientArea();
			setBounds(area.x + area.width - size.x - 5, area.y + area.height - size.y - 5, size.x, size.y);
		}
		setVisible(visible);
		getDisplay().timerExec(-1, hider);
		if (visible && autoHide)
			getDisplay().timerExec(SHOW_TIME, hider);
	}
}
