// Stand-in for MPAndroidChart's components.ComponentBase (also what getDescription() and getLegend() return).
package com.github.mikephil.charting.components;

public class ComponentBase
{
	protected boolean enabled = true;
	protected float textSize = 10f;

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Stored as given; the library clamps to 6..24 dp and converts to pixels.
	 */
	public void setTextSize(float size)
	{
		textSize = size;
	}
}
