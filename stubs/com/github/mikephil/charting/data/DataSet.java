/* Stand-in for MPAndroidChart's DataSet (see charts/Chart.java): labelled entries in one colour. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private int color = Color.BLUE;
    private int highLightColor = Color.YELLOW;
    private boolean highlightEnabled = true;
    private boolean drawValues = true;

    protected DataSet(List<T> entries, String label) {
        // Copies the list, so entries added to the caller's list afterwards don't show here,
        // whereas MPAndroidChart's DataSet keeps the caller's list itself.
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
