package com.hp.ifc.ui.chart;

import com.hp.ifc.ui.AppChartView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;

/**
 * The drawing area of a chart view: it fills the view and paints the chart
 * of its generator. A double click on a bar shows the items of its category.
 */
public class ChartContainer extends Canvas
{
    private final ChartGenerator generator = new ChartGenerator();

    public ChartContainer(AppChartView view)
    {
        super(view, SWT.DOUBLE_BUFFERED);
        view.setLayout(new FillLayout());
        addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent e)
            {
                generator.paint(e.gc, getClientArea());
            }
        });
        addMouseListener(new MouseAdapter()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
                generator.showDetails(e.x, e.y);
            }
        });
    }

    public ChartGenerator getChartGenerator()
    {
        return generator;
    }

    /**
     * Draws the chart again, after its data or settings changed.
     */
    public void updateUI()
    {
        redraw();
    }
}
