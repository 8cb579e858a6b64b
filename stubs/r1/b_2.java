// Stand-in for MPAndroidChart's data.BarDataSet.
package r1;

import java.util.List;

public class b_2 extends n_2
{
	public b_2(List values, String label)
	{
		super(values, label);
	}
}
