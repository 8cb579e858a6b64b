/*
 * Checks the exchange-rate screen with the AsyncTask executor replaced by a list, so each rate
 * fetch waits until runFetches() runs it. This lets a test see what the screen shows before any
 * reply, and the rates after. Rows are found by their currency code through rateOf().
 */
package com.lorrilix.yourstock.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import financestub.FinanceRedirect;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRateActivityTest {
	/** Rate fetches wait here until the test runs them, so saved rates can be seen first. */
	private final List<Runnable> fetches = new ArrayList<>();

	@BeforeClass
	public static void server() {
		FinanceRedirect.install();
	}

	@Before
	public void holdFetches() {
		// Each task's runnable is appended to the list instead of running. reset() in
		// releaseFetches restores the normal executor for later tests.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
	}

	@After
	public void releaseFetches() {
		ShadowPausedAsyncTask.reset();
	}

	private void runFetches() {
		while (!fetches.isEmpty()) fetches.remove(0).run();
		// Fetches are taken from the front until none is left, so one queued while another runs
		// also runs. The main looper is then idled so the results reach the screen.
		ShadowLooper.idleMainLooper();
	}

	/** The rate text of the row whose currency is code. */
	private static String rateOf(Activity activity, String code) {
		// Each row is built fresh from the adapter, and null is returned when no row has the code.
		ListView list = activity.findViewById(R.id.erList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(code))
				return ((TextView) row.findViewById(R.id.tvRate)).getText().toString();
		}
		return null;
	}

	@Test
	public void showsTheRatesAgainstTheBaseCurrency() {
		ExchangeRateActivity activity = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
		// Before the first fetch runs, the rate shows "N/A".
		assertEquals("N/A", rateOf(activity, "EUR"));
		runFetches();
		ListView list = activity.findViewById(R.id.erList);
		assertEquals(19, list.getAdapter().getCount());
		// Against USD each rate has four decimals, as in "1 USD=0.9234 EUR".
		assertTrue(rateOf(activity, "EUR"), rateOf(activity, "EUR").matches("1 USD=0\\.\\d{4} EUR"));
		assertTrue(rateOf(activity, "JPY"), rateOf(activity, "JPY").matches("1 USD=1\\d\\d\\.\\d{4} JPY"));
		assertFalse(((TextView) activity.findViewById(R.id.tvDateTime)).getText().toString().isEmpty());
	}

	@Test
	public void aReplyWithoutQuotesIsReportedAsAFailure() {
		ExchangeRateActivity activity = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
		runFetches();
		// the crumb endpoint answers 200 with plain text, which holds no quote fields
		new ExchangeRateReader(new ArrayList(), activity, activity.new RateHandler())
				.execute("https://query%d.finance.yahoo.com/v1/test/getcrumb?crumb=%s");
		// The reader gets an empty list and the activity's handler, so its failure reaches this
		// screen. The date turns opaque red, and the toast joins the rate title and the failure
		// text with a colon.
		runFetches();
		assertEquals(0xFFFF0000, ((TextView) activity.findViewById(R.id.tvDateTime)).getCurrentTextColor());
		assertEquals(activity.getString(R.string.str_exchange_rate) + ":" + activity.getString(R.string.str_update_failed),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedBaseShowsItsRatesAndIsKeptOnReopen() {
		ActivityController<ExchangeRateActivity> controller = Robolectric.buildActivity(ExchangeRateActivity.class).setup();
		ExchangeRateActivity activity = controller.get();
		runFetches();

		activity.findViewById(R.id.btnNationFlag).performClick();
		// Peeking leaves the request queued, and its intent builds the picker the way it was asked
		// for.
		Intent pickerIntent = shadowOf(activity).peekNextStartedActivityForResult().intent;
		BaseCurrencyActivity picker = Robolectric.buildActivity(BaseCurrencyActivity.class, pickerIntent).setup().get();
		ListView codes = picker.findViewById(R.id.erList);
		// The picker lists 20 codes while the rate list showed 19 rows; after KRW is picked, the
		// list has no KRW row.
		assertEquals(20, codes.getAdapter().getCount());
		codes.performItemClick(codes.getAdapter().getView(9, null, codes), 9, 9); // KRW
		assertTrue(picker.isFinishing());
		// The picker's result code and data are handed to the first screen as its activity result.
		shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		runFetches();
		String dollar = rateOf(activity, "USD");
		// Against KRW a dollar is about 0.0007 or 0.0008, as in "1 KRW=0.0007 USD".
		assertTrue(dollar, dollar.matches("1 KRW=0\\.000[78] USD"));
		String yen = rateOf(activity, "JPY");
		assertTrue(yen, yen.matches("1 KRW=0\\.1\\d{3} JPY"));
		controller.pause().stop().destroy();

		// opened again: the saved rates show before any new fetch ends
		ExchangeRateActivity again = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
		// The new screen's fetch stays queued, so equal values here were read from storage, base
		// currency included.
		assertEquals(dollar, rateOf(again, "USD"));
		assertEquals(yen, rateOf(again, "JPY"));
		assertEquals(null, rateOf(again, "KRW"));
	}
}
