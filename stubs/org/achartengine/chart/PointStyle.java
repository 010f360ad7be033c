// Stand-in for achartengine's PointStyle enum, written for this project: the point markers the
// app uses.
package org.achartengine.chart;

/** Shape of the markers drawn at each point of a line series. */
public enum PointStyle {
    CIRCLE,
    SQUARE
}
