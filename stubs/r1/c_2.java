// Stand-in for MPAndroidChart's data.BarEntry (x, y).
package r1;

public class c_2 extends o_2
{
	public c_2(float x, float y)
	{
		super(x, y);
	}
}
