// Stand-in for MPAndroidChart's data.CombinedData: z = setData(CandleData), A = setData(LineData).
// Its data sets are the line sets, then the candle sets, as in the library.
package r1;

public class m_2 extends l_2
{
	private p_2 lineData;
	private i_2 candleData;

	public void z(i_2 data)
	{
		candleData = data;
		collect();
	}

	public void A(p_2 data)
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
