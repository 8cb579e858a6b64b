// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.CombinedChart (holds its CombinedData, draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class CombinedChart extends Chart<r1.m_2>
{
	public CombinedChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
