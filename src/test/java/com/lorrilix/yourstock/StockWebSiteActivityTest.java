/*
 * Checks that pressing the third site button starts an ACTION_VIEW intent whose data is that
 * site's string resource. The intent has a selector of scheme "http", so it resolves like a plain
 * web link.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorrilix.yournstock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockWebSiteActivityTest {
	@Test
	public void aSiteButtonOpensTheSiteInTheBrowser() {
		StockWebSiteActivity activity = Robolectric.buildActivity(StockWebSiteActivity.class).setup().get();
		activity.findViewById(R.id.btnWebSite3).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(activity.getString(R.string.str_website_address_3), next.getDataString());
		assertEquals("http", next.getSelector().getScheme());
	}
}
