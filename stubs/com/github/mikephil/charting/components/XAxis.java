// Stand-in for MPAndroidChart's components.XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase
{
	public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

	protected XAxisPosition position = XAxisPosition.TOP;

	public void setPosition(XAxisPosition position)
	{
		this.position = position;
	}
}
