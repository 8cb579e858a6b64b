// Stand-in for MPAndroidChart's components.YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase
{
	public enum AxisDependency { LEFT, RIGHT }

	public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

	protected YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

	public void setPosition(YAxisLabelPosition position)
	{
		this.position = position;
	}
}
