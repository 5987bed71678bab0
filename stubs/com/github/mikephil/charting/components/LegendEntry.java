/* Stand-in for MPAndroidChart's LegendEntry (see charts/Chart.java). */
package com.github.mikephil.charting.components;

public class LegendEntry {
    public final String label;
    public final int formColor;

    /**
     * The library's constructor also takes the form and its sizes.
     */
    public LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
