/*
 * Robolectric tests for the international indices screen: loading quotes, refreshing them and
 * opening an index page on tap. Each test builds StockIndicesMainActivity and polls the main
 * looper until the refresh button is enabled again, which marks the end of a fetch. It then
 * compares list rows with prices the test reads itself from the same quote endpoint. The static
 * AppConstants.USE_WEB_VIEW flag decides whether a tap starts WebViewActivity or a browser
 * ACTION_VIEW intent. The flag is reset after every test, and FinanceRedirect.install() runs once
 * before any activity is built.
 */
package com.lorrilix.yourstock.internationalindices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import common.AppConstants;
import financestub.FinanceRedirect;

@RunWith(RobolectricTestRunner.class)
public class StockIndicesMainActivityTest {
	/**
	 * The order matters: symbols[k] is checked against list row rows[k] in assertRowsShowStandIn,
	 * so adding or reordering a symbol means changing that rows array too.
	 */
	private static final String SYMBOLS = "^DJI,^FTSE,000001.SS,^NZ50";

	@BeforeClass
	public static void server() {
		FinanceRedirect.install();
	}

	@After
	public void resetFlag() {
		// USE_WEB_VIEW is a static shared by every test in the JVM, so a test that fails after
		// setting it to true would otherwise leave it on for later tests.
		AppConstants.USE_WEB_VIEW = false;
	}

	/** The stand-in's price fmt per symbol, asked directly. */
	private static Map<String, String> standInPrices() throws Exception {
		// Asks the quote endpoint directly and maps each result's symbol to its
		// regularMarketPrice.fmt string, the formatted text the rows are compared with; a response
		// missing quoteResponse, result or any of those keys makes the JSON calls throw.
		URL url = new URL("https://query1.finance.yahoo.com/v7/finance/quote?symbols=" + SYMBOLS);
		StringBuilder sb = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()))) {
			// Lines are joined with no separator, which JSON parsing tolerates because line breaks
			// are only whitespace there.
			for (String l; (l = r.readLine()) != null; ) sb.append(l);
		}
		JSONArray result = new JSONObject(sb.toString()).getJSONObject("quoteResponse").getJSONArray("result");
		Map<String, String> prices = new HashMap<>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject q = result.getJSONObject(i);
			prices.put(q.getString("symbol"), q.getJSONObject("regularMarketPrice").getString("fmt"));
		}
		return prices;
	}

	/**
	 * Polls up to 400 times with 50 ms sleeps, about 20 seconds, and idles the main looper after
	 * each sleep so work posted by the background fetch runs on the UI thread; an enabled refresh
	 * button is taken as "quotes are in".
	 */
	private static void waitForQuotes(Button refresh) throws InterruptedException {
		for (int i = 0; i < 400 && !refresh.isEnabled(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Reached either when the button enables or when the attempts run out; in the second case
		// this fails with "quotes arrived" instead of letting later checks read half-filled rows.
		assertTrue("quotes arrived", refresh.isEnabled());
	}

	/** Row texts: number, price; the price shown must be the stand-in's (asked before or after). */
	private static void assertRowsShowStandIn(ListView list, Map<String, String> before, Map<String, String> after) {
		String[] symbols = SYMBOLS.split(",");
		// A shown price may equal either snapshot because the quote can change between the test's
		// fetch and the activity's fetch; e.g. row 5 must show the ^FTSE fmt from before or from
		// after.
		int[] rows = {0, 5, 10, 24};
		for (int k = 0; k < rows.length; k++) {
			// A null convertView makes the adapter inflate a fresh row, so the check doesn't
			// depend on the ListView having laid out any children.
			View row = list.getAdapter().getView(rows[k], null, list);
			String price = ((TextView) row.findViewById(R.id.tvStrikePrice)).getText().toString();
			assertTrue(symbols[k] + " shows " + price,
				price.equals(before.get(symbols[k])) || price.equals(after.get(symbols[k])));
			// Each checked row must also show a time other than the single dash.
			assertFalse(((TextView) row.findViewById(R.id.tvTime)).getText().toString().equals("-"));
		}
		// The first row shows the symbol without its caret, "DJI" for "^DJI", plus the index's
		// full name.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("DJI", ((TextView) first.findViewById(R.id.tvStockNumber)).getText().toString());
		assertEquals("Dow Jones Industrial Average", ((TextView) first.findViewById(R.id.tvStockName)).getText().toString());
	}

	@Test
	public void listShowsStandInQuotesOfTheDefaultIndices() throws Exception {
		// Taken before the activity exists, so it brackets the activity's first fetch together
		// with the snapshot taken after loading.
		Map<String, String> before = standInPrices();
		StockIndicesMainActivity activity = Robolectric.buildActivity(StockIndicesMainActivity.class).setup().get();
		waitForQuotes(activity.findViewById(R.id.btnGetStockInfo));
		ListView list = activity.findViewById(R.id.stockList);
		// The default list has 25 rows, though only the four rows paired with SYMBOLS are checked.
		assertEquals(25, list.getAdapter().getCount());
		assertRowsShowStandIn(list, before, standInPrices());
	}

	@Test
	public void refreshFetchesTheQuotesAgain() throws Exception {
		StockIndicesMainActivity activity = Robolectric.buildActivity(StockIndicesMainActivity.class).setup().get();
		Button refresh = activity.findViewById(R.id.btnGetStockInfo);
		waitForQuotes(refresh);
		// Taken after the first load, so the before and after snapshots surround the fetch started
		// by the click.
		Map<String, String> before = standInPrices();
		refresh.performClick();
		// Checked right after the click and before any idling, so it observes the button while the
		// new fetch is still running.
		assertFalse("refresh is disabled while fetching", refresh.isEnabled());
		waitForQuotes(refresh);
		assertRowsShowStandIn(activity.findViewById(R.id.stockList), before, standInPrices());
	}

	@Test
	public void tapOpensTheIndexPageInWebViewOrBrowser() throws Exception {
		StockIndicesMainActivity activity = Robolectric.buildActivity(StockIndicesMainActivity.class).setup().get();
		waitForQuotes(activity.findViewById(R.id.btnGetStockInfo));
		ListView list = activity.findViewById(R.id.stockList);

		// The flag is changed after setup, so the tap handling must read it at click time for each
		// branch to be exercised.
		AppConstants.USE_WEB_VIEW = true;
		// Position 5 is the ^FTSE row, which is the second entry of the symbol and row pairing.
		list.performItemClick(null, 5, 5);
		// getNextStartedActivity removes the intent it returns, so the later call sees only the
		// intent from the second tap.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://finance.yahoo.com/quote/^FTSE", web.getStringExtra("url"));

		AppConstants.USE_WEB_VIEW = false;
		list.performItemClick(null, 0, 0);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://finance.yahoo.com/quote/^DJI", browser.getData().toString());
	}
}
