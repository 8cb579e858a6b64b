// Stand-in for MPAndroidChart's components.AxisBase: holds the values the callers set; draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase
{
	protected Float axisMaximum;
	protected Float axisMinimum;
	protected boolean drawGridLines = true;
	protected float granularity = 1f;
	protected int labelCount = 6;
	protected ValueFormatter valueFormatter;

	public void resetAxisMaximum()
	{
		axisMaximum = null;
	}

	public void resetAxisMinimum()
	{
		axisMinimum = null;
	}

	public void setAxisMaximum(float max)
	{
		axisMaximum = max;
	}

	public void setAxisMinimum(float min)
	{
		axisMinimum = min;
	}

	public void setDrawGridLines(boolean draw)
	{
		drawGridLines = draw;
	}

	public void setGranularity(float granularity)
	{
		this.granularity = granularity;
	}

	/**
	 * The force flag is ignored here, while the library keeps it.
	 */
	public void setLabelCount(int count, boolean force)
	{
		labelCount = count;
	}

	public void setValueFormatter(ValueFormatter formatter)
	{
		valueFormatter = formatter;
	}
}
