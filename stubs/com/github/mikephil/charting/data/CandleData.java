// Stand-in for MPAndroidChart's data.CandleData.
package com.github.mikephil.charting.data;

public class CandleData extends ChartData
{
	public CandleData(CandleDataSet... sets)
	{
		super(sets);
	}
}
