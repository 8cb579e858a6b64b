// Stand-in for MPAndroidChart's data.CandleDataSet: P0 = setDecreasingColor, Q0 = setDecreasingPaintStyle,
// R0 = setIncreasingColor, S0 = setIncreasingPaintStyle, T0 = setNeutralColor, U0 = setShadowColor,
// V0 = setShadowWidth.
package r1;

import android.graphics.Paint;

import java.util.List;

public class j_2 extends n_2
{
	protected int decreasingColor, increasingColor, neutralColor, shadowColor;

	public j_2(List values, String label)
	{
		super(values, label);
	}

	public void P0(int color)
	{
		decreasingColor = color;
	}

	public void Q0(Paint.Style style)
	{
	}

	public void R0(int color)
	{
		increasingColor = color;
	}

	public void S0(Paint.Style style)
	{
	}

	public void T0(int color)
	{
		neutralColor = color;
	}

	public void U0(int color)
	{
		shadowColor = color;
	}

	public void V0(float width)
	{
	}
}
