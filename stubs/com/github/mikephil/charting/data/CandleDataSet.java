// Stand-in for MPAndroidChart's data.CandleDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet
{
	protected int decreasingColor, increasingColor, neutralColor, shadowColor;

	public CandleDataSet(List values, String label)
	{
		super(values, label);
	}

	public void setDecreasingColor(int color)
	{
		decreasingColor = color;
	}

	/**
	 * Ignored here, as are setIncreasingPaintStyle and setShadowWidth; the library stores each.
	 */
	public void setDecreasingPaintStyle(Paint.Style style)
	{
	}

	public void setIncreasingColor(int color)
	{
		increasingColor = color;
	}

	public void setIncreasingPaintStyle(Paint.Style style)
	{
	}

	public void setNeutralColor(int color)
	{
		neutralColor = color;
	}

	public void setShadowColor(int color)
	{
		shadowColor = color;
	}

	public void setShadowWidth(float width)
	{
	}
}
