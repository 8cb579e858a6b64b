// Stand-in for MPAndroidChart's data.ChartData: holds its data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData
{
	protected final List<DataSet> dataSets = new ArrayList<>();

	public ChartData(List<? extends DataSet> sets)
	{
		// Copies the sets; the library keeps the given list.
		dataSets.addAll(sets);
	}

	public ChartData(DataSet... sets)
	{
		this(Arrays.asList(sets));
	}

	public List<DataSet> getDataSets()
	{
		return dataSets;
	}
}
