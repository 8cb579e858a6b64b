// Stand-in for MPAndroidChart's components.YAxis; c0 = setPosition, h_2.a_2 = YAxis.AxisDependency,
// h_2.b_2 = YAxis.YAxisLabelPosition.
package q1;

public class h_2 extends q1.a_2
{
	public enum a_2 { LEFT, RIGHT }

	public enum b_2 { OUTSIDE_CHART, INSIDE_CHART }

	protected b_2 position = b_2.OUTSIDE_CHART;

	public void c0(b_2 position)
	{
		this.position = position;
	}
}
