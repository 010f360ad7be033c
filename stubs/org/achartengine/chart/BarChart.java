// Stand-in for achartengine's BarChart class, written for this project: holds the bar chart
// type the app passes to ChartFactory.getBarChartView.
package org.achartengine.chart;

/**
 * The stand-in GraphicalView does the drawing; this class only names the bar layouts.
 */
public final class BarChart {

    /** DEFAULT draws the bars of the series side by side at each x value. */
    public enum Type {
        DEFAULT
    }

    private BarChart() {
    }
}
