/*
 * Copies a chart to the clipboard as a picture: run draws the generator's chart into a new image
 * at its last drawn size, puts the image data on the clipboard, then disposes both.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.chart.ChartGenerator;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Copies the picture of a chart to the clipboard.
 */
public class CopyAction extends Action
{
    private final ChartGenerator generator;

    public CopyAction(ChartGenerator generator)
    {
        this.generator = generator;
    }

    public void run()
    {
        // Display.getCurrent is null off the UI thread, so run must be called on that thread.
        Display display = Display.getCurrent();
        Image image = generator.createImage(display);
        Clipboard clipboard = new Clipboard(display);
        try
        {
            clipboard.setContents(new Object[] { image.getImageData() },
                new Transfer[] { ImageTransfer.getInstance() });
        }
        finally
        {
            clipboard.dispose();
            image.dispose();
        }
    }
}
