/*
 * Checks that the ProgressDialog wrapper shows a dialog whose tvMessage text is the
 * str_read_stock_quote string. It also checks that isDialogShowing follows showDialog and
 * dismissDialog. A bare Activity built by Robolectric serves as the host.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.lorrilix.yournstock.R;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    @Test
    public void showsTheReadingMessageFromItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog progress = new ProgressDialog(activity);
        progress.showDialog();
        assertTrue(progress.isDialogShowing());
        // The dialog's view is reached through ShadowDialog.getLatestDialog rather than through
        // the wrapper.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals(activity.getString(R.string.str_read_stock_quote), message.getText().toString());
        progress.dismissDialog();
        assertTrue(!progress.isDialogShowing());
    }
}
