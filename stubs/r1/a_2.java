// Stand-in for MPAndroidChart's data.BarData.
package r1;

public class a_2 extends l_2
{
	public a_2(b_2... sets)
	{
		super(sets);
	}
}
