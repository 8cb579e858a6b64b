// Stand-in for MPAndroidChart's components.ComponentBase (also what getDescription() and getLegend() return).
// g(boolean) = setEnabled, h(float) = setTextSize.
package q1;

public class b_2
{
	protected boolean enabled = true;
	protected float textSize = 10f;

	public void g(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void h(float size)
	{
		textSize = size;
	}
}
