/*
 * Builds StockListAdapter over three hand-made rows and inflates each row view, checking how the
 * change and percent cells are rewritten. A leading sign becomes an up or down triangle, the
 * percent gets a sign and "%", and the colour follows the direction. A "-" price leaves the change
 * as "-" in black.
 */
package app.stocklist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lorrilix.yournstock.R;

import common.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class StockListAdapterTest {

    /**
     * The map keys match the row layout's view id names. Only price, change and percent vary
     * between the rows.
     */
    private static Map<String, String> row(String price, String change, String percent) {
        Map<String, String> m = new HashMap<>();
        m.put("tvStockType", "NMS");
        m.put("tvStockNumber", "AAPL");
        m.put("tvStockName", "Apple Inc.");
        m.put("tvStrikePrice", price);
        m.put("tvChange", change);
        m.put("tvChangePercent", percent);
        return m;
    }

    private static TextView cell(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void signsBecomeArrowsColouredByDirectionAndAMissingPriceHidesTheChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Map<String, String>> rows = new ArrayList<>();
        // The three rows are a rise, a fall, and a missing price whose change is still positive.
        rows.add(row("189.50", "+1.20", "0.64"));
        rows.add(row("412.30", "-2.10", "-0.51"));
        rows.add(row("-", "+1.00", "0.20"));
        StockListAdapter adapter = new StockListAdapter(activity, rows, R.layout.stock_list_item_main_activity,
                new String[0], new int[0], AppConstants.THEME_WHITE);
        ListView parent = new ListView(activity);

        View up = adapter.getView(0, null, parent);
        // "+1.20" becomes an up triangle with the sign dropped, and the unsigned "0.64" gains "+"
        // and "%".
        assertEquals("\u25b31.20", cell(up, R.id.tvChange).getText().toString());
        assertEquals("+0.64%", cell(up, R.id.tvChangePercent).getText().toString());
        // Green is rgb(0, 128, 0), not Color.GREEN.
        assertEquals(Color.rgb(0, 128, 0), cell(up, R.id.tvChange).getCurrentTextColor());

        View down = adapter.getView(1, null, parent);
        // "-2.10" becomes a down triangle, while the percent keeps its own minus.
        assertEquals("\u25bd2.10", cell(down, R.id.tvChange).getText().toString());
        assertEquals("-0.51%", cell(down, R.id.tvChangePercent).getText().toString());
        assertEquals(Color.RED, cell(down, R.id.tvChangePercent).getCurrentTextColor());

        // With price "-", the change shows just "-" and is black even though the input change was
        // "+1.00".
        View missing = adapter.getView(2, null, parent);
        assertEquals("-", cell(missing, R.id.tvChange).getText().toString());
        assertEquals(Color.BLACK, cell(missing, R.id.tvChange).getCurrentTextColor());
    }
}
