// Stand-in for MPAndroidChart's data.BarDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet
{
	public BarDataSet(List values, String label)
	{
		super(values, label);
	}
}
