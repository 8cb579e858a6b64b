// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (holds its LineData, draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData>
{
	public LineChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
