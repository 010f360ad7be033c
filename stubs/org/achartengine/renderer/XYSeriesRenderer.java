// Stand-in for achartengine's XYSeriesRenderer class, written for this project: the line and
// point settings of one x/y series.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** Sizes are in pixels. Without a point style no markers are drawn. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private float lineWidth = 1f;
    private float pointStrokeWidth = 1f;
    private boolean fillPoints;
    private PointStyle pointStyle;
    private float chartValuesSpacing = 5f;

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** Stroke width of the outline of unfilled point markers. */
    public void setPointStrokeWidth(float width) {
        this.pointStrokeWidth = width;
    }

    public float getPointStrokeWidth() {
        return pointStrokeWidth;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    /** Distance between a point and its value text. */
    public void setChartValuesSpacing(float spacing) {
        this.chartValuesSpacing = spacing;
    }

    public float getChartValuesSpacing() {
        return chartValuesSpacing;
    }
}
