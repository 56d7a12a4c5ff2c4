package com.hp.ifc.ui.chart;

import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.text.NumberFormat;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Draws the bar chart of a chart view: one group of bars per category (a value
 * of the X axis), one bar per series, a legend of the series, the value axis
 * and the category axis with its label.
 */
public class ChartGenerator
{
    /** Colours of the series, in turn */
    private static final int[][] PALETTE = { { 79, 129, 189 }, { 192, 80, 77 }, { 155, 187, 89 },
        { 128, 100, 162 }, { 75, 172, 198 }, { 247, 150, 70 } };

    private static final int MARGIN = 8;

    private LegendDetailsProvider detailsProvider;

    private String categoryAxisLabel = ""; //$NON-NLS-1$

    private int decimals;

    /** Series names given for the next data set */
    private Vector pendingSeries = new Vector();

    private Vector series = new Vector();

    /** Category texts and, per category, the values of the series (NaN: none) */
    private Vector categories = new Vector();

    private Vector values = new Vector();

    private AppColor backColor;

    private boolean autoScale = true;

    private double minimum, maximum;

    /** The range of the value axis of the chart */
    private double low, high = 1;

    /** Bars of the last drawing and the category of each */
    private Vector bars = new Vector();

    private Vector barCategories = new Vector();

    private Point size = new Point(640, 480);

    private final ChartCapabilities capabilities = new ChartCapabilities();

    public void setLegendDetailsProvider(LegendDetailsProvider provider)
    {
        detailsProvider = provider;
    }

    public void setCategoryAxisLabel(String label)
    {
        categoryAxisLabel = label == null ? "" : label; //$NON-NLS-1$
    }

    /**
     * @param decimals The number of decimals of the values shown.
     */
    public void setDecimals(int decimals)
    {
        this.decimals = decimals;
    }

    /**
     * Adds the name of a series of the next data set.
     */
    public void setSerLeg(String name)
    {
        pendingSeries.addElement(name == null ? "" : name.trim()); //$NON-NLS-1$
    }

    public void clearSerLeg()
    {
        pendingSeries = new Vector();
    }

    /**
     * Takes the data of the chart from the records: a category per record.
     * 
     * @param rs The records.
     * @param valueColumns The fields holding the values of the series.
     * @param labelColumn The field holding the category text.
     */
    public void setDataSet(AppRecordset rs, int[] valueColumns, int labelColumn)
    {
        series = pendingSeries;
        pendingSeries = new Vector();
        categories = new Vector();
        values = new Vector();
        if (rs.getRecordCount() == 0)
            return;
        AppField label = rs.getField(labelColumn);
        rs.moveFirst();
        while (!rs.getEOF())
        {
            String text = label.getString();
            categories.addElement(text == null ? "" : text); //$NON-NLS-1$
            double[] row = new double[valueColumns.length];
            for (int i = 0; i < valueColumns.length; i++)
            {
                AppField field = rs.getField(valueColumns[i]);
                row[i] = field.isNull() ? Double.NaN : field.getDouble();
            }
            values.addElement(row);
            rs.moveNext();
        }
        rs.moveFirst();
    }

    /**
     * Works out the range of the value axis from the data, or takes the fixed
     * range of the view.
     */
    public void createChart()
    {
        if (!autoScale && maximum > minimum)
        {
            low = minimum;
            high = maximum;
            return;
        }
        low = 0;
        high = 0;
        boolean whole = true;
        for (int r = 0; r < values.size(); r++)
        {
            double[] row = (double[])values.elementAt(r);
            for (int i = 0; i < row.length; i++)
            {
                if (!Double.isNaN(row[i]))
                {
                    low = Math.min(low, row[i]);
                    high = Math.max(high, row[i]);
                    whole &= row[i] == Math.rint(row[i]);
                }
            }
        }
        // five steps of 1, 2 or 5 times a power of ten (whole steps for whole values)
        double base = Math.pow(10, Math.floor(Math.log10(Math.max(high - low, 1e-9) / 5)));
        double[] factors = { 1, 2, 5, 10, 20 };
        double step = base;
        for (int i = 0; i < factors.length; i++)
        {
            step = Math.max(whole ? 1 : 0, base * factors[i]);
            if (Math.floor(low / step) * step + 5 * step >= high)
                break;
        }
        low = Math.floor(low / step) * step;
        high = low + 5 * step;
    }

    /**
     * Takes the background colour and the value axis range of the view.
     */
    public void loadProperties(AppChartViewInfo info)
    {
        backColor = info.getBackColor();
        autoScale = info.getYaxisAutoScale();
        minimum = info.getYaxisMinimum();
        maximum = info.getYaxisMaximum();
    }

    /**
     * Stores the background colour in the view.
     */
    public void saveProperties(AppChartViewInfo info)
    {
        if (backColor != null)
            info.setBackColor(backColor);
    }

    public ChartCapabilities getChartCapabilities()
    {
        return capabilities;
    }

    /**
     * Shows the items of the category of the bar at the point.
     */
    void showDetails(int x, int y)
    {
        for (int i = 0; detailsProvider != null && i < bars.size(); i++)
        {
            if (((Rectangle)bars.elementAt(i)).contains(x, y))
            {
                detailsProvider.showDetails((String)barCategories.elementAt(i));
                return;
            }
        }
    }

    /**
     * @return a picture of the chart in the size it was last drawn; the caller disposes it.
     */
    public Image createImage(Display display)
    {
        Image image = new Image(display, size.x, size.y);
        GC gc = new GC(image);
        try
        {
            paint(gc, image.getBounds());
        }
        finally
        {
            gc.dispose();
        }
        return image;
    }

    /**
     * Draws the chart into the area.
     */
    void paint(GC gc, Rectangle area)
    {
        if (area.width > 0 && area.height > 0)
            size = new Point(area.width, area.height);
        bars = new Vector();
        barCategories = new Vector();
        Display display = gc.getDevice() instanceof Display ? (Display)gc.getDevice() : Display.getCurrent();
        Color black = display.getSystemColor(SWT.COLOR_BLACK);
        Color grey = display.getSystemColor(SWT.COLOR_GRAY);
        gc.setBackground(backColor == null || backColor.getRGB() == 983040 ? display.getSystemColor(SWT.COLOR_WHITE)
            : AppUIManager.getColorProvider().getColor(backColor));
        gc.fillRectangle(area);
        gc.setForeground(black);
        if (categories.size() == 0)
            return;
        int lineHeight = gc.getFontMetrics().getHeight();
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);

        // legend: one line of coloured boxes and series names on top
        int x = area.x + MARGIN;
        int top = area.y + MARGIN;
        for (int i = 0; i < series.size(); i++)
        {
            gc.setBackground(color(i));
            gc.fillRectangle(x, top + 2, lineHeight - 4, lineHeight - 4);
            x += lineHeight;
            gc.drawString((String)series.elementAt(i), x, top, true);
            x += gc.textExtent((String)series.elementAt(i)).x + 2 * MARGIN;
        }
        if (series.size() > 0)
            top += lineHeight + MARGIN;

        // value axis with five steps
        int axisWidth = Math.max(gc.textExtent(format.format(high)).x, gc.textExtent(format.format(low)).x);
        int left = area.x + MARGIN + axisWidth + 4;
        int bottom = area.y + area.height - MARGIN - 2 * lineHeight - 4;
        int right = area.x + area.width - MARGIN;
        if (right - left < 10 || bottom - top < 10)
            return;
        for (int step = 0; step <= 5; step++)
        {
            double value = low + (high - low) * step / 5;
            int y = yOf(value, top, bottom);
            gc.setForeground(grey);
            gc.drawLine(left, y, right, y);
            gc.setForeground(black);
            String text = format.format(value);
            gc.drawString(text, left - 4 - gc.textExtent(text).x, y - lineHeight / 2, true);
        }
        gc.drawLine(left, top, left, bottom);

        // bars and category texts
        int count = categories.size();
        double groupWidth = (double)(right - left) / count;
        int seriesCount = Math.max(1, ((double[])values.elementAt(0)).length);
        int barWidth = Math.max(1, (int)(groupWidth * 0.8 / seriesCount));
        int zero = yOf(Math.max(low, Math.min(0, high)), top, bottom);
        int textEvery = 1;
        for (int c = 0; c < count; c++)
            textEvery = Math.max(textEvery, (int)Math.ceil((gc.textExtent((String)categories.elementAt(c)).x + 4) / groupWidth));
        for (int c = 0; c < count; c++)
        {
            double[] row = (double[])values.elementAt(c);
            int groupLeft = left + (int)(c * groupWidth + groupWidth * 0.1);
            for (int i = 0; i < row.length; i++)
            {
                if (Double.isNaN(row[i]))
                    continue;
                int y = yOf(row[i], top, bottom);
                Rectangle bar = new Rectangle(groupLeft + i * barWidth, Math.min(y, zero), barWidth, Math.max(1, Math.abs(zero - y)));
                gc.setBackground(color(i));
                gc.fillRectangle(bar);
                bars.addElement(bar);
                barCategories.addElement(categories.elementAt(c));
            }
            if (c % textEvery == 0)
            {
                String text = (String)categories.elementAt(c);
                int center = left + (int)(c * groupWidth + groupWidth / 2);
                gc.drawString(text, center - gc.textExtent(text).x / 2, bottom + 2, true);
            }
        }
        gc.drawLine(left, zero, right, zero);
        Point extent = gc.textExtent(categoryAxisLabel);
        gc.drawString(categoryAxisLabel, left + (right - left - extent.x) / 2, bottom + lineHeight + 4, true);
    }

    private int yOf(double value, int top, int bottom)
    {
        double v = Math.max(low, Math.min(high, value));
        return bottom - (int)Math.round((v - low) / (high - low) * (bottom - top));
    }

    private static Color color(int series)
    {
        int[] rgb = PALETTE[series % PALETTE.length];
        return AppUIManager.getColorProvider().getColor(rgb[0], rgb[1], rgb[2]);
    }
}
