/* Stand-in for MPAndroidChart's Highlight (see charts/Chart.java): a selected value. */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
