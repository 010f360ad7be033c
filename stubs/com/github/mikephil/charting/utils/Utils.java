// Stand-in for MPAndroidChart's Utils class, written for this project: takes the Resources the
// app hands it before building charts.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/**
 * The stand-in charts take their sizes from their own view's resources, so the Resources handed
 * to init are not needed for drawing.
 */
public final class Utils {

    private Utils() {
    }

    public static void init(Resources res) {
    }
}
