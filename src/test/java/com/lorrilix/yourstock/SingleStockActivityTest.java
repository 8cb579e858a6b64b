/*
 * Opens SingleStockActivity for a symbol with FinanceRedirect installed, waits until loading ends,
 * and checks the screen against data fetched from the same server. It recomputes the price bands
 * from five years of monthly highs and lows to check the band bounds and the highlighted cell. It
 * also checks the quote fields, the Intents and URL that the menus and buttons start, and the
 * error shown for an unknown symbol. PNGs of the screens are saved along the way.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.yourstock.ScreenRun.get;
import static com.lorrilix.yourstock.ScreenRun.png;
import static com.lorrilix.yourstock.ScreenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yourstock.combinechart.CombineChartActivity;

import com.lorrilix.yournstock.R;

import financestub.FinanceRedirect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleStockActivityTest {

    @Before
    public void server() {
        // Runs before every test so both the activity and ScreenRun.get reach the redirected
        // server.
        FinanceRedirect.install();
    }

    /**
     * The list price goes in as a float extra and decides which band cell is highlighted.
     */
    private static SingleStockActivity open(String symbol, float listPrice) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SingleStockActivity.class)
                .putExtra("stockNumber", symbol).putExtra("stockName", symbol + " name")
                .putExtra("stockType", "NYQ").putExtra("tvStrikePrice", listPrice);
        SingleStockActivity activity = Robolectric.buildActivity(SingleStockActivity.class, it).setup().get();
        // Loading is over when refresh is enabled again and either P1 has text or the error
        // message is visible, which covers success and failure. waitFor fails the test after 20 s.
        waitFor(() -> activity.findViewById(R.id.btnGetStockInfo).isEnabled()
                && (text(activity, R.id.tvP1).length() > 0 || activity.findViewById(R.id.tvNotSuitableMessage).getVisibility() == View.VISIBLE));
        return activity;
    }

    private static String text(SingleStockActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheQuoteAndHighlightsTheBandOfTheListPrice() throws Exception {
        // The bands as the screen computes them: the averages of each calendar year's high and low over 5 years of months.
        String url = String.format(RuntimeEnvironment.getApplication().getString(R.string.str_yahoo_stock_chart), "KO", "5y", "1mo");
        // Fetches the same chart URL the screen uses, so the expected bands come from identical
        // data.
        JSONObject result = new JSONObject(get(url)).getJSONObject("chart").getJSONArray("result").getJSONObject(0);
        JSONArray ts = result.getJSONArray("timestamp");
        JSONObject quote = result.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0);
        // The year is taken in the JVM's default time zone, and the timestamps are seconds, hence
        // the multiplication by 1000.
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        List<float[]> years = new ArrayList<>();
        String last = "";
        for (int i = 0; i < ts.length(); i++) {
            // getDouble throws on a missing or null entry, so every month needs a numeric high and
            // low.
            float h = (float) quote.getJSONArray("high").getDouble(i), l = (float) quote.getJSONArray("low").getDouble(i);
            String y = year.format(ts.getLong(i) * 1000);
            // A new year opens an entry seeded with that month's values, and later months of the
            // year fold in by max and min. This assumes the timestamps are in order, since a year
            // that reappears later would open a second entry.
            if (!y.equals(last)) years.add(new float[]{h, l});
            float[] hl = years.get(years.size() - 1);
            hl[0] = Math.max(hl[0], h);
            hl[1] = Math.min(hl[1], l);
            last = y;
        }
        float avgMax = 0, avgMin = 0;
        for (float[] hl : years) {
            avgMax += hl[0];
            avgMin += hl[1];
        }
        avgMax /= years.size();
        avgMin /= years.size();
        // Six equal bands span avgMin to avgMax, with bounds P1 to P5 at avgMin + k·u. For
        // example, avgMin 50 and avgMax 62 give u = 2 and bounds 52, 54, 56, 58, 60, so a list
        // price of 53 falls between P1 and P2.
        double u = (avgMax - avgMin) / 6f;

        // A list price in the second band (between P1 and P2) lights the second cell only.
        SingleStockActivity activity = open("KO", (float) (avgMin + 1.5 * u));
        png(activity, "single_stock");

        int[] bounds = {R.id.tvP1, R.id.tvP2, R.id.tvP3, R.id.tvP4, R.id.tvP5};
        for (int k = 0; k < 5; k++)
            assertEquals(String.format("%.2f", avgMin + (k + 1) * u), text(activity, bounds[k]));
        int[] cells = {R.id.tvJ1, R.id.tvJ2, R.id.tvJ3, R.id.tvJ4, R.id.tvJ5};
        for (int k = 0; k < 5; k++) {
            int color = ((GradientDrawable) activity.findViewById(cells[k]).getBackground()).getColor().getDefaultColor();
            // Only the second cell carries the 0xFFFFA000 fill, and the others are fully
            // transparent.
            assertEquals("cell " + (k + 1), k == 1 ? 0xFFFFA000 : 0x00000000, color);
        }

        // The quote fields come from the server's quote for the same stock.
        double price = result.getJSONObject("meta").getDouble("regularMarketPrice");
        // Commas are removed before parsing, and a tolerance of 0.005 allows for rounding to two
        // decimals.
        assertEquals(price, Double.parseDouble(text(activity, R.id.tvStockPrice).replace(",", "")), 0.005);
        String change = text(activity, R.id.tvStockChange);
        int changeColor = ((TextView) activity.findViewById(R.id.tvStockChange)).getCurrentTextColor();
        // A "+" change is green 0xFF008000, the same as rgb(0, 128, 0). A "-" change is red, and
        // anything else is black.
        assertEquals(change.startsWith("+") ? 0xFF008000 : change.startsWith("-") ? 0xFFFF0000 : 0xFF000000, changeColor);
        // Each listed quote field must have been filled, not left at "-".
        for (int id : new int[]{R.id.tvPreviousClose, R.id.tvStockOpen, R.id.tvStockDayRange, R.id.tvStockWeekRange,
                R.id.tvStockDateTime, R.id.tvStockEps, R.id.tvStockPeRatio, R.id.tvStockBeta, R.id.tvStockＭarketCap, R.id.tvStockVolumn})
            assertNotEquals("-", text(activity, id));
    }

    @Test
    public void menusOpenTheChartScreenTheNewsAndAFinancePage() throws Exception {
        // Here the list price only has to be valid, since this test checks no bands.
        SingleStockActivity activity = open("KO", 60f);
        ShadowActivity screen = shadowOf(activity);

        activity.findViewById(R.id.btnSwitchMode).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not shown on screen, so the click goes straight to the menu's listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_app_chart));
        Intent chart = screen.getNextStartedActivity();
        assertEquals(CombineChartActivity.class.getName(), chart.getComponent().getClassName());
        // The chart Intent carries the displayed price and previous close as floats. parseFloat
        // requires those texts to have no thousands comma.
        assertEquals(Float.parseFloat(text(activity, R.id.tvStockPrice)), chart.getFloatExtra("tvStrikePrice", 0), 0.001);
        assertEquals(Float.parseFloat(text(activity, R.id.tvPreviousClose)), chart.getFloatExtra("mYesterdayPrice", 0), 0.001);

        activity.findViewById(R.id.btnNews).performClick();
        // The news screen receives the symbol.
        assertEquals("KO", screen.getNextStartedActivity().getStringExtra("stockNumber"));

        activity.findViewById(R.id.btnFinance).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_balance_sheet));
        // The balance-sheet item opens the finance page for the symbol.
        assertEquals("https://finance.yahoo.com/quote/KO/balance-sheet?p=KO", screen.getNextStartedActivity().getDataString());
    }

    @Test
    public void anUnknownSymbolShowsTheErrorMessage() throws Exception {
        // open returns here because the error message becomes visible, since P1 never gets text.
        SingleStockActivity activity = open("NOSUCH", 10f);
        png(activity, "single_stock_unknown");

        assertEquals(activity.getString(R.string.network_or_data_err), text(activity, R.id.tvNotSuitableMessage));
        // The detail layout is hidden when the error is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.layout4).getVisibility());
    }
}
