// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (holds its BarData, draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class BarChart extends Chart<r1.a_2>
{
	public BarChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
