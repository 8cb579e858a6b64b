/*
 * Opens RateActivity and presses its buttons by label, checking through AppPreferences that
 * "never" and "later" each stop the prompt. "Rate" must open the store page for this package, and
 * the back key must not close the prompt.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;

import com.lorrilix.yournstock.R;

import common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {
    /**
     * Shares the application preferences that the prompt updates.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    /** Opens the prompt and presses the button with this word (the layout's onClick buttons have no ids). */
    private static RateActivity press(int word) {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // The buttons are found as siblings of btnClose. Each child is cast to Button, so any
        // other view in that parent would throw ClassCastException.
        ViewGroup buttons = (ViewGroup) rate.findViewById(R.id.btnClose).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (button.getText().toString().equals(rate.getString(word)))
                button.performClick();
        }
        // Every button press is expected to close the prompt.
        assertTrue(rate.isFinishing());
        return rate;
    }

    @Test
    public void neverLaterAndRateEachStopThePrompt() {
        // A fresh run can show the prompt.
        assertTrue(prefs.canShowRate());
        press(R.string.btn_never);
        assertFalse(prefs.canShowRate());

        // Clearing only the never flag makes the prompt showable again, so the later step starts
        // from a state where showing is allowed.
        prefs.setNeverAskRating(false);
        assertTrue(prefs.canShowRate());
        press(R.string.btn_later);
        assertFalse(prefs.canShowRate());

        RateActivity rate = press(R.string.btn_rate);
        // The rate button starts a view of the market URI for this app's package.
        assertEquals("market://details?id=" + rate.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());
    }

    @Test
    public void backDoesNotCloseThePrompt() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // Back must leave the prompt open.
        rate.onBackPressed();
        assertFalse(rate.isFinishing());
    }
}
