/* Stand-in for MPAndroidChart's Description (see charts/Chart.java). */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
