// Stand-in for achartengine's XYMultipleSeriesDataset class, written for this project: the
// series of one chart, in the order they are added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Series i is drawn with series renderer i of the chart's XYMultipleSeriesRenderer. */
public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
