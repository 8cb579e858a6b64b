// Stand-in for MPAndroidChart's data.ChartData: holds its data sets.
package r1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class l_2
{
	protected final List<n_2> dataSets = new ArrayList<>();

	public l_2(List<? extends n_2> sets)
	{
		dataSets.addAll(sets);
	}

	public l_2(n_2... sets)
	{
		this(Arrays.asList(sets));
	}

	public List<n_2> getDataSets()
	{
		return dataSets;
	}
}
