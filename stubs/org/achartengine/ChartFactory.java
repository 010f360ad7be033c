// Stand-in for achartengine's ChartFactory class, written for this project: makes the chart
// views the app asks for.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The views keep the dataset and renderer themselves (not copies), so later changes to either
 * show at the next redraw.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    /** A view drawing each series as a polyline. */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        check(dataset, renderer);
        return new GraphicalView(context, dataset, renderer, null);
    }

    /** A view drawing each series as bars; a null type draws DEFAULT bars. */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        check(dataset, renderer);
        return new GraphicalView(context, dataset, renderer,
                type == null ? BarChart.Type.DEFAULT : type);
    }

    private static void check(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        if (dataset == null || renderer == null) {
            throw new IllegalArgumentException("A chart needs a dataset and a renderer");
        }
    }
}
