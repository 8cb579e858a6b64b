/*
 * Robolectric checks of the main watch-list screen. Each test seeds two stock groups and
 * preference flags in groups(), then builds the activity through start(). It waits in
 * waitForQuotes() until the refresh button is enabled again, which the tests take as the end of
 * the quote fetch. Rows are read through cell() and popup menus are driven through pick(). A
 * stored group is a string of entries ending in "@@", each holding type, symbol, name, price and
 * change separated by ';', as the assertions on prefs show.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import common.AppConstants;
import common.AppPreferences;
import financestub.FinanceRedirect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StockMainActivityTest {
    /**
     * Preferences are opened on the Robolectric application, so the values written in groups() are
     * the ones the activity reads when it is built.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    private StockMainActivity main;

    @Before
    public void groups() {
        FinanceRedirect.install();
        // Group 1 holds three entries and group 2 holds one, which gives the "3/" and "1/" in the
        // group titles. The third entry's symbol gets no quote, so its price and change stay "-".
        prefs.setGroupStocks("1", "NMS;AAPL;Apple Inc.;-;-@@NYQ;KO;The Coca-Cola Company;-;-@@NMS;NOSUCH;Nothing;-;-@@");
        prefs.setGroupStocks("2", "NMS;MSFT;Microsoft Corporation;-;-@@");
        // The saved version matches the one the reminder stores (189) and never-ask is set, so a
        // plain start opens neither the reminder nor the rate prompt. Only the reminder test
        // clears these.
        prefs.setSavedVersion(189);
        prefs.setNeverAskRating(true);
    }

    private StockMainActivity start() throws InterruptedException {
        // setup() runs the lifecycle up to resumed. The activity is kept in main because every
        // helper reads its views from that field.
        main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        waitForQuotes();
        return main;
    }

    private void waitForQuotes() throws InterruptedException {
        View refresh = main.findViewById(R.id.btnGetStockInfo);
        long end = System.currentTimeMillis() + 20000;
        do {
            // Each round runs queued main-thread work, then sleeps 20 ms so fetch work off the
            // main thread can progress. The loop ends when the button is enabled or after 20
            // seconds, and the assertion fails on a timeout.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!refresh.isEnabled() && System.currentTimeMillis() < end);
        assertTrue("quotes arrived", refresh.isEnabled());
    }

    private String cell(int row, int id) {
        ListView list = main.findViewById(R.id.stockList);
        // Passing null as the recycled view makes the adapter inflate a new row, so any position
        // can be read without layout or scrolling.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens a popup through its button and picks the item with this id. */
    private void pick(int button, int item) {
        main.findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener the activity set on the popup is called directly with the item found by id.
        // The main looper is then drained so work the handler posted runs before the caller checks
        // anything.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchListLoadsLiveQuotesAndSavesThem() throws Exception {
        start();
        assertEquals("Group 1(3/30)", text(R.id.tvGroup));
        assertEquals("AAPL", cell(0, R.id.tvStockNumber));
        // A price looks like "1,234.56": digits with thousands commas and exactly two decimals. A
        // change percent looks like "+0.45%".
        assertTrue(cell(0, R.id.tvStrikePrice).matches("[\\d,]+\\.\\d\\d"));
        assertTrue(cell(1, R.id.tvChangePercent).matches("[+-]\\d+\\.\\d\\d%"));
        assertEquals("-", cell(2, R.id.tvStrikePrice));
        assertEquals("-", cell(2, R.id.tvChange));
        // The price shown in row 0 must also be the fourth field of the first saved entry, so
        // loaded quotes are written back into the group string.
        assertTrue(prefs.getGroupStocks("1").startsWith("NMS;AAPL;Apple Inc.;" + cell(0, R.id.tvStrikePrice) + ";"));
    }

    @Test
    public void refreshFetchesAgainUnderTheProgressDialog() throws Exception {
        start();
        // While the refresh runs, the progress dialog is up and the group button is disabled.
        // waitForQuotes then returns only once the dialog is gone.
        main.findViewById(R.id.btnGetStockInfo).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(main.findViewById(R.id.btnGroup).isEnabled());
        waitForQuotes();
        assertFalse(progress.isShowing());
        assertTrue(cell(0, R.id.tvStrikePrice).matches("[\\d,]+\\.\\d\\d"));
    }

    @Test
    public void tappingARowOpensTheStockWithItsListPrice() throws Exception {
        start();
        ListView list = main.findViewById(R.id.stockList);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleStockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("KO", intent.getStringExtra("stockNumber"));
        assertEquals("NYQ", intent.getStringExtra("stockType"));
        // Commas are removed before parsing, so "1,234.56" becomes 1234.56, which must equal the
        // float extra within 0.001.
        assertEquals(Float.parseFloat(cell(1, R.id.tvStrikePrice).replace(",", "")),
                intent.getFloatExtra("tvStrikePrice", 0), 0.001);
    }

    @Test
    public void groupMenuSwitchesGroupsAndOpensNameEditing() throws Exception {
        start();
        main.findViewById(R.id.btnGroup).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Popup item 1 is group 2, and its title carries the same stock count, 1, as the header.
        assertEquals("2. Group 2 (1/30)", menu.getItem(1).getTitle().toString());
        pick(R.id.btnGroup, R.id.action_stocks_2);
        waitForQuotes();
        assertEquals("2", prefs.getCurrentGroup());
        assertEquals("Group 2(1/30)", text(R.id.tvGroup));
        assertEquals("MSFT", cell(0, R.id.tvStockNumber));
        assertTrue(cell(0, R.id.tvStrikePrice).matches("[\\d,]+\\.\\d\\d"));

        pick(R.id.btnGroup, R.id.action_edit_group);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditGroupActivity.class.getName(), edit.getComponent().getClassName());
        // Name index 1 is set while the current group key is "2", and the header then reads
        // "Tech". So group names are stored one index below the group key.
        prefs.setGroupName(1, "Tech");
        // Returning the edit screen's intent with RESULT_GROUP_CHANGED makes the activity redraw
        // the header from preferences.
        shadowOf(main).receiveResult(edit, AppConstants.RESULT_GROUP_CHANGED, null);
        assertEquals("Tech(1/30)", text(R.id.tvGroup));
    }

    @Test
    public void settingsMenuOpensEachEntry() throws Exception {
        start();
        // items and screens are parallel arrays: the entry at index i must open the screen at the
        // same index.
        int[] items = {R.id.menu_stock_indices, R.id.menu_finance_news, R.id.menu_exchange_rate, R.id.menu_news, R.id.menu_blog};
        Class<?>[] screens = {StockIndicesMainActivity.class, StockNewsActivity.class, ExchangeRateActivity.class,
                StockWebSiteActivity.class, BlogActivity.class};
        for (int i = 0; i < items.length; i++) {
            pick(R.id.btnMainSetting, items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        pick(R.id.btnMainSetting, R.id.menu_stock_futures);
        // These two entries start an intent that carries a web address as its data instead of
        // opening one of the app's screens.
        assertEquals("https://www.cnbc.com/pre-markets/", shadowOf(main).getNextStartedActivity().getDataString());
        pick(R.id.btnMainSetting, R.id.menu_calendar);
        assertEquals("https://www.insider-monitor.com/market-holidays.html", shadowOf(main).getNextStartedActivity().getDataString());
        pick(R.id.btnMainSetting, R.id.menu_theme_settings);
        // The theme and web-view entries open dialogs, and each is recognised by a radio button
        // only its layout has.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rbWhiteBlack));
        pick(R.id.btnMainSetting, R.id.menu_webview_settings);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rbBuiltIn));
    }

    @Test
    public void themeDialogSwitchesToBlackAndTheScreenFollows() throws Exception {
        start();
        pick(R.id.btnMainSetting, R.id.menu_theme_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the radio button and pressing OK closes the dialog and stores the black theme.
        // It also repaints the main layout, and rows built afterwards get white text.
        dialog.findViewById(R.id.rbWhiteBlack).performClick();
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AppConstants.THEME_BLACK, prefs.getThemeMode());
        assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(R.id.llMain).getBackground()).getColor());
        ListView list = main.findViewById(R.id.stockList);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tvStockName);
        assertEquals(Color.WHITE, name.getCurrentTextColor());
    }

    @Test
    public void webViewDialogStoresTheChoiceAndLinksFollowIt() throws Exception {
        start();
        pick(R.id.btnMainSetting, R.id.menu_webview_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rbBuiltIn).performClick();
        dialog.findViewById(R.id.btnOK).performClick();
        // The choice is stored in preferences. The static flag is then cleared, so the next start
        // has to read the choice back from storage.
        assertTrue(prefs.isBuiltInWebView());
        AppConstants.USE_WEB_VIEW = false; // as a new process starts
        start(); // the app started again keeps the saved choice
        pick(R.id.btnMainSetting, R.id.menu_calendar);
        Intent web = shadowOf(main).getNextStartedActivity();
        // With the saved choice, the calendar entry opens the in-app web view and passes the
        // address in the "url" extra rather than as intent data.
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.insider-monitor.com/market-holidays.html", web.getStringExtra("url"));
    }

    @Test
    public void backTwiceExits() throws Exception {
        start();
        // The first press only shows the exit toast; a second press on the same activity finishes
        // it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void reminderOpensOncePerVersionThenTheRatePrompt() throws Exception {
        // With version 0 saved, the first start opens the reminder and stores 189. The second
        // start, with that version saved and rating not declined, opens the rate prompt. Once
        // never-ask is set, the third start opens nothing.
        prefs.setSavedVersion(0);
        prefs.setNeverAskRating(false);
        start();
        assertEquals(RemindingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(189, prefs.getSavedVersion());
        start();
        assertEquals(RateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        prefs.setNeverAskRating(true);
        start();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aScreenReturningShowsTheLoadedInterstitial() throws Exception {
        start();
        // The ad lives in the private field interstitialAd, read here by reflection; a non-null
        // value after start means one was loaded.
        java.lang.reflect.Field ad = StockMainActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        assertNotNull("interstitial loaded at start", ad.get(main));
        main.findViewById(R.id.btnPortfolios).performClick();
        Intent portfolios = shadowOf(main).getNextStartedActivity();
        assertEquals(StockPortfoliosActivity.class.getName(), portfolios.getComponent().getClassName());
        // A RESULT_OK from the portfolios screen shows the loaded ad, and the field is null
        // afterwards.
        shadowOf(main).receiveResult(portfolios, Activity.RESULT_OK, null);
        assertNull("shown and dismissed", ad.get(main));
    }
}
