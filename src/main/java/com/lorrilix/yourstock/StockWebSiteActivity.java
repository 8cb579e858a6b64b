/*
 * Shows a screen of seven website buttons and opens the address behind the tapped one. With
 * USE_WEB_VIEW set it opens in-app; otherwise it goes to an external browser. onCreate uses the
 * stored theme to pick the layout, binds the buttons and, when ads are enabled, creates an
 * AdController. That controller is paused, resumed and destroyed along with the activity.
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

import ads.AdController;

import common.AppConstants;
import common.AppPreferences;

public class StockWebSiteActivity extends Activity implements View.OnClickListener
{
	private int        themeMode;
	
	/**
	 * Set from the constant when the activity is constructed; every AdController call checks it,
	 * and adHelper stays null when it is false.
	 */
	private boolean         adsEnabled = AppConstants.ADS_ENABLED;
	private AdController adHelper;
	private AppPreferences        settingsStore;
	
	/**
	 * With USE_WEB_VIEW set, the URL opens in the in-app WebViewActivity. Otherwise it goes to
	 * an external browser.
	 */
	private void openUrl(String url, String company, boolean isJavaScript)
	{
        if (AppConstants.USE_WEB_VIEW)//view in window
        {
            // The address, label and flags travel as Bundle extras on an explicit intent to
            // WebViewActivity.
            Intent intent = new Intent();

    		Bundle bundle = new Bundle();
    		bundle.putString("url", url);
    		bundle.putString("company", company);
    		// The enableAdmob extra is always false here.
    		bundle.putBoolean("enableAdmob", false);
    		
    		bundle.putBoolean("isJavaScript", isJavaScript);
    		
    		//If show button layout
    		bundle.putBoolean("buttonLayoutVisibility", true);
    		
    		intent.putExtras(bundle);
    		intent.setClass(StockWebSiteActivity.this, WebViewActivity.class);
    		startActivity(intent);
        }
        else
        {
    	    // Any exception thrown while starting the browser, such as no activity found, is
    	    // caught and the tap then has no effect.
    	    try 
    	    {
    	            // The selector carries only a bare http scheme, so the system picks an app
    	            // that views plain web links, while newIntent delivers the real URL.
    	            Intent mainIntent = new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null));
    	    	    Intent newIntent  = new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse(url));
    	    	    newIntent.setSelector(mainIntent);
    	    	    startActivity(newIntent);
    	    } 
    	    catch (Exception e) 
    	    {
    		    
    	    }	    
        }
	}
	
	private void bindSiteButtons()
	{
		// Bind the websites to the buttons
		Button webBtn = (Button)findViewById(R.id.btnWebSite1);
		// All seven buttons share this activity as their listener, and onClick tells them apart by
		// view id.
		webBtn.setOnClickListener(this);
		webBtn = (Button)findViewById(R.id.btnWebSite2);
		webBtn.setOnClickListener(this);
		webBtn = (Button)findViewById(R.id.btnWebSite3);
		webBtn.setOnClickListener(this);
		webBtn = (Button)findViewById(R.id.btnWebSite4);
		webBtn.setOnClickListener(this);
		webBtn = (Button)findViewById(R.id.btnWebSite5);
		webBtn.setOnClickListener(this);
		webBtn = (Button)findViewById(R.id.btnWebSite6);
		webBtn.setOnClickListener(this);
		webBtn = (Button)findViewById(R.id.btnWebSite7);
		webBtn.setOnClickListener(this);
	}

	public String getStringRes(int id)
	{
	    return this.getString(id);
	}
	
	@Override
	public void onClick(View v)
	{
		   // An unmatched id leaves url and company empty, and openUrl is still called with them.
		   String url     = "";
		   String company = "";
		   if (v.getId() == R.id.btnWebSite1)
		   {
			   url     = getStringRes(R.string.str_website_address_1);
			   company = "New York Stock Exchange";
		   }
		   else if (v.getId() == R.id.btnWebSite2)
		   {
			   url   = getStringRes(R.string.str_website_address_2);
			   company = "Nasdaq";
		   }
		   else if (v.getId() == R.id.btnWebSite3)
		   {
			   url   = getStringRes(R.string.str_website_address_3);
			   company = "CNBC";
		   }
		   else if (v.getId() == R.id.btnWebSite4)
		   {
			   url   = getStringRes(R.string.str_website_address_4);
			   company = "Google";
		   }
		   else if (v.getId() == R.id.btnWebSite5)
		   {
			   url   = getStringRes(R.string.str_website_address_5);
			   company = "Reuters";
		   }
		   else if (v.getId() == R.id.btnWebSite6)
		   {
			   url   = getStringRes(R.string.str_website_address_6);
			   company = "CNN Money";
		   }
		   else if (v.getId() == R.id.btnWebSite7)
		   {
			   url   = getStringRes(R.string.str_website_address_7);
			   company = "Yahoo";
		   }
		   
		   // Every button on this screen opens its page with JavaScript enabled.
		   openUrl(url, company, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		settingsStore = new AppPreferences(this);
		themeMode = settingsStore.getThemeMode();
		
		if (themeMode == AppConstants.THEME_WHITE)
		{
			setContentView(R.layout.activity_stock_web_site);
		}
		else
		{
			setContentView(R.layout.activity_stock_web_site_black);
		}
		
		bindSiteButtons();

		if (adsEnabled)
		{
			// Create the ad controller
			adHelper = new AdController(this);
			adHelper.loadAd();
		}
	}

	@Override
	public void onDestroy()
	{
		// The ad is released before super.onDestroy, just as onPause pauses it before
		// super.onPause, while onResume resumes it only after super.onResume.
		if (adsEnabled)
		{
			if (adHelper != null)
			{
				adHelper.destroy();
			}
		}
		
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		if (adsEnabled)
		{
			if (adHelper != null)
			{
				adHelper.pause();
			}
		}

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (adsEnabled)
		{
			if (adHelper != null)
			{
				adHelper.resume();
			}
		}
	}
}
