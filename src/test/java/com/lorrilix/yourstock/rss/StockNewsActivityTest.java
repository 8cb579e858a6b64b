/*
 * Opens StockNewsActivity with intent extras for the symbol, name, type and a "from" value, then
 * checks the loaded rows and the screen each tap starts. With "from" 0 the tests expect a stock's
 * articles and with 1 the general list. USE_WEB_VIEW picks between starting WebViewActivity and a
 * browser ACTION_VIEW intent, and is reset after each test.
 */
package com.lorrilix.yourstock.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import common.AppConstants;
import financestub.FinanceRedirect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** News lists from the finance stand-in: a stock's feed and the general RSS feed. */
@RunWith(RobolectricTestRunner.class)
public class StockNewsActivityTest {
	/**
	 * Set by open so each test can read the intents started from the activity it built.
	 */
	private StockNewsActivity activity;

	@Before
	public void redirect() {
		FinanceRedirect.install();
	}

	@After
	public void resetFlag() {
		AppConstants.USE_WEB_VIEW = false;
	}

	private ListView open(String symbol, String name, int from) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockNewsActivity.class)
				.putExtra("stockNumber", symbol).putExtra("stockName", name).putExtra("stockType", "")
				.putExtra("from", from);
		activity = Robolectric.buildActivity(StockNewsActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.stockNewsList);
		// The list has no adapter until the feed is loaded, so this polls up to 600 times with 50
		// ms sleeps, about 30 seconds, idling the main looper between checks.
		for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle lets work posted after the adapter was set run, such as closing the
		// progress dialog, before the dialog check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	private String rowTitle(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvNewsTitle)).getText().toString();
	}

	@Test
	public void stockNewsOpensAnArticleInTheBrowserView() throws Exception {
		AppConstants.USE_WEB_VIEW = true;
		ListView list = open("TSLA ", "Tesla, Inc.", 0);
		assertEquals("Tesla, Inc.", ((TextView) activity.findViewById(R.id.tvRssNewsTitle)).getText().toString());
		// The stock feed yields two rows, and row 1 is the article opened below.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tesla opens a new battery plant", rowTitle(list, 1));

		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://finance.yahoo.com/news/tesla-battery-plant.html", next.getStringExtra("url"));
		// The article's source travels as the "company" extra next to the URL.
		assertEquals("Example Wire", next.getStringExtra("company"));
	}

	@Test
	public void generalNewsOpensAnArticleOutside() throws Exception {
		ListView list = open("world", "Finance news", 1);
		// The general feed yields four rows, and tapping row 1 leaves the app through ACTION_VIEW
		// with the article URL as data.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Oil prices slip on higher inventories", rowTitle(list, 1));

		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("https://finance.yahoo.com/news/oil-prices-inventories.html", next.getDataString());
	}

	@Test
	public void aFeedWithoutItemsStillClosesTheDialog() throws Exception {
		ListView list = open("NOSUCH", "No such stock", 0); // open() checks the dialog is closed
		// open() doesn't check the adapter after its polling ends, so an empty feed must still
		// produce an adapter, here with zero rows.
		assertEquals(0, list.getAdapter().getCount());
	}
}
