// Stand-in for MPAndroidChart's data.LineData.
package r1;

import java.util.List;

public class p_2 extends l_2
{
	public p_2(q_2... sets)
	{
		super(sets);
	}

	public p_2(List sets)
	{
		super(sets);
	}
}
