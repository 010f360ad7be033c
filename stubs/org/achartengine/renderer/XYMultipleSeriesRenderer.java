// Stand-in for achartengine's XYMultipleSeriesRenderer class, written for this project: the
// chart-wide settings and the series renderers of one x/y chart.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sizes are in pixels. An axis limit that is not set (NaN) is taken from the data. Zoom, pan,
 * click, scroll, legend fitting and axis title size are kept but have no effect: the stand-in
 * chart is a still picture without axis titles.
 */
public class XYMultipleSeriesRenderer {

    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    private final Map<Integer, Integer> yLabelsColors = new HashMap<Integer, Integer>();

    private String chartTitle = "";
    private float chartTitleTextSize = 15f;
    private float labelsTextSize = 10f;
    private float legendTextSize = 12f;
    private int labelsColor = Color.DKGRAY;
    private int xLabelsColor = Color.DKGRAY;
    private int axesColor = Color.GRAY;
    private int backgroundColor = Color.WHITE;
    private boolean applyBackgroundColor;
    private int marginsColor = Color.TRANSPARENT;
    private boolean showGrid;
    private boolean showAxes = true;
    private boolean showLabels = true;
    private boolean showLegend = true;
    private int xLabels = 5;
    private int yLabels = 5;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    private float xLabelsPadding;
    private float yLabelsPadding;
    private double barSpacing;
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;

    // Kept only: the stand-in chart does not react to touch and draws no axis titles.
    private boolean inScroll;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean clickEnabled;
    private boolean zoomButtonsVisible;
    private boolean fitLegend;
    private float axisTitleTextSize = 12f;

    // ---- series renderers

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    // ---- titles and text

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitleTextSize(float size) {
        this.chartTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    /** Size of the axis label texts. */
    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLegendTextSize(float size) {
        this.legendTextSize = size;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setAxisTitleTextSize(float size) {
        this.axisTitleTextSize = size;
    }

    // ---- colours

    /** Colour of the chart title and the legend texts. */
    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /** Colour of the y labels of one scale; the stand-in draws scale 0. */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColors.put(scale, color);
    }

    /** The colour set for the scale, else the labels colour. */
    public int getYLabelsColor(int scale) {
        Integer color = yLabelsColors.get(scale);
        return color != null ? color : labelsColor;
    }

    public void setAxesColor(int color) {
        this.axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    /** Colour of the plot area, used only when applyBackgroundColor is set. */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    /** Colour of the area around the plot (title, labels, legend). */
    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    // ---- what is shown

    public void setShowGrid(boolean show) {
        this.showGrid = show;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowAxes(boolean show) {
        this.showAxes = show;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    /** When false no axis labels are drawn. */
    public void setShowLabels(boolean show) {
        this.showLabels = show;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLegend(boolean show) {
        this.showLegend = show;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setFitLegend(boolean fit) {
        this.fitLegend = fit;
    }

    // ---- labels

    /** Number of numeric x labels; 0 leaves only the text labels. */
    public void setXLabels(int count) {
        this.xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    /** Number of numeric y labels; 0 draws none. */
    public void setYLabels(int count) {
        this.yLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    /** Adds (or replaces) the text label drawn at x. */
    public synchronized void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** The text labels by x, in ascending x. */
    public synchronized Map<Double, String> getXTextLabels() {
        return Collections.unmodifiableMap(new TreeMap<Double, String>(xTextLabels));
    }

    /** Where the y labels sit in the left margin: LEFT at its outer edge, RIGHT by the axis. */
    public void setYLabelsAlign(Paint.Align align) {
        this.yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    /** Distance between the x axis and the x labels. */
    public void setXLabelsPadding(float padding) {
        this.xLabelsPadding = padding;
    }

    public float getXLabelsPadding() {
        return xLabelsPadding;
    }

    /** Distance between the y labels and their edge of the margin (see setYLabelsAlign). */
    public void setYLabelsPadding(float padding) {
        this.yLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    // ---- bars

    /** Space between bar groups, as a share of a group's width. */
    public void setBarSpacing(double spacing) {
        this.barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    // ---- range

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    /** Sets x min, x max, y min and y max, in that order. */
    public void setRange(double[] range) {
        xAxisMin = range[0];
        xAxisMax = range[1];
        yAxisMin = range[2];
        yAxisMax = range[3];
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    // ---- interaction (kept only)

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        this.zoomXEnabled = x;
        this.zoomYEnabled = y;
    }

    public void setPanEnabled(boolean x, boolean y) {
        this.panXEnabled = x;
        this.panYEnabled = y;
    }

    public void setPanEnabled(boolean enabled) {
        setPanEnabled(enabled, enabled);
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }
}
