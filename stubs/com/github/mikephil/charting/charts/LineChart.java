// Stand-in for MPAndroidChart's LineChart class, written for this project: a plain View that
// keeps the LineData it is given and draws it simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws a legend (one colour swatch and label per data set) along the top, a y axis with value
 * labels, and an x axis with one slot per x label. Each data set is drawn in list order as a
 * polyline in its colour (a set of one entry as a short level line across its slot), with point
 * markers when its circle size is above 0. Without data only the axes are drawn.
 */
public class LineChart extends View {

    private static final int Y_LABEL_COUNT = 5;
    private static final int AXIS_COLOR = Color.rgb(120, 120, 120);
    private static final int GRID_COLOR = Color.rgb(225, 225, 225);
    private static final int TEXT_COLOR = Color.rgb(80, 80, 80);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private LineData data;

    public LineChart(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f,
                getResources().getDisplayMetrics()));
    }

    /** Keeps the data (null clears the chart) and redraws. */
    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float gap = 6f * density;
        float textHeight = textPaint.getFontSpacing();
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        List<LineDataSet> sets = data == null ? null : data.getDataSets();
        List<String> labels = data == null ? null : data.getXLabels();

        // Value range over every entry of every set.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        int slots = labels == null ? 0 : labels.size();
        if (sets != null) {
            for (LineDataSet set : sets) {
                for (Entry e : set.getEntries()) {
                    min = Math.min(min, e.getValue());
                    max = Math.max(max, e.getValue());
                    slots = Math.max(slots, e.getXIndex() + 1);
                }
            }
        }
        boolean hasValues = min <= max;
        if (!hasValues) {
            min = 0f;
            max = 1f;
        } else if (min == max) {
            min -= 1f;
            max += 1f;
        } else {
            // A margin above and below, without going below 0 for values that are not negative.
            float pad = (max - min) * 0.1f;
            min = min >= 0f ? Math.max(0f, min - pad) : min - pad;
            max += pad;
        }

        // Legend along the top, wrapping when a row is full.
        float top = gap;
        if (sets != null && !sets.isEmpty()) {
            float x = gap;
            float swatch = textHeight * 0.6f;
            for (LineDataSet set : sets) {
                String label = set.getLabel() == null ? "" : set.getLabel().trim();
                float itemWidth = swatch + gap / 2 + textPaint.measureText(label) + gap * 2;
                if (x > gap && x + itemWidth > width) {
                    x = gap;
                    top += textHeight;
                }
                fillPaint.setColor(set.getColor());
                float cy = top + textHeight / 2;
                canvas.drawRect(x, cy - swatch / 2, x + swatch, cy + swatch / 2, fillPaint);
                canvas.drawText(label, x + swatch + gap / 2, top - textPaint.ascent(), textPaint);
                x += itemWidth;
            }
            top += textHeight + gap;
        }

        // Plot area: y labels on the left, x labels below.
        String[] yTexts = new String[Y_LABEL_COUNT];
        float yLabelWidth = 0f;
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = min + (max - min) * i / (Y_LABEL_COUNT - 1);
            yTexts[i] = formatValue(value, max - min);
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(yTexts[i]));
        }
        float left = gap + yLabelWidth + gap;
        float right = width - gap * 2;
        float bottom = height - gap - textHeight - gap;
        if (right <= left || bottom <= top) {
            return;
        }

        // Grid lines and y labels.
        linePaint.setStrokeWidth(1f);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float y = bottom - (bottom - top) * i / (Y_LABEL_COUNT - 1);
            if (i > 0) {
                linePaint.setColor(GRID_COLOR);
                canvas.drawLine(left, y, right, y, linePaint);
            }
            if (hasValues) {
                canvas.drawText(yTexts[i], left - gap, y + textHeight / 3, textPaint);
            }
        }

        // Axes.
        linePaint.setColor(AXIS_COLOR);
        linePaint.setStrokeWidth(density);
        canvas.drawLine(left, top, left, bottom, linePaint);
        canvas.drawLine(left, bottom, right, bottom, linePaint);

        if (slots <= 0) {
            return;
        }
        float slotWidth = (right - left) / slots;

        // X labels, thinned out so that they do not overlap.
        if (labels != null && !labels.isEmpty()) {
            float widest = 0f;
            for (String label : labels) {
                if (label != null) {
                    widest = Math.max(widest, textPaint.measureText(label));
                }
            }
            int step = Math.max(1, (int) Math.ceil((widest + gap) / slotWidth));
            textPaint.setTextAlign(Paint.Align.CENTER);
            float y = bottom + gap - textPaint.ascent();
            for (int i = 0; i < labels.size(); i += step) {
                String label = labels.get(i);
                if (label != null) {
                    canvas.drawText(label, left + slotWidth * (i + 0.5f), y, textPaint);
                }
            }
        }

        if (sets == null || !hasValues) {
            return;
        }
        // Lines in list order, then their point markers.
        canvas.save();
        canvas.clipRect(left, top - gap, right + gap, bottom + gap);
        for (LineDataSet set : sets) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float px = left + slotWidth * (e.getXIndex() + 0.5f);
                float py = bottom - (bottom - top) * (e.getValue() - min) / (max - min);
                if (entries.size() == 1) {
                    // A single entry is drawn as a short level line across its slot.
                    path.moveTo(px - slotWidth / 2, py);
                    path.lineTo(px + slotWidth / 2, py);
                } else if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(Math.max(1f, set.getLineWidth() * density));
            canvas.drawPath(path, linePaint);
            if (set.getCircleSize() > 0f) {
                fillPaint.setColor(set.getCircleColor());
                float radius = set.getCircleSize() * density;
                for (Entry e : entries) {
                    float px = left + slotWidth * (e.getXIndex() + 0.5f);
                    float py = bottom - (bottom - top) * (e.getValue() - min) / (max - min);
                    canvas.drawCircle(px, py, radius, fillPaint);
                }
            }
        }
        canvas.restore();
    }

    /** Fewer decimals for wider ranges. */
    private static String formatValue(float value, float range) {
        if (range >= 20f) {
            return String.valueOf(Math.round(value));
        }
        if (range >= 2f) {
            return String.format(java.util.Locale.US, "%.1f", value);
        }
        return String.format(java.util.Locale.US, "%.2f", value);
    }
}
