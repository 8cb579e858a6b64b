// Stand-in for MPAndroidChart's formatter.ValueFormatter; e(float) = getFormattedValue.
package s1;

public abstract class e_2
{
	public String e(float value)
	{
		return String.valueOf(value);
	}
}
