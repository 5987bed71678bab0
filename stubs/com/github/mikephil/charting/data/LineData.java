/* Stand-in for MPAndroidChart's LineData (see charts/Chart.java). */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
