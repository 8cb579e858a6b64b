/*
 * Robolectric checks of the stock search screen opened for group "1" through the "page" extra.
 * search() types a keyword, presses Search and polls the main looper until the result list has
 * rows. The tests then read rows through cell(), add a result to the group stored in preferences,
 * or feed the screen's handler directly. FinanceRedirect.install() runs before each test, ahead of
 * any activity start.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lorrilix.yournstock.R;

import common.AppConstants;
import common.AppPreferences;
import financestub.FinanceRedirect;

@RunWith(RobolectricTestRunner.class)
public class StockSearchActivityTest {

    private AppPreferences prefs;

    @Before
    public void setUp() {
        FinanceRedirect.install();
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    private StockSearchActivity start() {
        // The "page" extra names the group that a picked result is added to, and the tests check
        // group "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockSearchActivity.class).putExtra("page", "1");
        return Robolectric.buildActivity(StockSearchActivity.class, intent).setup().get();
    }

    /** Types the keyword, presses Search and waits for the stand-in server's rows. */
    private ListView search(StockSearchActivity activity, String keyword) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.eTxtInput)).setText(keyword);
        activity.findViewById(R.id.btnSearchStock).performClick();
        ListView list = activity.findViewById(R.id.stockList);
        // This polls up to 200 rounds of 50 ms, about ten seconds, waiting for the adapter to
        // fill. The list is returned even if still empty, so the callers' count checks report a
        // timeout.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static String cell(ListView list, int position, int id) {
        // A null recycled view makes the adapter build a new row for the position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheMatchesOfTheKeyword() throws Exception {
        ListView list = search(start(), "Inc");
        // The keyword matches two rows; row 0 shows symbol, name and market type in separate
        // views.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("AAPL", cell(list, 0, R.id.stock_number));
        assertEquals("Apple Inc.", cell(list, 0, R.id.stock_name));
        assertEquals("NMS", cell(list, 0, R.id.stock_type));
        assertEquals("Tesla, Inc.", cell(list, 1, R.id.stock_name));
    }

    @Test
    public void addingAResultPutsItFirstInTheGroup() throws Exception {
        prefs.setGroupStocks("1", "NMS;MSFT;Microsoft Corporation;412.30;+1.20@@");
        StockSearchActivity activity = start();
        ListView list = search(activity, "Tesla");
        // The click passes no view, only position 0, which is enough for the list's item listener.
        list.performItemClick(null, 0, 0);
        // The new entry goes before the existing one with "-" as price and change, and the count
        // becomes 2. The screen then finishes with RESULT_STOCK_ADDED for its caller.
        assertEquals("NMS;TSLA;Tesla, Inc.;-;-@@NMS;MSFT;Microsoft Corporation;412.30;+1.20@@", prefs.getGroupStocks("1"));
        assertEquals(2, prefs.getGroupCount("1"));
        assertEquals("TSLA has been added", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(AppConstants.RESULT_STOCK_ADDED, shadowOf(activity).getResultCode());
    }

    @Test
    public void addingAStockAlreadyInTheGroupIsRefused() throws Exception {
        String stored = "NMS;AAPL;Apple Inc.;189.50;+0.40@@";
        prefs.setGroupStocks("1", stored);
        StockSearchActivity activity = start();
        // The first result's symbol is already in group 1, so the toast names it, the stored
        // string is unchanged and the screen stays open.
        search(activity, "Apple").performItemClick(null, 0, 0);
        assertEquals("AAPL is already in the list", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, prefs.getGroupStocks("1"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyKeywordIsRefused() {
        StockSearchActivity activity = start();
        ((EditText) activity.findViewById(R.id.eTxtInput)).setText("   ");
        // A keyword of spaces counts as empty: the screen shows the hint toast and opens no
        // dialog, so no search starts.
        activity.findViewById(R.id.btnSearchStock).performClick();
        assertEquals(activity.getString(R.string.str_preferred_characters), ShadowToast.getTextOfLatestToast());
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void theAllStocksOptionIsRememberedAndWidensTheSearch() throws Exception {
        CheckBox box = start().findViewById(R.id.chkAllsStock);
        assertFalse(box.isChecked());
        // Clicking the box saves its state, and a second activity built afterwards starts with it
        // checked.
        box.performClick();
        StockSearchActivity again = start();
        assertTrue(((CheckBox) again.findViewById(R.id.chkAllsStock)).isChecked());
        ListView list = search(again, "Tencent");
        // With the option on, the keyword yields one row of type "PNK".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("PNK", cell(list, 0, R.id.stock_type));
    }

    @Test
    public void aDataErrorShowsItsMessageAndClearsTheRows() throws Exception {
        StockSearchActivity activity = start();
        ListView list = search(activity, "Inc");
        // SearchHandler is an inner class, so it is created on this activity. Message code 8 makes
        // it show the streaming-error toast and empty a list that had rows.
        activity.new SearchHandler().sendEmptyMessage(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.str_network_data_streaming_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }
}
