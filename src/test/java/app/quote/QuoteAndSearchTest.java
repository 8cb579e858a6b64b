/*
 * Runs QuoteFetcher and StockSearchTask threads against the server reached through
 * FinanceRedirect. Each test reads the one Message the thread posts to a main-looper handler. The
 * run helper starts a task, waits for it, drains the main looper and hands back the single message
 * copied out. The Bundle keys take the form of a row index, an underscore and a field name.
 */
package app.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import common.AppConstants;
import financestub.FinanceRedirect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's quote and search threads against the finance stand-in, read through their handler. */
@RunWith(RobolectricTestRunner.class)
public class QuoteAndSearchTest {
	/**
	 * Filled only on the main thread, when the looper is idled in run.
	 */
	private final List<Message> received = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The Looper recycles a message once handleMessage returns, which clears its data, so
			// a copy is kept for the assertions.
			Message copy = new Message();
			copy.copyFrom(msg);
			received.add(copy);
		}
	};

	@Before
	public void redirect() {
		// Runs before every test so the tasks' finance URLs reach the redirected server.
		FinanceRedirect.install();
	}

	/**
	 * Requires exactly one posted message per task, so a task that posts nothing or posts twice
	 * fails here.
	 */
	private Message run(Thread task) throws InterruptedException {
		received.clear();
		task.start();
		// The join gives up after 60 s. If the thread is still running then, the message count
		// check below fails instead of the test hanging.
		task.join(60000);
		// Messages posted to the main looper wait until it is idled, so this step delivers them to
		// the handler.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		return received.get(0);
	}

	/**
	 * Builds a list-row key, for example key(1, 0) is "1_" followed by the first name in
	 * LIST_FIELDS[0].
	 */
	private static String key(int i, int field) {
		return i + "_" + AppConstants.LIST_FIELDS[field][0];
	}

	@Test
	public void quotesForTwoSymbolsLeaveTheUnknownOut() throws Exception {
		// Three symbols are requested. The unknown one is dropped, so StockSize is 2 and the third
		// symbol moves to index 1.
		Message msg = run(new QuoteFetcher(handler, AppConstants.QUOTE_URL_PREFIX + "AAPL,NOSUCH,^DJI",
				AppConstants.QUOTES_MODE, AppConstants.QUERY_TYPE_QUOTES, ""));
		assertEquals(1, msg.what);
		Bundle b = msg.getData();
		assertEquals(2, b.getInt("StockSize"));
		assertEquals("AAPL", b.getString(key(0, 0)));
		assertEquals("^DJI", b.getString(key(1, 0)));
		for (int i = 0; i < 2; i++) {
			// Field 2 needs digits with optional commas and two decimals, such as "1,234.56".
			// Field 3 needs a sign, as in "+1.20", or exactly "0.00".
			assertTrue(b.getString(key(i, 2)).matches("[0-9,]+\\.[0-9]{2}"));
			assertTrue(b.getString(key(i, 3)).matches("[+-][0-9,]+\\.[0-9]{2}|0\\.00"));
			assertTrue(b.getString(key(i, 4)).matches("-?[0-9]+\\.[0-9]{2}"));
			assertFalse(b.getString(key(i, 5)).isEmpty());
		}
	}

	@Test
	public void singleQuoteFillsEveryDetail() throws Exception {
		// With mode 0 and query type 0, a single symbol fills detail fields whose keys are
		// prefixed "1_".
		Message msg = run(new QuoteFetcher(handler, AppConstants.QUOTE_URL_PREFIX + "MSFT", 0, 0, ""));
		assertEquals(1, msg.what);
		for (String[] field : AppConstants.DETAIL_FIELDS) {
			assertFalse(field[0], msg.getData().getString("1_" + field[0]).isEmpty());
		}
		// The volume must be grouped by thousands, such as "12,345,678". The pattern needs at
		// least one comma, so a volume under 1000 would fail.
		assertTrue(msg.getData().getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_VOLUME][0])
				.matches("[0-9]{1,3}(,[0-9]{3})+"));
	}

	@Test
	public void searchFindsByNameAndNothingForNoMatch() throws Exception {
		Message msg = run(new StockSearchTask(handler, String.format(AppConstants.SEARCH_URL_FORMAT, 1, "apple"), false));
		assertEquals(1, msg.what);
		Bundle b = msg.getData();
		assertEquals(1, b.getInt("StockSize"));
		assertEquals("AAPL", b.getString("0_t"));
		assertEquals("NMS", b.getString("0_x"));
		assertEquals("Apple Inc.", b.getString("0_nq"));
		assertEquals("Equity", b.getString("0_exchDisp"));

		// The spaces are URL-encoded. A search with no match still posts what 1, but with
		// StockSize 0.
		msg = run(new StockSearchTask(handler, String.format(AppConstants.SEARCH_URL_FORMAT, 2, "no%20such%20company"), false));
		assertEquals(1, msg.what);
		assertEquals(0, msg.getData().getInt("StockSize"));
	}

	@Test
	public void aMatchWithoutQuoteTypeIsKept() {
		Bundle b = new Bundle();
		// Calls parseSearch directly without the network. The first entry has no quoteType and is
		// still listed at index 0, and the second lands at index 1.
		assertEquals(1, new StockSearchTask(handler, "", false).parseSearch("{\"quotes\":["
				+ "{\"exchange\":\"NMS\",\"symbol\":\"AAPL\",\"shortname\":\"Apple Inc.\"},"
				+ "{\"exchange\":\"NMS\",\"symbol\":\"MSFT\",\"quoteType\":\"EQUITY\"}]}", b));
		assertEquals(2, b.getInt("StockSize"));
		assertEquals("Apple Inc.", b.getString("0_nq"));
		assertEquals("MSFT", b.getString("1_t"));
	}
}
