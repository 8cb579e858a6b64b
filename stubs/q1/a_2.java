// Stand-in for MPAndroidChart's components.AxisBase. D() = resetAxisMaximum, E() = resetAxisMinimum,
// F = setAxisMaximum, G = setAxisMinimum, H = setDrawGridLines, I = setGranularity, K = setLabelCount,
// N = setValueFormatter. Holds the values; draws nothing.
package q1;

public class a_2 extends b_2
{
	protected Float axisMaximum;
	protected Float axisMinimum;
	protected boolean drawGridLines = true;
	protected float granularity = 1f;
	protected int labelCount = 6;
	protected s1.e_2 valueFormatter;

	public void D()
	{
		axisMaximum = null;
	}

	public void E()
	{
		axisMinimum = null;
	}

	public void F(float max)
	{
		axisMaximum = max;
	}

	public void G(float min)
	{
		axisMinimum = min;
	}

	public void H(boolean draw)
	{
		drawGridLines = draw;
	}

	public void I(float granularity)
	{
		this.granularity = granularity;
	}

	public void K(int count, boolean force)
	{
		labelCount = count;
	}

	public void N(s1.e_2 formatter)
	{
		valueFormatter = formatter;
	}
}
