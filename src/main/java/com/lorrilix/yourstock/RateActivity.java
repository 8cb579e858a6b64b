/*
 * Rating prompt with Later, Never and Rate actions, each of which ends the screen. A close button
 * also finishes, and back presses are ignored. Rate turns off future prompts, then tries the store
 * app and falls back to the web store page through openUrl.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import common.AppConstants;
import common.AppPreferences;

public class RateActivity extends Activity {
	private AppPreferences settings;

	private void onCloseClicked(View v) {
		finish();
	}

	/**
	 * With USE_WEB_VIEW, the URL and display flags go as extras to WebViewActivity. Otherwise an
	 * ACTION_VIEW intent is sent to an outside app, and any failure to start it is swallowed
	 * silently.
	 */
	private void openUrl(String url, String company){
		if (AppConstants.USE_WEB_VIEW) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", company);
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", true);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);	
		} else {
			try{
		        Intent browserIntent = new Intent()
		                .setAction(Intent.ACTION_VIEW)
		                .addCategory(Intent.CATEGORY_BROWSABLE)
		                .setData(Uri.fromParts("http", "", null));
		        
		        Intent redirectIntent = new Intent().setAction(Intent.ACTION_VIEW)
		                .addCategory(Intent.CATEGORY_BROWSABLE)
		                .setData(Uri.parse(url));
		        // The selector limits resolution to apps that handle browsable http views, so the
		        // link opens in a browser rather than any app claiming the URL.
		        redirectIntent.setSelector(browserIntent);
		        startActivity(redirectIntent);
		        }catch(Exception e){
		        }			
		}	
	}


@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
settings = new AppPreferences(this);
setContentView(settings.getThemeMode() == AppConstants.THEME_WHITE ? R.layout.activity_rate :
R.layout.activity_rate_black);
((Button)findViewById(R.id.btnClose)).setOnClickListener(v ->
onCloseClicked(v));
}

public void onLater(View v) {
settings.postponeRating();
finish();
}

public void onNever(View v) {
settings.setNeverAskRating(true);
finish();
}

public void onRate(View v) {
try {
// Set before the launch attempt, so the prompt stays off even when the store app cannot be opened.
settings.setNeverAskRating(true);
Uri uri = Uri.parse("market://details?id=" + getPackageName());
Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
startActivity(goToMarket);
} catch (Exception ex){
String str = "https://play.google.com/store/apps/details?id=" +
getPackageName();
openUrl(str, "Google");
} finally {
// Runs after either path, so the prompt closes whether or not a store page opened.
finish();
}
}

@Override
public void onBackPressed() {
// Back press is ignored.
}
}
