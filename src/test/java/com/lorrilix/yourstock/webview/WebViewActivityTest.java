/*
 * Tests WebViewActivity's back handling and its button bar using Robolectric's WebView shadow. The
 * shadow records loaded URLs and a history that the tests fill by hand. The intent gives the start
 * URL, a company name for the license text, JavaScript off and whether the button bar shows.
 * Closing first hides the WebView, and the activity finishes only after a delay, so the tests
 * advance the main looper clock by 1100 ms before checking isFinishing.
 */
package com.lorrilix.yourstock.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	/**
	 * FIRST and SECOND form a two-entry history, a page and a link followed from it.
	 */
	private static final String FIRST = "https://finance.yahoo.com/news/tesla-deliveries.html";
	private static final String SECOND = "https://finance.yahoo.com/news/tesla-battery-plant.html";

	private static WebViewActivity open(boolean buttons) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", FIRST).putExtra("company", "Auto Ledger").putExtra("isJavaScript", false)
				.putExtra("buttonLayoutVisibility", buttons);
		// setup() takes the activity through create, start and resume but doesn't idle the looper,
		// so the page load itself is still pending.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void withoutButtonsBackClosesThePage() {
		WebViewActivity activity = open(false);
		WebView web = activity.findViewById(R.id.webView);
		// With buttonLayoutVisibility false the bar is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.btnButtonLayout).getVisibility());
		shadowOf(web).pushEntryToHistory(FIRST);
		shadowOf(web).pushEntryToHistory(SECOND);
		// Back closes the page even though the history holds an earlier entry.
		activity.onBackPressed();
		assertEquals(View.GONE, web.getVisibility());
		// Moves the main looper's clock forward 1100 ms so the delayed finish runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonsActOnTheWebView() {
		WebViewActivity activity = open(true);
		shadowOf(Looper.getMainLooper()).idle(); // the page loads
		WebView web = activity.findViewById(R.id.webView);
		// The shadow records FIRST as the last URL passed to the WebView, so the start URL from
		// the intent was loaded.
		assertEquals(FIRST, shadowOf(web).getLastLoadedUrl());
		// The license text includes the company name from the intent.
		assertTrue(((TextView) activity.findViewById(R.id.tvLicense)).getText().toString().contains("Auto Ledger"));

		// the page and a link followed from it; the page's progress enables the buttons
		shadowOf(web).pushEntryToHistory(FIRST);
		shadowOf(web).pushEntryToHistory(SECOND);
		// Reports a finished load through the chrome client; the back button's enabled state is
		// checked only after this call.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		Button back = activity.findViewById(R.id.btnLast);
		Button forward = activity.findViewById(R.id.btnNext);
		assertTrue(back.isEnabled());
		activity.onBackPressed(); // back steps back while the bar shows
		assertEquals(FIRST, web.getUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		// Forward then back returns to FIRST, so the history moves both ways through the buttons.
		forward.performClick();
		back.performClick();
		assertEquals(FIRST, web.getUrl());
		// Progress is reported again before forward's enabled state is checked.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals(SECOND, web.getUrl());

		// The bar is addressed by child position: 2 copies, 3 shares and 4 exits.
		ViewGroup bar = activity.findViewById(R.id.btnButtonLayout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.getChildAt(2).performClick(); // copy
		// The copied URL is read back from the clipboard service, and the toast repeats it after
		// "Copied: ".
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(SECOND, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied: " + SECOND, ShadowToast.getTextOfLatestToast());

		bar.getChildAt(3).performClick(); // share
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual share intent in EXTRA_INTENT, with the current URL as its
		// text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(SECOND, share.getStringExtra(Intent.EXTRA_TEXT));

		bar.getChildAt(4).performClick(); // exit
		// Exit hides the WebView and shows tvClose at once; finishing waits for the delay.
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvClose).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(activity.isFinishing());
	}
}
