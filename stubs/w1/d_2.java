// Stand-in for MPAndroidChart's listener.OnChartValueSelectedListener:
// a() = onNothingSelected, b(Entry, Highlight) = onValueSelected.
package w1;

public interface d_2
{
	void a();

	void b(r1.o_2 entry, t1.d_2 highlight);
}
