// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (holds its LineData, draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class LineChart extends Chart<r1.p_2>
{
	public LineChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
