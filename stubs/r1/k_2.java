// Stand-in for MPAndroidChart's data.CandleEntry (x, shadowHigh, shadowLow, open, close, data); its y is the
// middle of the shadow, as in the library.
package r1;

public class k_2 extends o_2
{
	private final float high;
	private final float low;
	private final float open;
	private final float close;

	public k_2(float x, float high, float low, float open, float close, Object data)
	{
		super(x, (high + low) / 2f);
		this.high = high;
		this.low = low;
		this.open = open;
		this.close = close;
	}
}
