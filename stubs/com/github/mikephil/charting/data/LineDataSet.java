// Stand-in for MPAndroidChart's data.LineDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet
{
	protected boolean drawFilled;
	protected int fillColor;

	public LineDataSet(List values, String label)
	{
		super(values, label);
	}

	/**
	 * These five empty methods change nothing here, unlike the library's.
	 */
	public void disableDashedLine()
	{
	}

	public void setCircleColor(int color)
	{
	}

	public void setLineWidth(float width)
	{
	}

	public void setDrawCircles(boolean draw)
	{
	}

	public void setDrawCircleHole(boolean draw)
	{
	}

	public void setDrawFilled(boolean filled)
	{
		drawFilled = filled;
	}

	public void setFillColor(int color)
	{
		fillColor = color;
	}
}
