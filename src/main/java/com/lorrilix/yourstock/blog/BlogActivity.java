/*
 * Shows a list of blog titles and opens the address at the same position when one is tapped.
 * Titles and addresses come from two string-array resources that are read as parallel arrays. A
 * constant decides whether a link opens in the in-app WebViewActivity or in an external browser.
 * The saved theme mode colors the layout, title and list. When ads are enabled, an AdController is
 * created in onCreate and is paused, resumed and destroyed along with the activity.
 */
package com.lorrilix.yourstock.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ads.AdController;
import adapter.BlogListAdapter;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.AppConstants;
import common.AppPreferences;

/** リンク */
public class BlogActivity extends Activity {

    /**
     * Theme mode read from AppPreferences in onCreate; applyTheme treats AppConstants.THEME_WHITE
     * as white and any other value as black.
     */
    private int theme;
    private AppPreferences settings;
    private ListView     blogList;
    private BlogListAdapter blogAdapter;
    /**
     * Raw list of maps, each holding a single "tvBlog" entry for one title; it is rebuilt by
     * populateList and cleared in onDestroy.
     */
    private List blogItems;
    /**
     * Parallel to blogAddresses: the click handler indexes both with the same list position, so
     * the two resource arrays must line up entry for entry.
     */
    private String[] blogTitles;
    private String[] blogAddresses;

    // ads
    private AdController adHelper;
    private boolean adShown = false;
    /**
     * Copied from the constant when the activity is constructed; every ad call below is gated on
     * it.
     */
    private boolean adsEnabled = AppConstants.ADS_ENABLED;

    /** open link by url **/
    private void openLink(String url, String company) {
        // With the web view, the link stays inside the app; otherwise it goes to an external
        // activity.
        if (AppConstants.USE_WEB_VIEW) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            // Extras handed to WebViewActivity: the link, the tapped title under "company", ads
            // off, JavaScript on and the button layout shown.
            bundle.putString("url", url);
            bundle.putString("company", company);
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", true);
            intent.putExtras(bundle);
            intent.setClass(BlogActivity.this, WebViewActivity.class);

            startActivity(intent);
        } else {
            try {
                // The selector is a generic browsable http intent, so Android resolves the launch
                // against apps that handle plain web links (browsers) rather than an app that
                // claims this particular URL.
                Intent selector = new Intent();
                selector.setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts("http", "", null));

                Intent intent = new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(url));

                intent.setSelector(selector);
                // If no activity can handle the intent, the exception is caught and ignored, so
                // the tap simply does nothing.
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /** fill in the blog list */
    private void populateList() {
        // A fresh list on each call, so calling this again replaces the rows rather than appending
        // to them.
        blogItems = new ArrayList();

        // fill in items into listView
        for (String blog : blogTitles) {
            // The map key must match the entry in keys below for the adapter to find the title.
            Map map = new HashMap<String, String>();
            map.put("tvBlog", blog);
            blogItems.add(map);
        }

        // keys refer to names in the item maps
        final String[] keys = new String[]{"tvBlog"};
        // ids refer to ids in list_item
        final int[] ids = new int[]{ R.id.tvBlog };
        // The adapter copies the value under keys[i] into the view with ids[i] in each
        // blog_list_item row, styled for the current theme.
        blogAdapter =
                new BlogListAdapter(this, blogItems,
                        R.layout.blog_list_item,
                        keys, ids, theme);

        // set adapter
        blogList.setAdapter(blogAdapter);
    }

    // add item click listener
    private void setItemClickListener() {
        blogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Position indexes both arrays, e.g. tapping the third row opens blogAddresses[2]
                // under the title blogTitles[2].
                openLink(blogAddresses[position], blogTitles[position]);
            }
        });
    }

    /**  apply theme  */
    public void applyTheme(int theme) {
        // These views exist only after setContentView, so applyTheme must run after the layout is
        // set, as it does in onCreate.
        LinearLayout rl = (LinearLayout) findViewById(R.id.rLBlog);
        TextView titleView = (TextView)findViewById(R.id.tvBlogTitle);
        ColorDrawable color;

        // A single divider height is used for both themes and is applied after the branch.
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_height);
        if (theme == AppConstants.THEME_WHITE) {
            // #ffffff
            rl.setBackgroundColor( 0xFFFFFFFF);
            // #1E90FF
            titleView.setBackgroundColor(0xFF1E90FF);
            titleView.setTextColor(0xFFFFFFFF);
            // listView
            blogList.setSelector(R.drawable.listview_highlight_white_theme);
            color = new ColorDrawable(Color.parseColor("#FFFFCC00"));
            blogList.setDivider(color);
        } else { // Black Theme
            rl.setBackgroundResource(R.color.bg_black);
            titleView.setBackgroundResource(R.color.black_theme_title_background);
            titleView.setTextColor(0xFFFFFFFF);
            // listView
            blogList.setSelector(R.drawable.listview_highlight_balck_theme);
            color = new ColorDrawable(Color.parseColor("#FFC8C7CE"));
            blogList.setDivider(color);
        }
        // Setting a ColorDrawable divider takes the drawable's intrinsic height, and a
        // ColorDrawable has none, so the height has to be set again after setDivider.
        blogList.setDividerHeight(dividerHeight);
    }

    // Initialize the well-known information
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before any findViewById call below, including those in
        // applyTheme.
        setContentView(R.layout.activity_blog);

        adShown = false;
        settings = new AppPreferences(this);
        theme = settings.getThemeMode();

        blogList = (ListView) findViewById(R.id.blogList);
        // Both arrays must be loaded before populateList and the click listener use them.
        blogTitles = getResources().getStringArray(R.array.blog_array);
        blogAddresses = getResources().getStringArray(R.array.blog_address_array);

        // theme
        applyTheme(theme);


        // populate blog list
        populateList();
        setItemClickListener();

        // Ads are loaded last, after the list is ready.
        if(adsEnabled) {
            adHelper = new AdController(this);
            adHelper.loadAd();
        }
    }

    // release ads
    @Override
    public void onDestroy() {
        if(adsEnabled) {
            if(adHelper != null) {
                // The ad is released before the activity's own teardown.
                adHelper.destroy();
            }
        }
        super.onDestroy();

        // blogItems is assigned only in populateList, hence the null check.
        if (blogItems != null) {
            blogItems.clear();
        }
    }

    /** While onPause */
    @Override
    public void onPause() {
        if(adsEnabled) {
            if(adHelper != null) {
                // Pause the ad before the activity pauses; onResume resumes it only after
                // super.onResume, mirroring this order.
                adHelper.pause();
            }
        }
        super.onPause();
    }

    /** While onResume */
    @Override
    public void onResume() {
        super.onResume();
        if(adsEnabled) {
            if(adHelper != null) {
                adHelper.resume();
            }
        }
    }

}
