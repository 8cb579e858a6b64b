/*
 * Shows a news list for one stock, or a general finance RSS list, and opens a tapped item's link.
 * onCreate reads the launching extras, picks the layout by theme, shows a progress dialog and
 * starts a NewsFeedTask or RssFeedTask with the list, this activity and a handler. The task posts
 * messages to that main-looper handler, and codes 1, 5 and 15 dismiss the dialog. Item taps ask
 * the running task for the URL and company at that position. Ad loading, pause, resume and destroy
 * are forwarded to AdController only when ads are enabled.
 */
package com.lorrilix.yourstock.rss;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import dialog.ProgressDialog;
import common.AppConstants;
import common.AppPreferences;
import ads.AdController;
import news.NewsFeedTask;
import news.RssFeedTask;

public class StockNewsActivity extends AppCompatActivity {
	private AppPreferences preferences;
	private NewsFeedTask newsTask;
	private StockNewsHandler handler;

	private String stockNumber;
	private String stockName;
	private String stockType;
	private int theme;

	private ProgressDialog loadingDialog;
	private boolean loadingShown = false;
	private ListView listView;

	private AdController adController;
	/**
	 * Copied from the constant when the activity is constructed; each ad call below checks it
	 * together with a non-null adController.
	 */
	private boolean adsEnabled = AppConstants.ADS_ENABLED;

	/**
	 * Either opens the link inside WebViewActivity with JavaScript and its navigation bar turned
	 * off, or sends it to an outside browsing app.
	 */
	private void openNewsUrl(String url, String company) {
		if (AppConstants.USE_WEB_VIEW) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putString("url", url);
			bundle.putString("company", company);
			bundle.putBoolean("enableAdmob", true);
			bundle.putBoolean("isJavaScript", false);
			bundle.putBoolean("buttonLayoutVisibility", false);

			intent.putExtras(bundle);
			intent.setClass(StockNewsActivity.this, WebViewActivity.class);

			startActivity(intent);
		} else {
			// Any exception from startActivity, such as no app handling the link, is caught and
			// ignored, so the tap does nothing.
			try {
				// The selector restricts the chooser to apps that handle plain http links
				Intent selector = new Intent();
				selector.setAction(Intent.ACTION_VIEW)
						.addCategory(Intent.CATEGORY_BROWSABLE)
						.setData(Uri.fromParts("http", "", null));
				Intent intent = new Intent()
						.setAction(Intent.ACTION_VIEW)
						.addCategory(Intent.CATEGORY_BROWSABLE)
						.setData(Uri.parse(url));
				intent.setSelector(selector);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts to
	 * it; message codes other than 1, 5 and 15 are ignored.
	 */
	public class StockNewsHandler extends Handler {
		public StockNewsHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 5:
			case 15:
				dismissLoading();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The null check covers a dialog never created; loadingShown is cleared either way.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismissDialog();
		}
		loadingShown = false;
	}

	private void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent,
					View v,
					int position,
					long id) {
				// The list position is looked up in the task's own items; an empty URL leaves the
				// tap with no effect.
				String url = newsTask.getUrl(position);
				String company = newsTask.getCompany(position);
				if (!url.equals("")) {
					openNewsUrl(url, company);
				}
			}
		});
	}

	/**
	 * Any dialog still showing is dismissed before the new one replaces it, so loadingDialog
	 * always refers to the latest one.
	 */
	private void showLoading(String message) {
		loadingShown = true;

		if (loadingDialog != null && loadingDialog.isDialogShowing()) {
			loadingDialog.dismissDialog();
		}

		loadingDialog = new ProgressDialog(StockNewsActivity.this);
		loadingDialog.showDialog();
	}

	public String loadString(int id) {
		return getString(id);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = new AppPreferences(StockNewsActivity.this);
		theme = preferences.getThemeMode();
		setContentView((theme == AppConstants.THEME_WHITE)
				? R.layout.activity_stock_news
				: R.layout.activity_stock_news_black);

		Bundle bundle = getIntent().getExtras();
		// Extras must be present and include stockNumber, or this throws; trim turns " XYZ " into
		// "XYZ" before it is put into the feed URL.
		stockNumber = bundle.getString("stockNumber").trim();
		stockName = bundle.getString("stockName");
		stockType = bundle.getString("stockType");
		// getInt returns 0 when "from" is absent, which selects the per-stock feed below.
		int from = bundle.getInt("from");

		TextView tvTitle = (TextView) findViewById(R.id.tvRssNewsTitle);
		tvTitle.setText(stockName);

		listView = (ListView) findViewById(R.id.stockNewsList);
		bindItemClick();

		handler = new StockNewsHandler();

		// The dialog is shown before the task starts, so a dismiss message from the task cannot
		// arrive before it exists.
		showLoading(loadString(R.string.str_read_stock_quote));

		String url;
		// For from == 0 the trimmed stock number becomes the category parameter; any other value
		// loads one fixed RSS feed that does not depend on the stock.
		if (from == 0) {
			newsTask = new NewsFeedTask(listView, StockNewsActivity.this, handler, theme);
			url = "https://finance.mobile.yahoo.com/dp/newsfeed?all_content=1&category=" + stockNumber
					+ "&device_os=2&region=US&lang=en-US";

		} else {
			newsTask = new RssFeedTask(listView, StockNewsActivity.this, handler, theme);
			url = "https://finance.yahoo.com/rss/";
		}

		newsTask.execute(url);

		if (adsEnabled) {
			adController = new AdController(StockNewsActivity.this);
			adController.loadAd();
		}
	}

	@Override
	public void onDestroy() {
		// The ad is destroyed before super.onDestroy, and the loading dialog is dismissed
		// afterwards so it does not outlive the activity.
		if (adsEnabled && adController != null) {
			adController.destroy();
		}
		super.onDestroy();

		dismissLoading();
	}

	@Override
	public void onPause() {
		// Ads pause before the activity pauses and resume only after super.onResume, mirroring the
		// lifecycle order.
		if (adsEnabled && adController != null) {
			adController.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adsEnabled && adController != null) {
			adController.resume();
		}
	}
}
