// Stand-in for MPAndroidChart's LineData class, written for this project: the x labels and the
// line data sets of one chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The x labels (label i belongs to x index i) and the data sets, drawn in list order so the last
 * set lies on top. Both lists are copied; null gives an empty list.
 */
public class LineData {

    private final List<String> xLabels;
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xLabels, List<LineDataSet> dataSets) {
        this.xLabels = xLabels == null ? new ArrayList<String>() : new ArrayList<String>(xLabels);
        this.dataSets = dataSets == null ? new ArrayList<LineDataSet>()
                : new ArrayList<LineDataSet>(dataSets);
    }

    public List<String> getXLabels() {
        return Collections.unmodifiableList(xLabels);
    }

    public List<LineDataSet> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }
}
