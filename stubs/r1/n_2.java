// Stand-in for MPAndroidChart's data.DataSet with the BaseDataSet setters the callers use:
// v0 = setAxisDependency, w0 = setColor, x0 = setColors, y0 = setDrawIcons, z0 = setDrawValues,
// A0 = setFormLineDashEffect, B0 = setFormLineWidth, C0 = setFormSize, D0 = setHighlightEnabled,
// E0 = setValueTextColor, F0 = setValueTextSize, M0 = setHighLightColor. Holds its entries.
package r1;

import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

public class n_2
{
	private final List<o_2> values;
	private final String label;
	protected q1.h_2.a_2 axisDependency = q1.h_2.a_2.LEFT;
	protected int[] colors = {0xff8ceaff};
	protected boolean drawValues = true;
	protected boolean highlightEnabled = true;

	public n_2(List values, String label)
	{
		this.values = values == null ? new ArrayList<>() : values;
		this.label = label;
	}

	public List<o_2> getValues()
	{
		return values;
	}

	public void v0(q1.h_2.a_2 dependency)
	{
		axisDependency = dependency;
	}

	public void w0(int color)
	{
		colors = new int[]{color};
	}

	public void x0(int... colors)
	{
		this.colors = colors;
	}

	public void y0(boolean draw)
	{
	}

	public void z0(boolean draw)
	{
		drawValues = draw;
	}

	public void A0(DashPathEffect effect)
	{
	}

	public void B0(float width)
	{
	}

	public void C0(float size)
	{
	}

	public void D0(boolean enabled)
	{
		highlightEnabled = enabled;
	}

	public void E0(int color)
	{
	}

	public void F0(float size)
	{
	}

	public void M0(int color)
	{
	}
}
