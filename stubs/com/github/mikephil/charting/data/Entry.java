// Stand-in for MPAndroidChart's Entry class, written for this project: one value at an x index.
package com.github.mikephil.charting.data;

/**
 * One point of a line: a value and the index of its x label in the owning {@link LineData}.
 */
public class Entry {

    private final float value;
    private final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getValue() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry{x=" + xIndex + ", value=" + value + "}";
    }
}
