// Stand-in for MPAndroidChart's data.LineDataSet: Q0 = disableDashedLine, S0 = setCircleColor,
// P0 = setLineWidth, U0 = setDrawCircles, T0 = setDrawCircleHole, N0 = setDrawFilled, O0 = setFillColor.
package r1;

import java.util.List;

public class q_2 extends n_2
{
	protected boolean drawFilled;
	protected int fillColor;

	public q_2(List values, String label)
	{
		super(values, label);
	}

	public void Q0()
	{
	}

	public void S0(int color)
	{
	}

	public void P0(float width)
	{
	}

	public void U0(boolean draw)
	{
	}

	public void T0(boolean draw)
	{
	}

	public void N0(boolean filled)
	{
		drawFilled = filled;
	}

	public void O0(int color)
	{
		fillColor = color;
	}
}
