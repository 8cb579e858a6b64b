/*
 * Robolectric tests for the portfolio screen, its search-and-add screen and what PortfolioStore
 * keeps. Holdings either go through the full UI flow or are written into PortfolioStore as a
 * serialized string before the activity opens. The UI flow is: add button, search activity started
 * for result, pick a row, add, then the result is delivered back. After every change the tests
 * wait until each row has a price and the progress dialog has closed. They then recompute row
 * values and totals from the shown price, quantity and buy price, so the checks hold for whatever
 * price the quote service returns. FinanceRedirect.install() runs before every test.
 */
package com.lorrilix.yourstock.portfolios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import data.PortfolioStore;
import financestub.FinanceRedirect;

@RunWith(RobolectricTestRunner.class)
public class StockPortfoliosActivityTest {

	@Before
	public void redirect() {
		FinanceRedirect.install();
	}

	/**
	 * Polls up to 600 times with 50 ms sleeps, about 30 seconds, idling the main looper between
	 * checks, then asserts once more so a timeout fails with "timed out".
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static Map<String, String> row(Activity a, int i) {
		// The adapter's items are maps keyed by view id names such as "tvStockPrice"; the cast is
		// unchecked and assumes String values.
		return (Map<String, String>) ((ListView) a.findViewById(R.id.stockPortfoliosList)).getAdapter().getItem(i);
	}

	private static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.stockPortfoliosList)).getAdapter().getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until every row has its quote price and the progress dialog is gone. */
	private static void waitForQuotes(Activity a) throws InterruptedException {
		waitFor(() -> {
			// rows(a) is re-read on every pass because the list may be rebuilt while quotes
			// arrive; an empty tvStockPrice means that row has no quote yet.
			for (int i = 0; i < rows(a); i++)
				if (row(a, i).get("tvStockPrice").isEmpty()) return false;
			// The most recently shown dialog is taken to be the progress dialog, so this is only
			// meaningful after the activity has shown one.
			return !ShadowDialog.getLatestDialog().isShowing();
		});
	}

	private static double num(String s) throws Exception {
		// Drops "+" and "(" and parses with US grouping, so "+1,200.50" gives 1200.5;
		// NumberFormat.parse stops at the first character it can't read, so "(12.34%)" gives 12.34
		// with the trailing "%)" ignored.
		return NumberFormat.getNumberInstance(Locale.US).parse(s.replace("+", "").replace("(", "")).doubleValue();
	}

	/**
	 * started is a one-element array so the caller also gets the IntentForResult it needs later to
	 * hand the result back; the search activity is built from that same intent.
	 */
	private static Activity openSearch(Activity portfolio, ShadowActivity.IntentForResult[] started) {
		portfolio.findViewById(R.id.btnAddStockPortfolios).performClick();
		started[0] = shadowOf(portfolio).getNextStartedActivityForResult();
		return Robolectric.buildActivity(StockPortfoliosSearchActivity.class, started[0].intent).setup().get();
	}

	private static void search(Activity s, String keyword) throws InterruptedException {
		((EditText) s.findViewById(R.id.eTxtInput)).setText(keyword);
		// Waits until at least one result row appears, so a keyword with no matches ends in the
		// "timed out" failure.
		s.findViewById(R.id.btnSearchStock).performClick();
		ListView list = s.findViewById(R.id.stockList);
		waitFor(() -> list.getAdapter().getCount() > 0);
	}

	private static void pick(Activity s, String symbol) {
		ListView list = s.findViewById(R.id.stockList);
		// Clicks every row whose stock_number equals the symbol, not only the first match.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (symbol.equals(((Map) list.getAdapter().getItem(i)).get("stock_number")))
				list.performItemClick(null, i, i);
	}

	private static void add(Activity s, String qty, String price) {
		((EditText) s.findViewById(R.id.etBuyQty)).setText(qty);
		((EditText) s.findViewById(R.id.etBuyPrice)).setText(price);
		// Nothing waits after the click, so the caller can read the toast and isFinishing straight
		// away.
		s.findViewById(R.id.btnAddStockItem).performClick();
	}

	private static void addHolding(Activity portfolio, String symbol, String qty, String price) throws Exception {
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		Activity s = openSearch(portfolio, started);
		search(s, symbol);
		pick(s, symbol);
		add(s, qty, price);
		// The toast shows the add went through; the search activity must also be finishing before
		// its result is passed on.
		assertEquals(symbol + " has been added", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		// Hands the search activity's result code back to the portfolio activity, which is what
		// makes it reload its rows before the wait for quotes.
		shadowOf(portfolio).receiveResult(started[0].intent, shadowOf(s).getResultCode(), null);
		waitForQuotes(portfolio);
	}

	private static void assertRow(Activity a, int i, String symbol, int qty, double buy) throws Exception {
		// Every expected value is derived from the shown price. For example, qty 10, buy 150.25
		// and price 200 give a buy value of 1502.5, a current value of 2000, a profit of 497.5 and
		// a change of about 33.11.
		Map<String, String> r = row(a, i);
		assertEquals(symbol, r.get("tvStockNumber"));
		double price = num(r.get("tvStockPrice"));
		// The quantity must match exactly, while money and percent fields allow 0.01 for rounding
		// in the shown text.
		assertEquals(qty, num(r.get("tvBuyQty1")), 0);
		assertEquals(qty * buy, num(r.get("tvTotalBuyValue")), 0.01);
		assertEquals(qty * price, num(r.get("tvTotalCurrentValue")), 0.01);
		assertEquals(qty * (price - buy), num(r.get("tvTotalProfit")), 0.01);
		assertEquals(100 * (price - buy) / buy, num(r.get("tvProfitChange").replace("%", "")), 0.01);
	}

	private static void assertTotals(Activity a) throws Exception {
		// Sums the rows' shown values rather than recomputing them, and allows 0.02 on totals
		// because each row was already rounded.
		double cost = 0, value = 0;
		for (int i = 0; i < rows(a); i++) {
			cost += num(row(a, i).get("tvTotalBuyValue"));
			value += num(row(a, i).get("tvTotalCurrentValue"));
		}
		assertEquals(cost, num(text(a, R.id.tvTotalCost)), 0.02);
		assertEquals(value, num(text(a, R.id.tvTotalCurrentValue)), 0.02);
		assertEquals(value - cost, num(text(a, R.id.tvAllProfit)), 0.02);
		// The overall percentage is compared as an absolute value and parsed after stripping "%)",
		// so the shown text is expected without a sign.
		assertEquals(Math.abs(100 * (value - cost) / cost), num(text(a, R.id.tvAllProfitChange).replace("%)", "")), 0.01);
	}

	/**
	 * Records are separated by "@@" and fields by ";". The fourth field is the buy price and the
	 * sixth the quantity, as the edit dialog and assertRow read them back; the fifth is empty.
	 */
	private static final String TWO_HOLDINGS = "NMS;AAPL;Apple Inc.;150.25;;10@@NMS;MSFT;Microsoft Corporation;450;;3@@";

	private static Activity openWith(String holdings) throws Exception {
		// Written before the activity is built, so the activity finds the holdings when it is
		// created.
		new PortfolioStore(RuntimeEnvironment.getApplication()).setStockData(holdings);
		Activity a = Robolectric.buildActivity(StockPortfoliosActivity.class).setup().get();
		waitForQuotes(a);
		return a;
	}

	@Test
	public void addingTwoHoldingsShowsValuesAndProfitsFromQuotes() throws Exception {
		Activity a = Robolectric.buildActivity(StockPortfoliosActivity.class).setup().get();
		// A fresh store holds no holdings, so the list starts empty.
		assertEquals(0, rows(a));
		addHolding(a, "AAPL", "10", "150.25");
		addHolding(a, "MSFT", "3", "450");
		// After both adds, the explicit refresh click starts one more quote fetch, and the test
		// waits for it.
		a.findViewById(R.id.btnGetStockPortfoliosInfo).performClick();
		waitForQuotes(a);

		assertEquals(2, rows(a));
		// The count text is the number of holdings over 30.
		assertEquals("2/30", text(a, R.id.tvCount));
		// the newest holding comes first
		assertRow(a, 0, "MSFT", 3, 450);
		assertRow(a, 1, "AAPL", 10, 150.25);
		assertTotals(a);
	}

	@Test
	public void editingAHoldingChangesItsRowAndTheTotals() throws Exception {
		// Seeded holdings keep their stored order on screen, so row 0 is AAPL here, while holdings
		// added through the UI show newest first.
		Activity a = openWith(TWO_HOLDINGS);
		((ListView) a.findViewById(R.id.stockPortfoliosList)).performItemClick(null, 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Apple Inc.", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("10", ((EditText) edit.findViewById(R.id.dialogEditTextQty)).getText().toString());
		assertEquals("150.25", ((EditText) edit.findViewById(R.id.dialogEditTextPrice)).getText().toString());
		((EditText) edit.findViewById(R.id.dialogEditTextQty)).setText("20");
		((EditText) edit.findViewById(R.id.dialogEditTextPrice)).setText("1,200.5");
		// The new price "1,200.5" uses a grouping comma, so the dialog must accept grouped input;
		// it is read back as 1200.5.
		edit.findViewById(R.id.btnOK).performClick();
		assertFalse(edit.isShowing());
		waitForQuotes(a);

		// Holdings keep their positions after the edit, with AAPL still first now at 20 units
		// bought at 1200.5.
		assertRow(a, 0, "AAPL", 20, 1200.5);
		assertRow(a, 1, "MSFT", 3, 450);
		assertTotals(a);
	}

	@Test
	public void deletingAHoldingRemovesIt() throws Exception {
		Activity a = openWith(TWO_HOLDINGS);
		a.findViewById(R.id.btnDeleteStockPortfolios).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ticks the first holding, AAPL, in the delete dialog's list, then confirms with the
		// positive button.
		dlg.getListView().performItemClick(null, 0, 0);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForQuotes(a);

		assertEquals(1, rows(a));
		assertEquals("1/30", text(a, R.id.tvCount));
		assertRow(a, 0, "MSFT", 3, 450);
		assertTotals(a);
		// The delete is checked in PortfolioStore too, not only on screen.
		assertEquals(1, new PortfolioStore(a).getCount());
	}

	@Test
	public void missingOrZeroQuantityIsRefused() throws Exception {
		// The search activity is built without a result intent, so only the refusal toasts and the
		// store are observed.
		Activity s = Robolectric.buildActivity(StockPortfoliosSearchActivity.class).setup().get();
		search(s, "AAPL");
		pick(s, "AAPL");
		add(s, "", "150");
		assertEquals("Enter the number of units purchased.", ShadowToast.getTextOfLatestToast());
		add(s, "0", "150");
		assertEquals("The number of units purchased is zero.", ShadowToast.getTextOfLatestToast());
		// Neither refusal closes the search screen or writes anything to the store.
		assertFalse(s.isFinishing());
		assertEquals(0, new PortfolioStore(s).getCount());
	}

	@Test
	public void addSavesTheSymbolTypedInTheFieldNotTheLastTappedRow() throws Exception {
		Activity s = Robolectric.buildActivity(StockPortfoliosSearchActivity.class).setup().get();
		search(s, "a");
		pick(s, "AAPL");
		((EditText) s.findViewById(R.id.mEditTextSymbol)).setText("MSFT");
		add(s, "5", "100");
		assertEquals("MSFT has been added", ShadowToast.getTextOfLatestToast());
		assertEquals("NMS;MSFT;Microsoft Corporation;100;;5@@", new PortfolioStore(s).getStockData());
	}

	@Test
	public void commaDecimalLocaleReadsQuoteAndEditedPrices() throws Exception {
		// The default locale is saved and put back in finally so later tests don't run with German
		// formats.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			new PortfolioStore(RuntimeEnvironment.getApplication()).setStoredLocale("de-DE");
			Activity a = openWith("NMS;AAPL;Apple Inc.;150,25;;10@@");
			NumberFormat de = NumberFormat.getNumberInstance(Locale.GERMANY);
			Map<String, String> r = row(a, 0);
			// The quote price is read with US parsing while the total is read with German parsing,
			// so the equation holds only if the two fields use those formats.
			double price = num(r.get("tvStockPrice"));
			assertEquals(10 * price, de.parse(r.get("tvTotalCurrentValue")).doubleValue(), 0.01);

			((ListView) a.findViewById(R.id.stockPortfoliosList)).performItemClick(null, 0, 0);
			Dialog edit = ShadowDialog.getLatestDialog();
			EditText priceField = edit.findViewById(R.id.dialogEditTextPrice);
			assertEquals("150,25", priceField.getText().toString());
			priceField.setText("12,5");
			edit.findViewById(R.id.btnOK).performClick();
			waitForQuotes(a);
			// The edited price "12,5" is read as 12.5 under German rules, so 10 units give a buy
			// value of 125.
			assertEquals(125, de.parse(row(a, 0).get("tvTotalBuyValue")).doubleValue(), 0.001);
		} finally {
			Locale.setDefault(before);
		}
	}
}
