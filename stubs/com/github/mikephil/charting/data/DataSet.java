// Stand-in for MPAndroidChart's data.DataSet with the BaseDataSet setters the callers use. Holds its
// entries.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class DataSet
{
	private final List<Entry> values;
	private final String label;
	protected YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
	protected int[] colors = {0xff8ceaff};
	protected boolean drawValues = true;
	protected boolean highlightEnabled = true;

	public DataSet(List values, String label)
	{
		this.values = values == null ? new ArrayList<>() : values;
		this.label = label;
	}

	public List<Entry> getValues()
	{
		return values;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency)
	{
		axisDependency = dependency;
	}

	public void setColor(int color)
	{
		colors = new int[]{color};
	}

	public void setColors(int... colors)
	{
		this.colors = colors;
	}

	/**
	 * This and the other empty setters drop their arguments, which the library keeps.
	 */
	public void setDrawIcons(boolean draw)
	{
	}

	public void setDrawValues(boolean draw)
	{
		drawValues = draw;
	}

	public void setFormLineDashEffect(DashPathEffect effect)
	{
	}

	public void setFormLineWidth(float width)
	{
	}

	public void setFormSize(float size)
	{
	}

	public void setHighlightEnabled(boolean enabled)
	{
		highlightEnabled = enabled;
	}

	public void setValueTextColor(int color)
	{
	}

	public void setValueTextSize(float size)
	{
	}

	public void setHighLightColor(int color)
	{
	}
}
