package com.hp.ifc.ui.chart;

/**
 * Shows the items behind a category of a chart (a bar or its legend text).
 */
public interface LegendDetailsProvider
{
    /**
     * @param text The text of the category (the X axis value).
     */
    void showDetails(String text);
}
