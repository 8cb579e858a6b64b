// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart together with BarLineChartBase
// (the library is not served here). It inflates from layouts, holds its data and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class Chart<T extends ChartData> extends View
{
	private T data;
	private OnChartValueSelectedListener selectionListener;
	private final ComponentBase description = new ComponentBase();
	private final ComponentBase legend = new ComponentBase();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();

	public Chart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setData(T data)
	{
		this.data = data;
	}

	public T getData()
	{
		return data;
	}

	public void clear()
	{
		data = null;
		invalidate();
	}

	// nothing is drawn, so nothing is animated
	public void animateXY(int durationX, int durationY)
	{
	}

	/** Selects the entry at x in the given data set and calls the value-selected listener, as a tap does. */
	public void highlightValue(float x, int dataSetIndex)
	{
		// Without a listener this returns at once, unlike the library, which still highlights the
		// value.
		if(data == null || selectionListener == null)
			return;

		List<DataSet> sets = data.getDataSets();
		if(dataSetIndex < 0 || dataSetIndex >= sets.size())
			return;

		// Only an entry whose x equals the given x exactly is selected here; the library picks the
		// closest entry.
		for(Object o : sets.get(dataSetIndex).getValues())
		{
			Entry entry = (Entry) o;
			if(entry.getX() == x)
			{
				selectionListener.onValueSelected(entry, new Highlight(x, entry.getY(), dataSetIndex));
				return;
			}
		}
		selectionListener.onNothingSelected();
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener)
	{
		selectionListener = listener;
	}

	public ComponentBase getDescription()
	{
		return description;
	}

	public ComponentBase getLegend()
	{
		return legend;
	}

	public XAxis getXAxis()
	{
		return xAxis;
	}

	public YAxis getAxisLeft()
	{
		return axisLeft;
	}

	public YAxis getAxisRight()
	{
		return axisRight;
	}

	/**
	 * This and the following setters ignore their arguments, unlike the library's, which store
	 * them.
	 */
	public void setNoDataText(String text)
	{
	}

	public void setTouchEnabled(boolean enabled)
	{
	}

	public void setBorderColor(int color)
	{
	}

	public void setDragEnabled(boolean enabled)
	{
	}

	public void setScaleEnabled(boolean enabled)
	{
	}

	public void setPinchZoom(boolean enabled)
	{
	}

	public void setDrawBorders(boolean enabled)
	{
	}
}
