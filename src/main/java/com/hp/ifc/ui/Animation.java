package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Busy indicator: the image of the given name with a turning arc around it
 * while started (the advanced find shows it while it searches).
 */
public class Animation extends Canvas
{
	private static final int SIZE = 40;

	private static final int DELAY = 100;

	private final Image image;

	private int angle = 0;

	private boolean running = false;

	private final Runnable step = new Runnable() {
		public void run() {
			if (running && !isDisposed()) {
				angle = (angle + 30) % 360;
				redraw();
				getDisplay().timerExec(DELAY, this);
			}
		}
	};

	/**
	 * @param parent the parent composite
	 * @param imageName the image code of the image shown
	 * @param style the style of the canvas
	 */
	public Animation(Composite parent, String imageName, int style)
	{
		super(parent, style | SWT.DOUBLE_BUFFERED);
		image = AppUIManager.getImageProvider().getImage(imageName, 32);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
	}

	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		return new Point(wHint == SWT.DEFAULT ? SIZE : wHint, hHint == SWT.DEFAULT ? SIZE : hHint);
	}

	/**
	 * Starts turning.
	 */
	public void start()
	{
		if (!running) {
			running = true;
			getDisplay().timerExec(DELAY, step);
		}
	}

	/**
	 * Stops turning.
	 */
	public void stop()
	{
		running = false;
		if (!isDisposed()) {
			redraw();
		}
	}

	private void paint(GC gc)
	{
		Point size = getSize();
		if (image != null) {
			gc.drawImage(image, (size.x - image.getBounds().width) / 2, (size.y - image.getBounds().height) / 2);
		}
		if (running) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.setLineWidth(3);
			int d = Math.min(size.x, size.y) - 4;
			gc.drawArc((size.x - d) / 2, (size.y - d) / 2, d, d, -angle, 90);
		}
	}
}
