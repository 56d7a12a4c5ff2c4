package com.hp.ifc.ui.chart;

import com.hp.ifc.ui.AppMessageBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Saves the picture of a chart to a file: PNG, or BMP and JPEG by the
 * extension of the file name.
 */
public class ChartCapabilities
{
    /**
     * @param generator The chart.
     * @param fileName The file; null asks the user for one.
     */
    public void save(ChartGenerator generator, String fileName)
    {
        Display display = Display.getCurrent();
        if (fileName == null)
        {
            FileDialog dlg = new FileDialog(display.getActiveShell(), SWT.SAVE);
            dlg.setFilterExtensions(new String[] { "*.png", "*.bmp", "*.jpg" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            dlg.setOverwrite(true);
            fileName = dlg.open();
            if (fileName == null)
                return;
        }
        String lower = fileName.toLowerCase();
        int format = lower.endsWith(".bmp") ? SWT.IMAGE_BMP //$NON-NLS-1$
            : (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) ? SWT.IMAGE_JPEG : SWT.IMAGE_PNG; //$NON-NLS-1$ //$NON-NLS-2$
        Image image = generator.createImage(display);
        try
        {
            ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] { image.getImageData() };
            loader.save(fileName, format);
        }
        catch (Throwable t)
        {
            AppMessageBox.showError(t);
        }
        finally
        {
            image.dispose();
        }
    }
}
