// Stand-in for achartengine's GraphicalView class, written for this project: a plain View that
// keeps the dataset and renderer it is given and draws them simply.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;
import java.util.Map;

/**
 * Draws, from the renderer's settings at draw time: the chart title on top, the legend at the
 * bottom, y labels on the left, x labels (numeric ticks and text labels) below the x axis, the
 * axes and grid, and each series (series i with series renderer i) as a polyline or as bars in
 * its renderer's colour. Axis limits the renderer leaves unset come from the data. Sizes are in
 * pixels, as the renderer gives them.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    /** Null for a line chart. */
    private final BarChart.Type barType;
    /**
     * The real achartengine ChartFactory refuses a dataset and renderer whose series counts
     * differ, so every series there has its own renderer; this stub accepts a mismatch and draws
     * any series past the renderer count with this default renderer.
     */
    private final SimpleSeriesRenderer fallbackRenderer = new XYSeriesRenderer();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    private float zoomRate = 1f;

    /**
     * The public achartengine GraphicalView is built from a chart object; this stub's package-only
     * constructor takes the dataset, renderer and bar type directly, so views can only come from
     * ChartFactory.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type barType) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.barType = barType;
    }

    /** Kept only: the stand-in chart does not zoom. */
    public void setZoomRate(float rate) {
        this.zoomRate = rate;
    }

    /**
     * The public achartengine view also handles touch panning and zooming when the renderer
     * enables them; this stub overrides no touch handling, so those renderer settings have no
     * effect here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        XYMultipleSeriesRenderer r = renderer;
        float gap = 4f * getResources().getDisplayMetrics().density;
        boolean bars = barType != null;
        int seriesCount = dataset.getSeriesCount();

        // ---- ranges: the renderer's limits, else the data's
        double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
        double dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                dataMinX = Math.min(dataMinX, series.getX(i));
                dataMaxX = Math.max(dataMaxX, series.getX(i));
                dataMinY = Math.min(dataMinY, series.getY(i));
                dataMaxY = Math.max(dataMaxY, series.getY(i));
            }
        }
        Map<Double, String> textLabels = r.getXTextLabels();
        for (Double x : textLabels.keySet()) {
            dataMinX = Math.min(dataMinX, x);
            dataMaxX = Math.max(dataMaxX, x);
        }
        if (dataMinX > dataMaxX) {
            dataMinX = 0;
            dataMaxX = 1;
        }
        if (dataMinY > dataMaxY) {
            dataMinY = 0;
            dataMaxY = 1;
        }
        if (!bars && dataMaxY > dataMinY) {
            // A margin above and below the lines, without going below 0 for values that are not
            // negative.
            double pad = (dataMaxY - dataMinY) * 0.05;
            dataMinY = dataMinY >= 0 ? Math.max(0, dataMinY - pad) : dataMinY - pad;
            dataMaxY += pad;
        }
        if (bars) {
            dataMinX -= 0.5;
            dataMaxX += 0.5;
            dataMinY = Math.min(dataMinY, 0);
            dataMaxY = Math.max(dataMaxY, 0);
        }
        double xMin = Double.isNaN(r.getXAxisMin()) ? dataMinX : r.getXAxisMin();
        double xMax = Double.isNaN(r.getXAxisMax()) ? dataMaxX : r.getXAxisMax();
        double yMin = Double.isNaN(r.getYAxisMin()) ? dataMinY : r.getYAxisMin();
        double yMax = Double.isNaN(r.getYAxisMax()) ? dataMaxY : r.getYAxisMax();
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }

        // ---- layout
        float top = gap;
        String title = r.getChartTitle();
        boolean hasTitle = title != null && title.length() > 0;
        if (hasTitle) {
            textPaint.setTextSize(r.getChartTitleTextSize());
            top += textPaint.getFontSpacing() + gap;
        }
        textPaint.setTextSize(r.getLegendTextSize());
        float legendLine = textPaint.getFontSpacing();
        int legendRows = r.isShowLegend() && seriesCount > 0 ? layoutLegend(null, width, 0, gap) : 0;
        float legendHeight = legendRows == 0 ? 0 : legendRows * legendLine + gap;

        textPaint.setTextSize(r.getLabelsTextSize());
        float labelLine = textPaint.getFontSpacing();
        boolean showLabels = r.isShowLabels();
        float xLabelsSpace = Math.max(gap, r.getXLabelsPadding());
        float bottom = height - gap - legendHeight - (showLabels ? xLabelsSpace + labelLine : 0);

        int yCount = showLabels ? Math.max(0, r.getYLabels()) : 0;
        String[] yTexts = new String[yCount];
        double[] yValues = new double[yCount];
        float yLabelWidth = 0;
        for (int i = 0; i < yCount; i++) {
            yValues[i] = yCount == 1 ? yMin : yMin + (yMax - yMin) * i / (yCount - 1);
            yTexts[i] = formatTick(yValues[i], yMax - yMin);
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(yTexts[i]));
        }
        float left = gap * 2 + yLabelWidth + (yCount > 0 ? gap : 0);
        float right = width - gap * 3;
        if (right <= left || bottom <= top) {
            return;
        }
        float plotW = right - left;
        float plotH = bottom - top;

        // ---- backgrounds
        if (r.isApplyBackgroundColor()) {
            canvas.drawColor(r.getBackgroundColor());
        }
        if (Color.alpha(r.getMarginsColor()) != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.getMarginsColor());
            canvas.drawRect(0, 0, width, top, paint);
            canvas.drawRect(0, bottom, width, height, paint);
            canvas.drawRect(0, top, left, bottom, paint);
            canvas.drawRect(right, top, width, bottom, paint);
        }

        // ---- title
        if (hasTitle) {
            textPaint.setTextSize(r.getChartTitleTextSize());
            textPaint.setColor(r.getLabelsColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, width / 2f, gap - textPaint.ascent(), textPaint);
        }

        // ---- grid and y labels
        int axes = r.getAxesColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        textPaint.setTextSize(r.getLabelsTextSize());
        textPaint.setColor(r.getYLabelsColor(0));
        Paint.Align yAlign = r.getYLabelsAlign() == null ? Paint.Align.RIGHT : r.getYLabelsAlign();
        textPaint.setTextAlign(yAlign);
        float yLabelX;
        if (yAlign == Paint.Align.LEFT) {
            yLabelX = Math.max(0, gap + r.getYLabelsPadding());
        } else if (yAlign == Paint.Align.CENTER) {
            yLabelX = (left - gap) / 2;
        } else {
            yLabelX = left - gap - Math.max(0, r.getYLabelsPadding());
        }
        for (int i = 0; i < yCount; i++) {
            float y = toY(yValues[i], yMin, yMax, top, plotH);
            if (r.isShowGrid()) {
                paint.setColor(Color.argb(60, Color.red(axes), Color.green(axes), Color.blue(axes)));
                canvas.drawLine(left, y, right, y, paint);
            }
            canvas.drawText(yTexts[i], yLabelX, y - (textPaint.ascent() + textPaint.descent()) / 2,
                    textPaint);
        }

        // ---- x labels: numeric ticks, then the text labels, skipping ones that would overlap
        textPaint.setColor(r.getXLabelsColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float xLabelBaseline = bottom + xLabelsSpace - textPaint.ascent();
        if (showLabels && r.getXLabels() > 0) {
            int count = r.getXLabels();
            for (int i = 0; i < count; i++) {
                double x = count == 1 ? xMin : xMin + (xMax - xMin) * i / (count - 1);
                canvas.drawText(formatTick(x, xMax - xMin), toX(x, xMin, xMax, left, plotW),
                        xLabelBaseline, textPaint);
            }
        }
        float lastRight = -Float.MAX_VALUE;
        for (Map.Entry<Double, String> label : textLabels.entrySet()) {
            double x = label.getKey();
            if (x < xMin || x > xMax) {
                continue;
            }
            float px = toX(x, xMin, xMax, left, plotW);
            if (r.isShowGrid()) {
                paint.setColor(Color.argb(60, Color.red(axes), Color.green(axes), Color.blue(axes)));
                canvas.drawLine(px, top, px, bottom, paint);
            }
            String text = label.getValue();
            if (!showLabels || text == null) {
                continue;
            }
            float half = textPaint.measureText(text) / 2;
            if (px - half < lastRight + gap) {
                continue;
            }
            canvas.drawText(text, px, xLabelBaseline, textPaint);
            lastRight = px + half;
        }

        // ---- axes
        if (r.isShowAxes()) {
            paint.setColor(axes);
            paint.setStrokeWidth(1.5f);
            canvas.drawLine(left, top, left, bottom, paint);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }

        // ---- series
        canvas.save();
        canvas.clipRect(left - gap * 2, top - gap * 2, right + gap * 2, bottom);
        double unit = plotW / (xMax - xMin);
        float groupWidth = (float) (unit / (1 + Math.max(0, r.getBarSpacing())));
        float barWidth = seriesCount == 0 ? 0 : groupWidth / seriesCount;
        float base = toY(Math.max(yMin, Math.min(yMax, 0)), yMin, yMax, top, plotH);
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer sr = s < r.getSeriesRendererCount()
                    ? r.getSeriesRendererAt(s) : fallbackRenderer;
            if (bars) {
                drawBars(canvas, series, sr, xMin, xMax, yMin, yMax, left, top, plotW, plotH,
                        groupWidth, barWidth, s, base);
            } else {
                drawLine(canvas, series, sr, xMin, xMax, yMin, yMax, left, top, plotW, plotH);
            }
        }
        canvas.restore();

        // ---- legend
        if (legendRows > 0) {
            layoutLegend(canvas, width, height - gap - legendRows * legendLine, gap);
        }
    }

    private void drawLine(Canvas canvas, XYSeries series, SimpleSeriesRenderer sr, double xMin,
            double xMax, double yMin, double yMax, float left, float top, float plotW, float plotH) {
        int n = series.getItemCount();
        if (n == 0) {
            return;
        }
        XYSeriesRenderer xr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : null;
        float lineWidth = xr != null ? xr.getLineWidth() : 1f;
        path.reset();
        for (int i = 0; i < n; i++) {
            float px = toX(series.getX(i), xMin, xMax, left, plotW);
            float py = toY(series.getY(i), yMin, yMax, top, plotH);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        paint.setColor(sr.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        canvas.drawPath(path, paint);

        PointStyle style = xr != null ? xr.getPointStyle() : null;
        float radius = Math.max(3f * getResources().getDisplayMetrics().density, lineWidth);
        for (int i = 0; i < n; i++) {
            float px = toX(series.getX(i), xMin, xMax, left, plotW);
            float py = toY(series.getY(i), yMin, yMax, top, plotH);
            if (style != null) {
                paint.setStyle(xr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(xr.isFillPoints() ? 1f : xr.getPointStrokeWidth());
                if (style == PointStyle.SQUARE) {
                    canvas.drawRect(px - radius, py - radius, px + radius, py + radius, paint);
                } else {
                    canvas.drawCircle(px, py, radius, paint);
                }
            }
            if (sr.isDisplayChartValues()) {
                float spacing = xr != null ? xr.getChartValuesSpacing() : 5f;
                drawValue(canvas, sr, series.getY(i), px, py - radius - spacing);
            }
        }
    }

    private void drawBars(Canvas canvas, XYSeries series, SimpleSeriesRenderer sr, double xMin,
            double xMax, double yMin, double yMax, float left, float top, float plotW, float plotH,
            float groupWidth, float barWidth, int index, float base) {
        paint.setColor(sr.getColor());
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < series.getItemCount(); i++) {
            float center = toX(series.getX(i), xMin, xMax, left, plotW);
            float barLeft = center - groupWidth / 2 + index * barWidth;
            float py = toY(series.getY(i), yMin, yMax, top, plotH);
            rect.set(barLeft, Math.min(py, base), barLeft + barWidth, Math.max(py, base));
            canvas.drawRect(rect, paint);
            if (sr.isDisplayChartValues()) {
                float spacing = sr instanceof XYSeriesRenderer
                        ? ((XYSeriesRenderer) sr).getChartValuesSpacing() : 5f;
                drawValue(canvas, sr, series.getY(i), barLeft + barWidth / 2, rect.top - spacing);
            }
        }
    }

    private void drawValue(Canvas canvas, SimpleSeriesRenderer sr, double value, float x, float y) {
        textPaint.setTextSize(sr.getChartValuesTextSize());
        textPaint.setColor(sr.getColor());
        textPaint.setTextAlign(sr.getChartValuesTextAlign() == null ? Paint.Align.CENTER
                : sr.getChartValuesTextAlign());
        canvas.drawText(formatValue(value), x, y, textPaint);
    }

    /**
     * Lays out the legend items (a swatch and the series title) in rows across the width; draws
     * them from y = top when canvas is not null. Returns the number of rows.
     */
    private int layoutLegend(Canvas canvas, int width, float top, float gap) {
        textPaint.setTextSize(renderer.getLegendTextSize());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float line = textPaint.getFontSpacing();
        float swatch = line * 0.8f;
        float x = gap * 2;
        int rows = 1;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            String title = dataset.getSeriesAt(s).getTitle();
            if (title == null) {
                title = "";
            }
            float itemWidth = swatch + gap + textPaint.measureText(title) + gap * 3;
            if (x > gap * 2 && x + itemWidth > width) {
                x = gap * 2;
                rows++;
            }
            if (canvas != null) {
                float rowTop = top + (rows - 1) * line;
                float cy = rowTop + line / 2;
                SimpleSeriesRenderer sr = s < renderer.getSeriesRendererCount()
                        ? renderer.getSeriesRendererAt(s) : fallbackRenderer;
                paint.setColor(sr.getColor());
                if (barType != null) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, cy - swatch / 3, x + swatch, cy + swatch / 3, paint);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Math.max(2f, sr instanceof XYSeriesRenderer
                            ? ((XYSeriesRenderer) sr).getLineWidth() : 1f));
                    canvas.drawLine(x, cy, x + swatch, cy, paint);
                }
                textPaint.setColor(renderer.getLabelsColor());
                canvas.drawText(title, x + swatch + gap, rowTop - textPaint.ascent(), textPaint);
            }
            x += itemWidth;
        }
        return rows;
    }

    private static float toX(double x, double xMin, double xMax, float left, float plotW) {
        return (float) (left + (x - xMin) / (xMax - xMin) * plotW);
    }

    private static float toY(double y, double yMin, double yMax, float top, float plotH) {
        return (float) (top + plotH - (y - yMin) / (yMax - yMin) * plotH);
    }

    /** Axis tick text: fewer decimals for wider ranges. */
    private static String formatTick(double value, double range) {
        if (range >= 20) {
            return String.valueOf(Math.round(value));
        }
        if (range >= 2) {
            return String.format(Locale.US, "%.1f", value);
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /** A whole value without decimals, else up to two decimals. */
    private static String formatValue(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return String.valueOf((long) value);
        }
        String text = String.format(Locale.US, "%.2f", value);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }
}
