// Stand-in for MPAndroidChart's components.XAxis; R = setPosition, g_2.a_2 = XAxis.XAxisPosition.
package q1;

public class g_2 extends q1.a_2
{
	public enum a_2 { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

	protected a_2 position = a_2.TOP;

	public void R(a_2 position)
	{
		this.position = position;
	}
}
