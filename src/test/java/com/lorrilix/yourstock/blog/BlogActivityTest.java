/*
 * Checks the blog list with the static web-view flag on. The list shows one row per title in
 * blog_array. Clicking row 2 opens the in-app web view with the link and title taken from the same
 * index of the two parallel arrays.
 */
package com.lorrilix.yourstock.blog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import common.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogActivityTest {
	/**
	 * The flag is static and outlives the test, so it is set back to false for later tests.
	 */
	@After
	public void resetFlag() {
		AppConstants.USE_WEB_VIEW = false;
	}

	@Test
	public void aLinkOpensInTheBrowserView() {
		AppConstants.USE_WEB_VIEW = true;
		BlogActivity activity = Robolectric.buildActivity(BlogActivity.class).setup().get();
		String[] titles = activity.getResources().getStringArray(R.array.blog_array);
		String[] links = activity.getResources().getStringArray(R.array.blog_address_array);
		ListView list = activity.findViewById(R.id.blogList);
		assertEquals(titles.length, list.getAdapter().getCount());
		TextView row = list.getAdapter().getView(2, null, list).findViewById(R.id.tvBlog);
		assertEquals(titles[2], row.getText().toString());

		shadowOf(list).performItemClick(2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(links[2], next.getStringExtra("url"));
		assertEquals(titles[2], next.getStringExtra("company"));
	}
}
