// Stand-in for MPAndroidChart's data.CandleEntry (x, shadowHigh, shadowLow, open, close, data); its y is the
// middle of the shadow, as in the library.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry
{
	private final float high;
	private final float low;
	private final float open;
	private final float close;

	public CandleEntry(float x, float high, float low, float open, float close, Object data)
	{
		super(x, (high + low) / 2f);
		this.high = high;
		this.low = low;
		this.open = open;
		this.close = close;
	}
}
