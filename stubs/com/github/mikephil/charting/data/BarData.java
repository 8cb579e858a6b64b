// Stand-in for MPAndroidChart's data.BarData.
package com.github.mikephil.charting.data;

public class BarData extends ChartData
{
	public BarData(BarDataSet... sets)
	{
		super(sets);
	}
}
