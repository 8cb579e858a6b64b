// Stand-in for MPAndroidChart's data.CandleData.
package r1;

public class i_2 extends l_2
{
	public i_2(j_2... sets)
	{
		super(sets);
	}
}
