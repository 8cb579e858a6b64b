// Stand-in for MPAndroidChart's data.Entry: holds x and y; g() = getX, d() = getY.
package r1;

public class o_2
{
	private final float x;
	private final float y;

	public o_2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public float g()
	{
		return x;
	}

	public float d()
	{
		return y;
	}
}
