// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart together with BarLineChartBase
// (the library is not served here). It inflates from layouts, holds its data and draws nothing.
// Obfuscated members kept as the callers name them: f(int,int) = animateXY, h() = clear().
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class Chart<T extends r1.l_2> extends View
{
	private T data;
	private w1.d_2 selectionListener;
	private final q1.b_2 description = new q1.b_2();
	private final q1.b_2 legend = new q1.b_2();
	private final q1.g_2 xAxis = new q1.g_2();
	private final q1.h_2 axisLeft = new q1.h_2();
	private final q1.h_2 axisRight = new q1.h_2();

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

	// clear()
	public void h()
	{
		data = null;
		invalidate();
	}

	// animateXY(durationX, durationY): nothing is drawn, so nothing is animated
	public void f(int durationX, int durationY)
	{
	}

	/** Selects the entry at x in the given data set and calls the value-selected listener, as a tap does. */
	public void highlightValue(float x, int dataSetIndex)
	{
		if(data == null || selectionListener == null)
			return;

		List<r1.n_2> sets = data.getDataSets();
		if(dataSetIndex < 0 || dataSetIndex >= sets.size())
			return;

		for(Object o : sets.get(dataSetIndex).getValues())
		{
			r1.o_2 entry = (r1.o_2) o;
			if(entry.g() == x)
			{
				selectionListener.b(entry, new t1.d_2(x, entry.d(), dataSetIndex));
				return;
			}
		}
		selectionListener.a();
	}

	public void setOnChartValueSelectedListener(w1.d_2 listener)
	{
		selectionListener = listener;
	}

	public q1.b_2 getDescription()
	{
		return description;
	}

	public q1.b_2 getLegend()
	{
		return legend;
	}

	public q1.g_2 getXAxis()
	{
		return xAxis;
	}

	public q1.h_2 getAxisLeft()
	{
		return axisLeft;
	}

	public q1.h_2 getAxisRight()
	{
		return axisRight;
	}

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
