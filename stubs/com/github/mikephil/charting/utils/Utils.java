// Stand-in for MPAndroidChart's Utils class, written for this project: keeps the Resources the
// app hands it before building charts.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/**
 * The stand-in charts take their sizes from their own view's resources, so the kept Resources
 * are not needed for drawing.
 */
public final class Utils {

    private static Resources resources;

    private Utils() {
    }

    public static void init(Resources res) {
        resources = res;
    }
}
