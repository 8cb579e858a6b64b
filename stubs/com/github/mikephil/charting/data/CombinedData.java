// Stand-in for MPAndroidChart's data.CombinedData: its data sets are the line sets, then the candle
// sets, as in the library.
package com.github.mikephil.charting.data;

public class CombinedData extends ChartData
{
	private LineData lineData;
	private CandleData candleData;

	public void setData(CandleData data)
	{
		candleData = data;
		collect();
	}

	public void setData(LineData data)
	{
		lineData = data;
		collect();
	}

	private void collect()
	{
		dataSets.clear();
		if(lineData != null)
			dataSets.addAll(lineData.getDataSets());
		if(candleData != null)
			dataSets.addAll(candleData.getDataSets());
	}
}
