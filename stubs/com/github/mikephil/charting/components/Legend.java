/* Stand-in for MPAndroidChart's Legend (see charts/Chart.java). */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.DataSet;

import java.util.List;

public class Legend extends ComponentBase {
    public enum LegendPosition { ABOVE_CHART_CENTER }

    public enum LegendForm { NONE }

    private LegendEntry[] entries = new LegendEntry[0];
    private boolean custom;
    private LegendPosition position;
    private LegendForm form;

    public LegendEntry[] getEntries() {
        return entries;
    }

    /** Fixes the entries: later data no longer changes them. */
    public void setCustom(List<LegendEntry> entries) {
        this.entries = entries.toArray(new LegendEntry[0]);
        custom = true;
    }

    /** One entry for each data set, with its label and colour. */
    public void computeEntries(List<? extends DataSet<?>> dataSets) {
        if (custom) {
            return;
        }
        entries = new LegendEntry[dataSets.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new LegendEntry(dataSets.get(i).getLabel(), dataSets.get(i).getColor());
        }
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    /**
     * Null until set, where MPAndroidChart's legend starts with the square form.
     */
    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
