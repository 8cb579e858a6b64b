package com.lorrilix.yourstock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import common.AppPreferences;
import financestub.FinanceRedirect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host part (scripts/start.sh runs it by name; its name is outside surefire's
 * test patterns, so the normal test run leaves it out): starts the stand-in server, installs the
 * redirect, puts a group in the app's own preferences, launches StockMainActivity, waits for the
 * quotes, prints the screen and saves target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenStart {

    @Test
    public void start() throws Exception {
        FinanceRedirect.install();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Each stored stock is ';'-joined fields ending in "@@". A "-" stands where no price has
        // been fetched yet, and NOSUCH is a symbol with no quote.
        prefs.setGroupStocks("1", "NMS;AAPL;Apple Inc.;-;-@@NMS;MSFT;Microsoft Corporation;-;-@@"
                + "NYQ;KO;The Coca-Cola Company;-;-@@NMS;NOSUCH;Unknown symbol;-;-@@");
        // Selects the group id the stocks were stored under, so the activity opens on that group.
        prefs.setCurrentGroup("1");

        StockMainActivity activity = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        View refresh = activity.findViewById(R.id.btnGetStockInfo);
        // Refresh stays disabled while quotes load. The loop idles the main looper so the worker's
        // messages are handled. After 30 s it prints a note instead of failing.
        long end = System.currentTimeMillis() + 30000;
        while (!refresh.isEnabled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!refresh.isEnabled())
            System.out.println("(no quotes after 30 s)");
        System.out.println("title: " + text(activity.findViewById(R.id.tvT00Title)));
        System.out.println("group: " + text(activity.findViewById(R.id.tvGroup)));
        ListView list = activity.findViewById(R.id.stockList);
        // Rows are built fresh from the adapter, so the printout does not depend on which rows the
        // list has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.printf("%-8s %-26s %10s %10s %8s%n", text(row.findViewById(R.id.tvStockNumber)),
                    text(row.findViewById(R.id.tvStockName)), text(row.findViewById(R.id.tvStrikePrice)),
                    text(row.findViewById(R.id.tvChange)), text(row.findViewById(R.id.tvChangePercent)));
        }

        // Drawing to a bitmap needs the NATIVE graphics mode set on this class.
        ScreenRun.png(activity, "main");
        System.out.println("screen: target/screens/main.png");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
