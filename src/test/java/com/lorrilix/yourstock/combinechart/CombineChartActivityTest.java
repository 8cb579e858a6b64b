/*
 * Loads a one-stock chart screen, then in line and K-line modes taps each of the eight range
 * buttons. For each range it fetches the same chart URL through ScreenRun.get and checks the
 * plotted prices and volumes against that reply. Picking a middle point must fill the open, high,
 * low and last labels from the same quote index. NATIVE graphics mode makes the views draw real
 * pixels for the PNG snapshots.
 */
package com.lorrilix.yourstock.combinechart;

import static com.lorrilix.yourstock.ScreenRun.get;
import static com.lorrilix.yourstock.ScreenRun.png;
import static com.lorrilix.yourstock.ScreenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.lorrilix.yournstock.R;

import financestub.FinanceRedirect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombineChartActivityTest {
    /**
     * BUTTONS and REQUESTS are parallel: button r asks for the range and interval pair at index r,
     * which fill the chart URL format after the symbol.
     */
    private static final int[] BUTTONS = {R.id.btn1d, R.id.btn5d, R.id.btn1mo, R.id.btn3mo, R.id.btn6mo, R.id.btn1y, R.id.btn3y, R.id.btn5y};
    private static final String[][] REQUESTS = {{"1d", "2m"}, {"5d", "15m"}, {"1mo", "1d"}, {"3mo", "1d"}, {"6mo", "1d"}, {"1y", "1wk"}, {"2y", "1wk"}, {"5y", "1mo"}};

    private CombineChartActivity activity;

    private void tap(int id) throws Exception {
        activity.findViewById(id).performClick();
        // A tap starts a load under a progress dialog; once the latest dialog is hidden, the
        // series has arrived.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private List<Entry> series(int chartId, int set) {
        // Set 1 of the combined chart holds the candles; set 0 of the line and bar charts holds
        // closes and volumes.
        return ((Chart<?>) activity.findViewById(chartId)).getData().getDataSets().get(set).getValues();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsEveryRangeInBothModesWithTheServersSeriesAndShowsPointDetails() throws Exception {
        FinanceRedirect.install();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CombineChartActivity.class)
                .putExtra("stockNumber", "MSFT").putExtra("stockName", "Microsoft")
                .putExtra("stockType", "NMS").putExtra("mYesterdayPrice", 410f).putExtra("tvStrikePrice", 412.3f);
        activity = Robolectric.buildActivity(CombineChartActivity.class, it).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Labels are compared in the default locale with exactly two decimals, so 412.3 reads
        // "412.30".
        NumberFormat price = NumberFormat.getInstance();
        price.setMinimumFractionDigits(2);
        price.setMaximumFractionDigits(2);

        for (int mode : new int[]{R.id.rbLineChart, R.id.rbKChart}) {
            tap(mode);
            for (int r = 0; r < 8; r++) {
                // The button of the range on show is disabled, so it is tapped only when enabled,
                // and it must be disabled afterwards.
                if (activity.findViewById(BUTTONS[r]).isEnabled())
                    tap(BUTTONS[r]);
                assertTrue(!activity.findViewById(BUTTONS[r]).isEnabled());
                String url = String.format(activity.getString(R.string.str_yahoo_stock_chart), "MSFT", REQUESTS[r][0], REQUESTS[r][1]);
                JSONObject q = new JSONObject(get(url)).getJSONObject("chart").getJSONArray("result").getJSONObject(0)
                        .getJSONObject("indicators").getJSONArray("quote").getJSONObject(0);
                JSONArray close = q.getJSONArray("close"), high = q.getJSONArray("high"), low = q.getJSONArray("low");
                // The 1-day range (r 0) is drawn as a line even in K-line mode, so the combined
                // chart is hidden there.
                boolean candles = mode == R.id.rbKChart && r > 0;
                assertEquals(candles ? View.VISIBLE : View.GONE, activity.findViewById(R.id.combineChart).getVisibility());
                // Line: the closes; K-line: candles, whose y is the middle of high and low (the library's CandleEntry).
                List<Entry> points = candles ? series(R.id.combineChart, 1) : series(R.id.lineChart, 0);
                // The last bar of an open session may have grown since the screen loaded.
                assertTrue(points.size() == close.length() || points.size() == close.length() - 1);
                // Indices stop before the last point, which may differ from the fresh reply.
                for (int i = 0; i < points.size() - 1; i++) {
                    double y = candles ? (high.getDouble(i) + low.getDouble(i)) / 2 : close.getDouble(i);
                    assertEquals(y, points.get(i).getY(), 0.01);
                }
                // Volumes are checked for every range except 1 day, with a relative tolerance; a
                // volume of 2,000,000 may differ by 2.
                if (r > 0)
                    for (int i = 0; i < points.size() - 1; i++) {
                        long volume = q.getJSONArray("volume").getLong(i);
                        assertEquals(volume, series(R.id.barChart, 0).get(i).getY(), volume * 1e-6);
                    }

                // Selecting a point shows its details.
                Entry picked = points.get(points.size() / 2);
                ((Chart<?>) activity.findViewById(candles ? R.id.combineChart : R.id.lineChart)).highlightValue(picked.getX(), candles ? 1 : 0);
                // picked came from points, so its index in the list is also its index in the quote
                // arrays, as the loop above checked point by point.
                int i = points.indexOf(picked);
                assertEquals(price.format((float) close.getDouble(i)), text(R.id.tvLast));
                assertEquals(price.format((float) high.getDouble(i)), text(R.id.tvHigh));
                assertEquals(price.format((float) low.getDouble(i)), text(R.id.tvLow));
                assertEquals(price.format((float) q.getJSONArray("open").getDouble(i)), text(R.id.tvOpen));
                // Only the first and last ranges of each mode are saved as images.
                if (r == 0 || r == 7)
                    png(activity, "chart_" + (mode == R.id.rbKChart ? "k_" : "line_") + REQUESTS[r][0]);
            }
        }
    }
}
