/*
 * In-app browser for one URL passed in the launching extras, with a company credit line and
 * optional back and forward buttons. onCreate reads the extras, sets up the views and loads the
 * page. The WebChromeClient progress callback keeps the progress bar and the buttons in step with
 * the page and its history. Closing goes through startClose, which sets the closing flag and hides
 * the page. After a one-second delay it destroys the WebView and finishes with RESULT_OK. The
 * public single-View handlers have the form that android:onClick layout handlers take.
 */
package com.lorrilix.yourstock.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrilix.yournstock.R;

import common.AppPreferences;
import common.AppConstants;

public class WebViewActivity extends AppCompatActivity {
	private WebView webView;
	private Button nextButton, lastButton;
	private ProgressBar progressBar;

	/**
	 * Set from the "buttonLayoutVisibility" extra; when false, back presses close the activity
	 * instead of walking page history.
	 */
	private boolean navigationEnabled = false;
	private boolean javaScriptEnabled;
	/**
	 * Once set by startClose it is never cleared; it blocks later back presses and keeps the
	 * progress bar hidden.
	 */
	private boolean closing = false;

	/**
	 * Shows the closing spinner and text, hides the page, ad and button areas, then schedules the
	 * finish; any exception on the way aborts the close silently.
	 */
	private void startClose() {
		try {
			closing = true;

			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressCloseDialog);
			progressBar.setVisibility(View.VISIBLE);

			TextView tvClose = (TextView) findViewById(R.id.tvClose);
			tvClose.setVisibility(View.VISIBLE);

			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.GONE);
			}

			if (webView != null) {
				webView.setVisibility(View.GONE);
			}

			((LinearLayout) findViewById(R.id.llAdView)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.btnButtonLayout)).setVisibility(View.GONE);

			// Called from UI handlers, so this runs at once; the delay itself comes from
			// scheduleFinish.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scheduleFinish();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * The WebView is removed from its layout and its form data, history, SSL choices and cache,
	 * including disk files, are cleared before destroy; exceptions are ignored.
	 */
	private void destroyWebView() {
		try {
			if (webView != null) {
				ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.layoutWebview);
				layout.removeView(webView);
				webView.clearFormData();
				webView.clearHistory();
				webView.clearSslPreferences();
				webView.clearCache(true);
				webView.removeAllViews();
				webView.onPause();
				webView.stopLoading();
				webView.destroyDrawingCache();
				webView.destroy();
			}
		} catch (Exception e) {
		}
	}

	private void finishWithResult() {
		destroyWebView();
		setResult(RESULT_OK);
		finish();
	}

	private void scheduleFinish() {
		// new Handler() binds to the calling thread's looper, the UI thread here, and runs
		// finishWithResult after 1000 ms while the closing indicator stays visible.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishWithResult();
			}
		}, 1000);
	}

	private void setupWebView(String url) {
		try {
			webView = (WebView) findViewById(R.id.webView);
			WebSettings settings = webView.getSettings();
			settings.setDisplayZoomControls(false);
			// Taken from the "isJavaScript" extra; StockNewsActivity passes false.
			settings.setJavaScriptEnabled(javaScriptEnabled);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);

			// Installing a plain WebViewClient makes followed links load inside this WebView
			// rather than being handed to another app.
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					progressBar.setProgress(newProgress);

					// For example, progress 40 shows the bar and 100 hides it; during closing it
					// stays hidden at any value.
					if (newProgress < 100 && !closing) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}

					// Buttons follow the page history on every progress update, using one text
					// color when enabled and another when disabled.
					if (view.canGoForward()) {
						nextButton.setEnabled(true);
						nextButton.setTextColor(0xFF1E90FF);
					} else {
						nextButton.setEnabled(false);
						nextButton.setTextColor(0xFF888888);
					}

					if (view.canGoBack()) {
						lastButton.setEnabled(true);
						lastButton.setTextColor(0xFF1E90FF);
					} else {
						lastButton.setEnabled(false);
						lastButton.setTextColor(0xFF888888);
					}
				}
			});
			webView.loadUrl(url);
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		if (closing) {
			return;
		}

		// Walks page history only when the navigation bar is shown and history exists; otherwise
		// starts the close sequence.
		if (navigationEnabled && webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			startClose();
		}
	}

	public void onCopy(View view) {
		if (webView != null) {
			// The copied text and the toast both use the WebView's current URL, so redirects are
			// reflected.
			String url = webView.getUrl();
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("webview_url", url);
			clipboard.setPrimaryClip(clip);

			Toast.makeText(WebViewActivity.this,
					getString(R.string.copied) + url,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppPreferences preferences = new AppPreferences(WebViewActivity.this);
		int theme = preferences.getThemeMode();

		setContentView((theme == AppConstants.THEME_WHITE)
				? R.layout.activity_web
				: R.layout.activity_web_black);

		Bundle bundle = getIntent().getExtras();
		// Extras must be present, or this throws before any view is set up.
		String url = bundle.getString("url");
		String company = bundle.getString("company");
		javaScriptEnabled = bundle.getBoolean("isJavaScript");
		navigationEnabled = bundle.getBoolean("buttonLayoutVisibility");
		findViewById(R.id.btnButtonLayout).setVisibility(navigationEnabled ? View.VISIBLE : View.GONE);

		TextView tvLicense = (TextView) findViewById(R.id.tvLicense);
		tvLicense.setText(getString(R.string.all_right_reserved)
				+ ": " + company
				+ getString(R.string.only_link_provided));

		nextButton = (Button) findViewById(R.id.btnNext);
		lastButton = (Button) findViewById(R.id.btnLast);
		// Both stay disabled until the first progress callback checks the history.
		nextButton.setEnabled(false);
		lastButton.setEnabled(false);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setProgress(0);

		setupWebView(url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onExit(View view) {
		startClose();
	}

	public void onLast(View view) {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onNext(View view) {
		if (webView != null && webView.canGoForward()) {
			webView.goForward();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sends the current URL as plain text through a chooser, with the same string used as subject
	 * and chooser title.
	 */
	public void onShare(View view) {
		if (webView != null) {
			String url = webView.getUrl();

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_url));
			intent.putExtra(Intent.EXTRA_TEXT, url);
			startActivity(Intent.createChooser(intent, getString(R.string.share_url)));
		}
	}
}
