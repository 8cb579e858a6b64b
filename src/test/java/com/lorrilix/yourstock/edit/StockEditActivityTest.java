/*
 * Checks the group-editing screen for group "1". Stocks stored as preference strings are shown in
 * a RecyclerView and can be reordered by dragging a row's handle. They can also be checked and
 * deleted behind a confirmation dialog, or added through the search screen. start() builds the
 * screen and advances the main looper clock so posted layout work runs, and drag() feeds raw touch
 * events to the list.
 */
package com.lorrilix.yourstock.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.StockSearchActivity;

import common.AppConstants;
import common.AppPreferences;
import financestub.FinanceRedirect;

@RunWith(RobolectricTestRunner.class)
public class StockEditActivityTest {

    /**
     * The order of entries in the group string is the order the screen shows and the order kept
     * after a delete.
     */
    private static final String AAPL = "NMS;AAPL;Apple Inc.;189.50;+1.20@@";
    private static final String MSFT = "NMS;MSFT;Microsoft Corporation;412.30;-0.80@@";
    private static final String KO = "NYQ;KO;The Coca-Cola Company;61.20;+0.10@@";

    private AppPreferences prefs;

    @Before
    public void setUp() {
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    private StockEditActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockEditActivity.class).putExtra("page", "1");
        StockEditActivity activity = Robolectric.buildActivity(StockEditActivity.class, intent).setup().get();
        // 100 ms of main-looper time lets posted work and the first layout finish before rows are
        // read.
        idle(100);
        return activity;
    }

    private static void idle(long ms) {
        // idleFor moves the paused looper's clock forward and runs everything due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses the row's drag handle and moves the finger down a little past rows row heights, then lifts it. */
    private static void drag(RecyclerView list, int position, int rows) {
        View row = list.getLayoutManager().findViewByPosition(position);
        View handle = row.findViewById(R.id.ivStockDragIcon);
        // This is the handle's centre in the list's own coordinates: the row's offset in the list
        // plus the handle's offset in the row.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // There are ten moves per row plus two, each a tenth of a row height further down. For
        // rows 2 that is 22 moves ending 2.2 rows lower, just past the target. After each move, 20
        // ms of looper time lets the list react.
        for (int i = 1; i <= 10 * rows + 2; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * i / 10f, 0));
            idle(20);
        }
        // The lift lands at the same 2.2 rows. One second of looper time then lets the drop
        // animation end and the new order settle.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + row.getHeight() * (rows + 0.2f), 0));
        idle(1000);
    }

    @Test
    public void dragThenCheckedDeleteRemovesExactlyTheCheckedStock() {
        prefs.setGroupStocks("1", AAPL + MSFT + KO);
        StockEditActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.rvEditStocks);
        // The counter shows the stored entries over the maximum, here 3.
        assertEquals("3/" + AppConstants.MAX_STOCKS, text(activity.getWindow().getDecorView(), R.id.tvCount));

        // Dragging row 0 down two rows moves the first entry to position 2. There its label shows
        // type and symbol, and its number reads "3", counting from 1.
        drag(list, 0, 2);
        View last = list.getLayoutManager().findViewByPosition(2);
        assertEquals("NMS: AAPL", text(last, R.id.tvStockNumber));
        assertEquals("3", text(last, R.id.tvNumber));

        last.findViewById(R.id.chkStock).performClick();
        activity.findViewById(R.id.btnDeleteStockItem).performClick();
        // The dialog states how many stocks will go, and the group is rewritten only after OK.
        assertEquals("Removed: 1 stock", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMsg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

        // The checked entry is gone and the other two keep their order: the second constant, then
        // the third.
        assertEquals(MSFT + KO, prefs.getGroupStocks("1"));
        assertEquals("2/" + AppConstants.MAX_STOCKS, text(activity.getWindow().getDecorView(), R.id.tvCount));
    }

    @Test
    public void addOpensTheSearchAndTheAddedStockShowsFirst() throws Exception {
        FinanceRedirect.install();
        prefs.setGroupStocks("1", MSFT);
        StockEditActivity activity = start();
        activity.findViewById(R.id.btnAddStockItem).performClick();
        // The intent the screen started for a result is used to build the search screen.
        Intent searchIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.eTxtInput)).setText("Tesla");
        search.findViewById(R.id.btnSearchStock).performClick();
        ListView results = search.findViewById(R.id.stockList);
        // This is the same wait as in the search tests: up to 200 rounds of 50 ms until results
        // appear.
        for (int i = 0; i < 200 && results.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            idle(0);
        }
        results.performItemClick(null, 0, 0);
        // The search screen's result code is forwarded with no data. The edit screen then shows
        // the added stock at position 0, and the count becomes 2.
        shadowOf(activity).receiveResult(searchIntent, shadowOf(search).getResultCode(), null);
        idle(100);

        RecyclerView list = activity.findViewById(R.id.rvEditStocks);
        assertEquals("NMS: TSLA", text(list.getLayoutManager().findViewByPosition(0), R.id.tvStockNumber));
        assertEquals("2/" + AppConstants.MAX_STOCKS, text(activity.getWindow().getDecorView(), R.id.tvCount));
    }

    @Test
    public void deleteWithNothingCheckedOpensNoDialog() {
        prefs.setGroupStocks("1", AAPL);
        StockEditActivity activity = start();
        activity.findViewById(R.id.btnDeleteStockItem).performClick();
        // With no box checked, delete shows a toast and no dialog, and preferences stay unchanged.
        assertEquals("Please check the deleted stock items", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AAPL, prefs.getGroupStocks("1"));
    }

    @Test
    public void addingPastTheMaximumIsRefused() {
        StringBuilder full = new StringBuilder();
        // This builds exactly MAX_STOCKS entries such as "NMS;S0;Stock 0;-;-@@", filling the
        // group.
        for (int i = 0; i < AppConstants.MAX_STOCKS; i++)
            full.append("NMS;S").append(i).append(";Stock ").append(i).append(";-;-@@");
        prefs.setGroupStocks("1", full.toString());
        StockEditActivity activity = start();
        activity.findViewById(R.id.btnAddStockItem).performClick();
        // At the limit, add shows the maximum-items text followed by a space and the number, and
        // starts no search screen.
        assertEquals(activity.getString(R.string.str_the_max_item) + " " + AppConstants.MAX_STOCKS, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
