// Stand-in for MPAndroidChart's highlight.Highlight: the selected x, y and data set.
package t1;

public class d_2
{
	private final float x;
	private final float y;
	private final int dataSetIndex;

	public d_2(float x, float y, int dataSetIndex)
	{
		this.x = x;
		this.y = y;
		this.dataSetIndex = dataSetIndex;
	}
}
