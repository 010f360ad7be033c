// Stand-in for achartengine's XYSeries class, written for this project: a titled list of
// (x, y) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Points are kept in the order they are added and drawn in that order. */
public class XYSeries {

    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] { x, y });
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
