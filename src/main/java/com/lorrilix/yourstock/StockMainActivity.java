/*
 * Shows the stocks of the user's current group as a list, fetches live quotes for them and opens
 * the app's other screens. Each group is stored in AppPreferences as one string. setupStockList or
 * refreshStockList parse it into the parallel stockCodes/stockTypes arrays and into the row maps
 * in stockData, which StockListAdapter displays. refreshQuotes joins the codes into a request for
 * QuoteFetcher, whose messages come back through QuoteHandler on the main thread into applyQuotes;
 * applyQuotes fills the rows and writes the group back through saveStockList.
 * startLoading/stopLoading and the progress dialog bracket each fetch, disabling the buttons and
 * ignoring clicks until a handler message ends it.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import ads.AdController;
import common.AppConstants;
import common.AppPreferences;
import common.StockFormatter;
import dialog.ProgressDialog;
import dialog.ThemeSettingsDialog;
import dialog.WebViewSettingsDialog;
import app.quote.QuoteFetcher;
import app.stocklist.StockListAdapter;
import app.chart.NumberParser;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.edit.StockEditActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes itself to ThemeSettingsDialog as the theme listener, so onChanged is the path by which a
 * newly chosen theme takes effect; all button clicks arrive in onClick.
 */
public class StockMainActivity extends AppCompatActivity implements View.OnClickListener,ThemeSettingsDialog.ThemeChangeListener {

	private QuoteHandler handler;

	private ProgressDialog progressDialog;

	/**
	 * Row maps shown by stockAdapter, keyed by the tv* names bound in setupStockList plus
	 * "uiChange", a row flag this class sets to "0", "1" or "2". Row i belongs to stockCodes[i]
	 * and stockTypes[i].
	 */
	private  List stockData;
	private ListView stockListView;
	private StockListAdapter stockAdapter;
	private Button refreshButton;
	private Button settingsButton;
	private Button groupButton;
	private Button editButton;
	private Button portfolioButton;

	/**
	 * Per row, [0] holds the code and [1] the display name; with stockTypes these are what
	 * saveStockList, refreshQuotes and applyQuotes read codes from, while the maps hold the
	 * prices.
	 */
	private String[][] stockCodes = new String[AppConstants.MAX_STOCKS][2];
	private String[] stockTypes = new String[AppConstants.MAX_STOCKS];

	private int themeMode;
	/**
	 * Number of filled rows; item clicks at or past this position are ignored.
	 */
	private int stockCount = 0;
	/**
	 * True from startLoading until stopLoading; item clicks are ignored meanwhile.
	 */
	private boolean loading = false;
	private int savedVersion;
	private AppPreferences groupStore;
	private String currentGroup;

	private boolean adsEnabled = AppConstants.ADS_ENABLED;
	private InterstitialAd interstitialAd;
	private AdController adHelper;

	private long lastBackPressTime = 0;
	private Toast exitToast = null;
	private Toast spareToast = null;

	private boolean firstLaunch = true;
	/**
	 * Change percents of the rows joined by "_", with a trailing "_", e.g. "1.20%_-_" for two
	 * rows; stored with the group so the last percents can be shown before the next fetch.
	 */
	private String quoteOrder = "";
	/**
	 * True while the progress dialog is up; onClick ignores every button meanwhile.
	 */
	private boolean busy = false;

	/**
	 * Compared with savedVersion in checkReminder; when the reminder opens this value is stored,
	 * so the reminder opens only while the stored version is lower.
	 */
	private final int reminderVersion = 189;


	/**
	 * Scans the result Bundle's "StockSize" entries, reading each entry's code under the key
	 * "<index>_<code field>", and returns the first index whose code equals code, or 100 when none
	 * does, which applyQuotes treats as not found. For codes "A" at 0 and "B" at 1, looking up "B"
	 * returns 1.
	 */
	private int findStockIndex(Bundle data, String code, String type) {
		int count = data.getInt("StockSize");
		int column = AppConstants.NUMBER_COLUMN;
		for (int index = 0; index < count; ++index) {
			String prefix = index + "_";
			String value = data.getString(prefix + AppConstants.LIST_FIELDS[AppConstants.CODE_ROW][column]);
			if (value.equals(code)) {
				return index;
			}
		}
		return 100;
	}

	/**
	 * Starts a load only when no ad is held; the ad callbacks reset interstitialAd to null after
	 * dismissal or failure, so a later call loads a fresh one.
	 */
	private void loadAdIfNeeded() {
		if (interstitialAd == null) {
			loadFullAd();
		}
	}

	/**
	 * Runs on the main looper, so the fetcher's results touch the views only on the UI thread. The
	 * activity is held weakly so a pending message does not keep a destroyed activity alive; once
	 * it is collected, messages are dropped.
	 */
	public static class QuoteHandler extends Handler {
		private final WeakReference activityRef;

		public QuoteHandler(StockMainActivity activity) {
			super(Looper.getMainLooper());
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message message) {
			StockMainActivity activity = (StockMainActivity)activityRef.get();
			if (activity == null) {
				return;
			}
			switch (message.what) {
			// Message 1 carries the quote Bundle: apply it to the rows, save them and end loading.
			case 1:
				activity.applyQuotes(message.getData(), true, true);
				break;
			// These messages carry no quotes; they only close the dialog and re-enable the
			// buttons, leaving the rows' values as they were.
			case 3:
			case 5:
			case 8:
				activity.dismissLoadingDialog();
				activity.stopLoading();
				break;
			}
		}
	}

	/**
	 * Registered as a field initializer so registration happens before the activity starts, as the
	 * Activity Result API requires; every screen launched through it reports back to
	 * handleActivityResult.
	 */
	ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult);

	/**
	 * Re-parses the current group from storage into the existing stockData list instead of
	 * building a new adapter: existing rows are updated in place, extra rows are appended, and
	 * rows past the new count are removed, so the adapter keeps the same list object. Stored
	 * entries are separated by "@@" and fields by ";" in the order type;code;name;price;change,
	 * the format saveStockList writes.
	 */
	private void refreshStockList() {
        int groupCount = groupStore.getGroupCount(currentGroup);

        // Clear every slot first so codes from a longer previous group do not linger past the new
        // count.
        for (int index = 0; index < AppConstants.MAX_STOCKS; index ++) {
            stockCodes[index][0] = "";
            stockCodes[index][1] = "";
            stockTypes[index] = "";
        }
        int itemCount = 0;

        if (groupCount > 0) {
            String concatStr = groupStore.getGroupStocks(currentGroup);
            // String.split drops trailing empty strings, so the "@@" that ends the stored text
            // adds no empty entry.
            String[] stocks=concatStr.split("@@");

            int stockSize = stocks.length;
            String tempQuoteOrder = groupStore.getGroupQuoteOrder(currentGroup);
            String[] changePercentArray=tempQuoteOrder.split("_");

            // Stored percents are used only when there is exactly one per stored entry: two
            // entries with "1.20%_-_" split into two values and match, while an empty string
            // splits into one empty value and is rejected by the equals check.
            boolean hasQuoteOrder = (stockSize==changePercentArray.length && !tempQuoteOrder.equals(""))? true : false;
            quoteOrder = tempQuoteOrder;

            for (int index = 0; index < stockSize && itemCount < AppConstants.MAX_STOCKS; index ++) {
                String code = "";
                String name = "";
                String sType = "";
                String priceStr = "";
                String changeStr = "";

                String[] array = stocks[index].split(";");
                sType = array[0];
                code = array[1];
                name = array[2];
                priceStr = array[3];
                changeStr = array[4];

                // With SIMPLE_CODES set, an INDEXASX entry with code XTO gets no row and itemCount
                // does not advance.
                if (AppConstants.SIMPLE_CODES)
                    if ((sType.equals("INDEXASX") && code.equals("XTO")))
                        continue;

                stockCodes[itemCount][0] = code;
                stockCodes[itemCount][1] = name;
                stockTypes[itemCount] = sType;

                if (priceStr.equals(""))
                    priceStr = "-";

                if (changeStr.equals(""))
                    changeStr = "-";

                String stockNumber = StockFormatter.buildStockCode(code, sType);

                // Appends only when the list is shorter than this row position; new rows start
                // with uiChange "1", while reused rows keep their flag.
                if (itemCount >= stockData.size()) {
                    Map map = new HashMap();

                    map.put("tvStockType", sType);
                    map.put("tvStockNumber", stockNumber);
                    map.put("tvStockName", name);

                    if (AppConstants.SHOW_EMPTY_TIME)
                        map.put("tvTime", "");
                    else
                        map.put("tvTime", "-");

                    map.put("tvStrikePrice", priceStr);
                    map.put("tvChange",changeStr);
                    map.put("uiChange", "1");

                    if (hasQuoteOrder == true) {
                        // The percent is taken by position in the stored string, index, not by row
                        // number itemCount.
                        map.put("tvChangePercent", changePercentArray[index]);
                    }
                    else {
                        map.put("tvChangePercent", "-");
                    }

                    stockData.add(map);
                }
                else {
                    Map map = (Map)stockData.get(itemCount);

                    map.put("tvStockType", sType);
                    map.put("tvStockNumber", stockNumber);
                    map.put("tvStockName", name);
                    map.put("tvStrikePrice", priceStr);
                    map.put("tvChange",changeStr);

                    if (hasQuoteOrder == true)
                        map.put("tvChangePercent", changePercentArray[index]);
                    else
                        map.put("tvChangePercent", "-");
                }

                ++itemCount;
            }
        }

        // Drops rows left from a longer previous group; itemCount stays fixed because each remove
        // shifts the next row into that position.
        for (; itemCount < stockData.size(); ) {
            Map map = (Map)stockData.get(itemCount);

            if (map == null)
                break;

            stockData.remove(itemCount);
        }

        stockCount = itemCount;
        stockAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true for every item, so the popup treats the click as handled even for items with no
     * case here.
     */
    private boolean onSettingsMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_stock_futures:
                openStockFutures();
                break;
            case  R.id.menu_stock_indices:
                openStockIndices();
                break;
            case R.id.menu_calendar:
                openMarketHolidays();
                break;
            case R.id.menu_finance_news:
                openFinanceNews();
                break;
            case R.id.menu_exchange_rate:
                openExchangeRate();
                break;
            case R.id.menu_news:
                openNews();
                break;
            case R.id.menu_blog:
                openBlog();
                break;
            case R.id.menu_theme_settings:
                openThemeSettings();
                break;
            case R.id.menu_webview_settings:
                openWebViewSettings();
                break;
        }
        return true;
    }

    private static void onAdInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * needEdit is a per-popup flag that only the edit item sets. A group item sets selectedGroup
     * to its key "1" to "8"; any other item leaves the "0" set by showGroupMenu, and then nothing
     * happens.
     */
    private boolean onGroupMenuItemClick(AtomicBoolean needEdit, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_group:
                needEdit.set(true);
                break;

            case R.id.action_stocks_1:
                selectedGroup = "1";
                break;

            case R.id.action_stocks_2:
                selectedGroup = "2";
                break;

            case R.id.action_stocks_3:
                selectedGroup = "3";
                break;

            case R.id.action_stocks_4:
                selectedGroup = "4";
                break;

            case R.id.action_stocks_5:
                selectedGroup = "5";
                break;

            case R.id.action_stocks_6:
                selectedGroup = "6";
                break;

            case R.id.action_stocks_7:
                selectedGroup = "7";
                break;

            case R.id.action_stocks_8:
                selectedGroup = "8";
                break;

            default:
                break;
        }

        if (needEdit.get() == true)
            openEditGroup();
        else if ("0".equals(selectedGroup) == false) {
            // Save the shown rows before switchGroup changes currentGroup: saveStockList writes
            // under currentGroup, so the reverse order would write the old rows into the new
            // group.
            saveStockList();
            switchGroup(selectedGroup);
        }

        return true;
    }

	/**
	 * Only records which theme radio button is checked; nothing is applied or stored here, and
	 * other ids leave themeMode unchanged.
	 */
	public RadioGroup.OnCheckedChangeListener themeCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbWhiteTheme: themeMode = AppConstants.THEME_WHITE; break;
			case R.id.rbWhiteBlack: themeMode = AppConstants.THEME_BLACK; break;
			}
		}
	};

	/**
	 * Group key picked in the group popup; "0" means none was picked and is restored each time the
	 * popup opens.
	 */
	private String selectedGroup = "0";

	/**
	 * Result codes other than these three, including a plain cancel, change nothing.
	 */
	private void handleActivityResult(ActivityResult result) {
		if (result.getResultCode() == AppConstants.RESULT_STOCKS_CHANGED) {
			// The group's stocks changed, so the stored percents no longer line up with the
			// entries; clearing them makes the rebuilt rows show "-" until fresh quotes arrive.
			if (groupStore != null)
				groupStore.setGroupQuoteOrder(currentGroup, "");

			updateGroupTitle();
			refreshStockList();
			refreshQuotes();
		} else if (result.getResultCode() == AppConstants.RESULT_GROUP_CHANGED) {
			updateGroupTitle();
		} else if (AppConstants.ADS_ENABLED && result.getResultCode() == AppConstants.RESULT_SHOW_AD) {
			showInterstitial();
		}
    }

	/**
	 * Disables the buttons and sets every row's uiChange to "1"; stopLoading reverses both, and
	 * applyQuotes sets "2" on the rows it processes.
	 */
	private void startLoading() {
        loading = true;
        disableButtons();

        for (int index = 0; index < AppConstants.MAX_STOCKS && index < stockData.size(); index ++) {
            Map map = (Map)stockData.get(index);
            // loading
            map.put("uiChange", "1");
        }

        if (stockAdapter == null)
            return;

        stockAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the rows back as the group's stored string, one "type;code;name;price;change@@" token
     * per row, e.g. "T;ABC;Abc Ltd;12.50;+0.30@@", together with quoteOrder. Code and type come
     * from the arrays; name, price and change come from the row maps. An empty list returns before
     * writing, so the stored group stays as it was; rows with an empty code are skipped, and an
     * empty price or change is stored as "-".
     */
    private void saveStockList() {
        int count = stockData.size();

        if (count == 0)
            return ;

        String concatStr = "";

        for (int index = 0; index < count; index ++) {
            Map map = (Map)stockData.get(index);
            String code = stockCodes[index][0];
            String name = (String)map.get("tvStockName");
            String priceStr = (String)map.get("tvStrikePrice");
            String changeStr = (String)map.get("tvChange");
            String type = stockTypes[index];

            if (code.equals(""))
                continue;

            if (priceStr.equals(""))
                priceStr = "-";

            if (changeStr.equals(""))
                changeStr = "-";

            String token = type + ";" + code + ";" + name + ";" + priceStr + ";" + changeStr + "@@";

            concatStr += token;
        }
        if (groupStore != null) {
            groupStore.setGroupStocks(currentGroup, concatStr);
            groupStore.setGroupQuoteOrder(currentGroup, quoteOrder);
        }
    }

	/**
	 * For each row, finds its code in the result Bundle and copies time, price, percent and change
	 * into the row map, using "-" for an empty field. When the code is absent and updateUi is set,
	 * the row gets "-" everywhere. quoteOrder is rebuilt from the percents in row order. With
	 * clearStatus the rows are then saved and loading ends.
	 */
	private void applyQuotes(Bundle data, boolean clearStatus, boolean updateUi) {
        try {
            String changePercentStr = "";
            int column = AppConstants.NUMBER_COLUMN;
            NumberFormat numberFormat = NumberFormat.getInstance();

            numberFormat.setMinimumFractionDigits(2);

            int count = stockData.size();

            // Reset before the loop, since every row appends its percent plus "_".
            quoteOrder = "";

            for (int index = 0; index < count; index ++) {
                String stockKey = stockCodes[index][0];
                String stockType = stockTypes[index];
                int stockIndex = findStockIndex(data, stockKey, stockType);
                Map map = (Map)stockData.get(index);
                String stockNumber = StockFormatter.buildStockCode(stockCodes[index][0], stockTypes[index]);

                map.put("tvStockType", stockTypes[index]);
                map.put("tvStockNumber", stockNumber);
                map.put("tvStockName", stockCodes[index][1]);

                // 100 is findStockIndex's not-found value.
                if (stockIndex == 100) {
                    if (updateUi == true) {
                        map.put("tvTime", "-");
                        map.put("uiChange", "2");

                        map.put("tvChangePercent", "-");
                        map.put("tvStrikePrice", "-");
                        map.put("tvChange", "-");
                        changePercentStr = "-";
                    }
                }
                else {
                    Map updateMap = null;
                    String priceStr = "";

                    String prefix = stockIndex + "_";
                    updateMap = (Map)stockData.get(index);
                    updateMap.put("uiChange", "2");

                    priceStr = data.getString(prefix + AppConstants.LIST_FIELDS[AppConstants.TIME_ROW][column]);

                    if (priceStr.equals(""))
                        updateMap.put("tvTime", "-");
                    else
                        updateMap.put("tvTime", data.getString(prefix + AppConstants.LIST_FIELDS[AppConstants.TIME_ROW][column]));

                    priceStr = data.getString(prefix + AppConstants.LIST_FIELDS[AppConstants.STRIKE_ROW][column]);

                    if (priceStr.equals(""))
                        updateMap.put("tvStrikePrice", "-");
                    else
                        updateMap.put("tvStrikePrice", data.getString(prefix + AppConstants.LIST_FIELDS[AppConstants.STRIKE_ROW][column]));

                    priceStr = data.getString(prefix + AppConstants.LIST_FIELDS[AppConstants.PERCENT_ROW][column]);

                    if (priceStr.equals(""))
                    {
                        updateMap.put("tvChangePercent", "-");
                        changePercentStr = "-";
                    }
                    else {
                        changePercentStr = data.getString(prefix + AppConstants.LIST_FIELDS[AppConstants.PERCENT_ROW][column]);
                        updateMap.put("tvChangePercent", changePercentStr);
                    }

                    priceStr = data.getString(prefix + AppConstants.LIST_FIELDS[AppConstants.CHANGE_ROW][column]);

                    if (priceStr.equals(""))
                        updateMap.put("tvChange", "-");
                    else
                        updateMap.put("tvChange", data.getString(prefix + AppConstants.LIST_FIELDS[AppConstants.CHANGE_ROW][column]));

                }
                // Appended once per row, so quoteOrder holds as many values as rows, e.g.
                // "1.20%_-_" for two rows; refreshStockList and setupStockList check that count.
                quoteOrder += changePercentStr + "_";
            }

            if (stockAdapter != null) {
                stockAdapter.notifyDataSetChanged();
            }

            if (clearStatus == true) {
                saveStockList();
            }
        } catch (Exception exception) {
        }
        // Outside the try, so even when parsing throws, the buttons are re-enabled, the dialog
        // closes and the reminder check runs; the rows are then only partly updated and not saved.
        if (clearStatus) {
            stopLoading();
            dismissLoadingDialog();
            checkReminder();
        }
    }

	/**
	 * Shows the progress dialog and starts a QuoteFetcher whose two URL parts are both built from
	 * the same code list; the fetcher reports back through handler. An empty code string does
	 * nothing.
	 */
	private void fetchQuotes(String codes, int size) {
		if (codes.length() > 0) {
			String urlString =  AppConstants.QUOTE_URL_PREFIX + codes;
			String urlStringEnd = AppConstants.QUOTE_URL_SUFFIX + codes;
			String title = getStringById(R.string.str_us_stock_info);
			String msg = getStringById(R.string.str_read_stock_quote);
			showLoadingDialog(title, msg);
			QuoteFetcher task = new QuoteFetcher(handler, urlString, AppConstants.QUOTES_MODE, AppConstants.QUERY_TYPE_QUOTES, urlStringEnd);
			task.start();
		}
	}

	/**
	 * Builds stockData and the adapter from the stored group; onCreate calls it once, and later
	 * changes go through refreshStockList on the same list. Entries with fewer than five ";"
	 * fields are skipped, so an empty stored string yields no rows.
	 */
	private void setupStockList() {
        int groupCount = groupStore.getGroupCount(currentGroup);
        int itemCount = 0;

        stockData = new ArrayList();
        // clear codes name & type
        for (int index = 0; index < AppConstants.MAX_STOCKS; index ++) {
            stockCodes[index][0] = "";
            stockCodes[index][1] = "";
            stockTypes[index] = "";
        }

        if (groupCount > 0) {
            String concatStr = groupStore.getGroupStocks(currentGroup);
            String[] stocks;
            stocks = concatStr.split("@@");
            int stockSize = stocks.length;
            String tempQuoteOrder = groupStore.getGroupQuoteOrder(currentGroup);
            String[] changePercentArray = tempQuoteOrder.split("_");
            boolean hasQuoteOrder = (stockSize== changePercentArray.length && tempQuoteOrder.equals("") == false)? true : false;
            quoteOrder = tempQuoteOrder;

            for (int index = 0; index < stockSize && itemCount < AppConstants.MAX_STOCKS; index ++) {
                String code = "";
                String name = "";
                String sType = "";
                String priceStr = "";
                String changeStr = "";

                String stock = stocks[index];

                String[] array = stock.split(";");
                if (array != null && array.length >= 5) {
                    sType = array[0];
                    code = array[1];
                    name = array[2];
                    priceStr = array[3];
                    changeStr = array[4];
                    if (AppConstants.SIMPLE_CODES)
                        if ((sType.equals("INDEXASX") && code.equals("XTO")))
                            continue;


                    if (priceStr.equals(""))
                        priceStr = "-";

                    if (changeStr.equals(""))
                        changeStr = "-";
                    stockCodes[itemCount][0] = code;
                    stockCodes[itemCount][1] = name;
                    stockTypes[itemCount] = sType;

                    Map map = new HashMap();
                    String stockNumber = StockFormatter.buildStockCode(code, sType);

                    map.put("tvStockType", sType);
                    map.put("tvStockNumber", stockNumber);
                    map.put("tvStockName", name);

                    if (AppConstants.SHOW_EMPTY_TIME)
                        map.put("tvTime", "");
                    else
                        map.put("tvTime", "-");

                    map.put("tvStrikePrice", priceStr);
                    map.put("tvChange", changeStr);
                    // Rows built here start with uiChange "0", unlike rows appended by
                    // refreshStockList, which start at "1".
                    map.put("uiChange", "0");

                    if (hasQuoteOrder == true)
                        map.put("tvChangePercent", changePercentArray[index]);
                    else
                        map.put("tvChangePercent", "-");

                    stockData.add(map);
                    ++itemCount;
                }
            }
        }
        stockCount = itemCount;
        // Each key in the first array is bound to the view id at the same position in the second.
        stockAdapter = new StockListAdapter(this, stockData, R.layout.stock_list_item_main_activity,
                new String[]{"tvStockType", "tvStockNumber", "tvStockName", "tvStrikePrice", "tvChange",
                        "tvChangePercent"},
                new int[]{R.id.tvStockType, R.id.tvStockNumber, R.id.tvStockName, R.id.tvStrikePrice,
                        R.id.tvChange, R.id.tvChangePercent}, themeMode);
        stockListView.setAdapter(stockAdapter);
    }

	/**
	 * Group keys start at 1, while getGroupName takes a 0-based index, hence the minus one. A key
	 * that is not a number makes parseInt throw, and the title falls back to the group string
	 * followed by the key. The text is the name followed by "(stored count/MAX_STOCKS)".
	 */
	private void updateGroupTitle() {
		if (groupStore == null)
			return;

		int count = groupStore.getGroupCount(currentGroup);
		String currentGroupName = "";

		try {
			int groupIndex = Integer.parseInt(currentGroup);
			currentGroupName = groupStore.getGroupName(groupIndex - 1);
		} catch (Exception e) {
			currentGroupName = getString(R.string.group) + currentGroup;
		}

		String ratio = count + "/" + AppConstants.MAX_STOCKS;
		TextView groupTextView = (TextView)findViewById(R.id.tvGroup);
		groupTextView.setText(currentGroupName + "(" + ratio + ")");
	}

	/**
	 * Clicks are ignored while loading or on positions with no stock. The rows are saved first so
	 * storage holds the current prices before the detail screen opens.
	 */
	private void setupItemClick() {
		stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				if (loading != true && position < stockCount) {
					saveStockList();
					openStockDetail(position);
				}
			}

		});
	}

	/**
	 * Relies on the first eight menu items being the group entries in order: item i gets group
	 * i+1's name (0-based index i) and its stored count. selectedGroup is reset so that a click
	 * that picks no group does nothing.
	 */
	private void showGroupMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.menu_group, popup.getMenu());
        selectedGroup = "0";
        // Set up click listener
        Menu menu = popup.getMenu();
        String title = "";
        for (int index = 0; index < 8; index ++) {
            MenuItem item = menu.getItem(index);
            int groupCount = groupStore.getGroupCount(String.valueOf(index + 1));
            title = (index + 1) + ". " + groupStore.getGroupName(index) +
                    " (" + groupCount + "/" + AppConstants.MAX_STOCKS + ")";
            item.setTitle(title);
        }
        for (int index = 0; index < 8; ++index) {
            MenuItem item = menu.getItem(index);
            item.setVisible(true);
        }
        // A new flag for each popup, held in an AtomicBoolean so the lambda can capture it and it
        // can still be set.
        AtomicBoolean needEditGroup = new AtomicBoolean(false);
        popup.setOnMenuItemClickListener(item -> onGroupMenuItemClick(needEditGroup, item));
        // Show the popup menu
        popup.show();
    }

	/**
	 * When no ad is ready, this starts loading one and shows nothing this time.
	 */
	private void showInterstitial() {
		if (interstitialAd != null) {
			interstitialAd.show(this);
		} else {
			loadAdIfNeeded();
		}
	}

	/**
	 * The VIP item's title depends on ADS_ENABLED.
	 */
	private void showSettingsMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(R.menu.menu_settings, menu.getMenu());

        // vip title
        MenuItem item = menu.getMenu().findItem(R.id.menu_vip);
        item.setTitle(AppConstants.ADS_ENABLED ? R.string.iab_vip : R.string.iab_vip_record);

        // Set up click listener
        menu.setOnMenuItemClickListener(menuItem -> onSettingsMenuItemClick(menuItem));
        menu.show();
    }

	private void openRate() {
		if (groupStore == null || groupStore.canShowRate() != true)
			return;

		Intent intent = new Intent();
		intent.setClass(this, RateActivity.class);
		startActivity(intent);
	}

	/**
	 * Runs after each completed quote update. While savedVersion is below reminderVersion, the
	 * reminder opens and the version is saved, so it opens once. Otherwise the rate screen opens
	 * only on the first call after onCreate. firstLaunch is cleared in both branches, so if the
	 * reminder opens on the first update, the rate screen does not open for this activity
	 * instance.
	 */
	private void checkReminder() {
		if (savedVersion < reminderVersion) {
			firstLaunch = false;
			openReminding();
		} else {
			if (firstLaunch == true)
				openRate();

			firstLaunch = false;
		}
	}

	/**
	 * savedVersion is raised even when groupStore is null, so the reminder is not retried within
	 * this instance; storing the version and opening the screen both need groupStore.
	 */
	private void openReminding() {
		savedVersion = reminderVersion;

		if (groupStore != null) {
			groupStore.setSavedVersion(reminderVersion);

			Intent intent = new Intent();
			intent.setClass(this, RemindingActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Sets busy, which makes onClick ignore buttons until dismissLoadingDialog clears it. A dialog
	 * that is still showing is dismissed before the reference is replaced, so it is not left open
	 * with nothing able to close it.
	 */
	private void showLoadingDialog(String title, String msg) {
		busy = true;
		if (progressDialog != null && progressDialog.isDialogShowing())
			progressDialog.dismissDialog();

		progressDialog = new ProgressDialog(this);
		progressDialog.showDialog();
	}

    private void openExchangeRate() {
        Intent intent = new Intent();

        intent.setClass(this, ExchangeRateActivity.class);
        activityLauncher.launch(intent);
    }

    private void openBlog() {
        Intent intent = new Intent();

        intent.setClass(this, BlogActivity.class);
        startActivity(intent);
    }

    private void openMarketHolidays() {
        openUrl("https://www.insider-monitor.com/market-holidays.html", "Insider Monitor");
    }

    /**
     * Launched for a result so that a RESULT_GROUP_CHANGED result refreshes the group title.
     */
    private void openEditGroup() {
        Intent intent = new Intent();

        intent.setClass(this, EditGroupActivity.class);
        activityLauncher.launch(intent);
    }

    /**
     * Reuses the news screen with "world" as both stock number and type and "from" set to 1.
     */
    private void openFinanceNews() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("stockNumber", "world");
        bundle.putString("stockName", getString(R.string.str_finance_news));
        bundle.putString("stockType", "world");
        bundle.putInt("from", 1);

        intent.putExtras(bundle);
        intent.setClass(this, StockNewsActivity.class);

        activityLauncher.launch(intent);
    }

    private void openStockFutures() {
		openUrl("https://www.cnbc.com/pre-markets/", "CNBC");
    }

    private void openStockIndices() {
        Intent intent = new Intent();

        intent.setClass(this, StockIndicesMainActivity.class);
        activityLauncher.launch(intent);
    }

    private void openNews() {
        Intent intent = new Intent();

        intent.setClass(this, StockWebSiteActivity.class);
        startActivity(intent);
    }

    /**
     * This activity is passed as the listener, so a change made in the dialog reaches onChanged.
     */
    private void openThemeSettings() {
        new ThemeSettingsDialog(StockMainActivity.this,
                groupStore, this, themeMode).showDialog();
    }


    /**
     * When USE_WEB_VIEW is set (onCreate reads it from preferences), the page opens in
     * WebViewActivity with ads off, JavaScript on and the button bar hidden. Otherwise the view
     * intent gets a selector that matches only browsable handlers of the bare http scheme, so the
     * system resolves it among browsers rather than apps that claim the specific link. Any failure
     * to start, such as no matching app, is ignored.
     */
    private void openUrl(String urlString, String title) {
        boolean enableAdmob = false;
        boolean isJavaScript = true;

        if (AppConstants.USE_WEB_VIEW) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("url", urlString);
            bundle.putString("company", title);
            bundle.putBoolean("enableAdmob", enableAdmob);
            bundle.putBoolean("isJavaScript", isJavaScript);
            bundle.putBoolean("buttonLayoutVisibility", false);

            intent.putExtras(bundle);
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        }
        else {
            try {
                Intent categoryIntent = new Intent();
                categoryIntent.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null));

                Intent siteIntent = new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse(urlString));

                siteIntent.setSelector(categoryIntent);
                startActivity(siteIntent);
            }
            catch (Exception e) {
            }
        }
    }

    private void openWebViewSettings() {
        new WebViewSettingsDialog(StockMainActivity.this, groupStore,
                R.string.webview_help, themeMode).showDialog();
    }

    /**
     * Stores the new current group, rebuilds the rows and title, and fetches quotes only when the
     * group has stored stocks; an empty group just shows no rows.
     */
    private void switchGroup(String group) {
        int groupCount = groupStore.getGroupCount(group);

        groupStore.setCurrentGroup(group);
        currentGroup = group;
        refreshStockList();
        updateGroupTitle();

        if (groupCount > 0)
            refreshQuotes();
    }

    /**
     * Passes the row's code, name, type and parsed price. A "-" price goes through
     * NumberParser.parseNumber as it is.
     */
    private void openStockDetail(int index) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("stockNumber", stockCodes[index][AppConstants.NUMBER_COLUMN]);
        bundle.putString("stockName", stockCodes[index][AppConstants.NAME_COLUMN]);
        bundle.putString("stockType", stockTypes[index]);

        Map map = (Map)stockData.get(index);
        String strikeText = (String)map.get("tvStrikePrice");
        bundle.putFloat("tvStrikePrice", NumberParser.parseNumber(strikeText));
        bundle.putString("page", currentGroup);

        intent.putExtras(bundle);
        intent.setClass(this, SingleStockActivity.class);

        activityLauncher.launch(intent);
    }

    /**
     * Clears loading, re-enables the buttons and sets uiChange back to "0" on every row.
     */
    private void stopLoading() {
        loading = false;
        enableButtons();

        for (int index = 0; index < AppConstants.MAX_STOCKS && index < stockData.size(); index ++) {
            Map map = (Map)stockData.get(index);
            map.put("uiChange", "0");
        }

        if (stockAdapter == null)
            return;

        stockAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the current group as "page"; onClick saves the rows first so storage holds them when
     * the edit screen opens, and a RESULT_STOCKS_CHANGED result rebuilds the rows and fetches
     * again.
     */
    private void openStockEdit() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("page", currentGroup);

        intent.putExtras(bundle);
        intent.setClass(this, StockEditActivity.class);

        activityLauncher.launch(intent);
    }

    /**
     * Joins the codes of the first groupCount rows with commas, each as the bare code with
     * SIMPLE_CODES or as "type:code" otherwise, e.g. "T:AAA,T:BBB" for two rows. An empty group
     * instead resyncs the rows and ends loading without a request.
     */
    private void refreshQuotes() {
        int groupCount = groupStore.getGroupCount(currentGroup);

        if (groupCount <= 0) {
            refreshStockList();
            stopLoading();
        }
        else {
            startLoading();
            String codes = "";
            String type = "";
            String code = "";

            for (int index = 0; index < groupCount && index < AppConstants.MAX_STOCKS; index ++) {
                code = stockCodes[index][0];
                type = stockTypes[index];

                if (AppConstants.SIMPLE_CODES)
                    codes += code;
                else
                    codes += type + ":" + code;

                // No comma after the last stored entry.
                if (index >= groupCount - 1)
                    continue;

                codes += ",";
            }

            fetchQuotes(codes, groupCount);
        }
    }

    private void openPortfolios() {
        Intent intent = new Intent();

        intent.setClass(this, StockPortfoliosActivity.class);
        activityLauncher.launch(intent);
    }

    /**
     * Each button also gets its pressed-look drawable; enableButtons restores the selector
     * drawables. The settings button is not touched.
     */
    private void disableButtons() {
        groupButton.setEnabled(false);
        groupButton.setBackgroundResource(R.drawable.group_down);

        refreshButton.setEnabled(false);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_down);

        editButton.setEnabled(false);
        editButton.setBackgroundResource(R.drawable.img_editor_down);

        portfolioButton.setEnabled(false);
        portfolioButton.setBackgroundResource(R.drawable.img_portfolio_down);

    }

    /**
     * Clears busy even when no dialog exists, so the buttons respond again.
     */
    private void dismissLoadingDialog() {
		if (progressDialog != null)
			progressDialog.dismissDialog();

		busy = false;
	}

    private void enableButtons() {
        groupButton.setEnabled(true);
        groupButton.setBackgroundResource(R.drawable.img_group_selector);

        refreshButton.setEnabled(true);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);

        editButton.setEnabled(true);
        editButton.setBackgroundResource(R.drawable.img_editor_selector);

        portfolioButton.setEnabled(true);
        portfolioButton.setBackgroundResource(R.drawable.img_portfolio_selector);

    }

	/**
	 * A second back press within 2500 ms of the previous one exits. A press at 10000 ms shows the
	 * toast; one at 11800 ms (1800 ms later) closes the activity, while one at 13000 ms (3000 ms
	 * later) shows the toast again and restarts the window. The first press always shows the toast
	 * because lastBackPressTime starts at 0, and the toast is created once and reused.
	 */
	private void handleBackPress() {
		long currentTime = System.currentTimeMillis();
		boolean close = false;

		if (currentTime - lastBackPressTime <= 2500) {
			if (exitToast != null)
				exitToast.cancel();

			close = true;
		} else if (exitToast == null) {
			exitToast = Toast.makeText(this, R.string.exit_message, Toast.LENGTH_LONG);
		}

		if (close == true) {
			super.onBackPressed();
        }
		else {
            exitToast.show();
            lastBackPressTime = currentTime;
        }
	}

    public String getStringById(int id) {
        return getString(id);
    }

    /**
     * Loads an interstitial asynchronously. interstitialAd is set only in onAdLoaded and cleared
     * on load failure, dismissal or failure to show, so showInterstitial can use an ad only until
     * it is dismissed; after that a new load is needed.
     */
    public void loadFullAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        String id = getString(R.string.full_ad_unit_id);

        InterstitialAd.load (this, id, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad (LoadAdError adError) {
                        interstitialAd = null;
                    }

					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;

						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								interstitialAd = null;
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								interstitialAd = null;
							}

							@Override
							public void onAdShowedFullScreenContent() {
							}
						});
					}
        });
    }

	/**
	 * THEME_WHITE gets the light colors and every other value the dark set. Only the fixed views
	 * are restyled here; row styling follows the adapter's view type, which onChanged sets.
	 */
	public void applyTheme(int theme) {
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.llMain);
		LinearLayout titleBar  = (LinearLayout)findViewById(R.id.llHeadTitle);
		LinearLayout buttonBar = (LinearLayout)findViewById(R.id.llButton);
		TextView titleView = (TextView)findViewById(R.id.tvT00Title);
		TextView groupView = (TextView)findViewById(R.id.tvGroup);
        int pxDimen = getResources().getDimensionPixelSize(R.dimen.list_divider_height);

		if (theme == AppConstants.THEME_WHITE) {
			mainLayout.setBackgroundColor(Color.WHITE);

			titleBar.setBackgroundColor(0xFF1E90FF);
			buttonBar.setBackgroundResource(R.color.button_bar_background);
			titleView.setTextColor(Color.WHITE);

			stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFFFCC00")));
            stockListView.setDividerHeight(pxDimen);
			stockListView.setSelector(R.drawable.listview_highlight_white_theme);

			groupView.setTextColor(0xFF138D75);
			groupView.setBackgroundResource(R.drawable.bg_main_time);
		} else {
			mainLayout.setBackgroundResource(R.color.bg_black);

			titleBar.setBackgroundResource(R.color.black_theme_title_background);
			titleView.setTextColor(Color.WHITE);

			buttonBar.setBackgroundResource(R.color.black_theme_bar_background);

			stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFBDBDBD")));
            stockListView.setDividerHeight(pxDimen);
			stockListView.setSelector(R.drawable.listview_highlight_balck_theme);

			groupView.setTextColor(Color.WHITE);
			groupView.setBackgroundResource(R.drawable.bg_main_time_black);
		}
	}

    /**
     * Reads the mode from groupStore rather than from the dialog, then restyles the fixed views
     * and redraws the rows with the new view type.
     */
    @Override
	public void onChanged() {
		themeMode = groupStore.getThemeMode();
		applyTheme(themeMode);
			
		if (stockAdapter != null) {
			stockAdapter.setViewType(themeMode);
			stockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Order matters here: groupStore must exist before the title, theme and rows are read from it;
	 * the list view must be found before applyTheme and setupStockList use it; setupStockList must
	 * fill stockData and the arrays before refreshQuotes reads them; handler is created before any
	 * fetch can post to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MobileAds.initialize(this, initializationStatus -> {
			onAdInitialized(initializationStatus);
		});
		// Starts loading an interstitial at once, so one may be ready when a RESULT_SHOW_AD result
		// arrives.
		loadFullAd();

		firstLaunch = true;
		handler = new QuoteHandler(this);
		groupButton = (Button)findViewById(R.id.btnGroup);
		groupButton.setOnClickListener(this);
		refreshButton = (Button)findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);
		editButton = (Button)findViewById(R.id.btnEditStock);
		editButton.setOnClickListener(this);
		portfolioButton = (Button)findViewById(R.id.btnPortfolios);
		portfolioButton.setOnClickListener(this);
		settingsButton = (Button)findViewById(R.id.btnMainSetting);
		settingsButton.setOnClickListener(this);

		groupStore = new AppPreferences(this);
		// USE_WEB_VIEW is a shared static that openUrl reads.
		AppConstants.USE_WEB_VIEW = groupStore.isBuiltInWebView();
		savedVersion = groupStore.getSavedVersion();
		themeMode = groupStore.getThemeMode();
		currentGroup = groupStore.getCurrentGroup();

		updateGroupTitle();

		stockListView = (ListView)findViewById(R.id.stockList);
		TextView titleView = (TextView)findViewById(R.id.tvT00Title);
		titleView.setText(R.string.app_name);
		applyTheme(themeMode);
		
		setupStockList();
		setupItemClick();
		refreshQuotes();

		if (adsEnabled == true) {
			adHelper = new AdController(this);
			adHelper.loadAd();
		}
	}

	@Override
	public void onClick(View v) {
		if (busy == true)
			return;

		if (v.getId() == R.id.btnGetStockInfo) {
            startLoading();
            refreshQuotes();
		}
        else if (v.getId() == R.id.btnPortfolios) {
            openPortfolios();
        }
        else if (v.getId() == R.id.btnEditStock) {
            // Save before opening the editor so the stored group matches the rows shown.
            saveStockList();
            openStockEdit();
        }
		else if (v.getId() == R.id.btnMainSetting) {
            showSettingsMenu(v);
		} else if (v.getId() == R.id.btnGroup) {
            showGroupMenu(v);
        }
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}
	
	/**
	 * The rows are saved on the way out, and the dialog is dismissed so it does not outlive the
	 * activity.
	 */
	@Override
	public void onDestroy() {
		if (adsEnabled && adHelper != null)
			adHelper.destroy();

		super.onDestroy();
		dismissLoadingDialog();
		saveStockList();
		stockData.clear();
	}

	/**
	 * The ad helper's resume and pause follow the activity's lifecycle, and are called only when
	 * ads are enabled and the helper exists.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (adsEnabled && adHelper != null)
			adHelper.resume();
	}

	@Override
	public void onPause() {
		if (adsEnabled && adHelper != null)
			adHelper.pause();

		super.onPause();
	}

}
