/*
 * Shows one stock's detail screen: a quote panel, a five-band judgement of where a given price
 * sits against five years of yearly highs and lows, and buttons that open charts, news and finance
 * pages. onCreate reads the symbol, name, type and price from the launching intent.
 * reloadStockInfo then starts a chart fetch thread and a quote fetch thread, and both report back
 * through one main-looper StockDataHandler. That handler sends quote data to showQuoteData, chart
 * data to showJudgeBands and error codes to showErrorMessage. The isLoading flag and the progress
 * dialog block button clicks until a quote or error message arrives. Web pages open either in the
 * in-app WebViewActivity or in an external browser, depending on AppConstants.USE_WEB_VIEW.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.chart.ChartFetchThread;
import app.chart.NumberParser;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.combinechart.CombineChartActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import dialog.ProgressDialog;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import common.AppConstants;
import common.AppPreferences;
import ads.AdController;
import app.quote.QuoteFetcher;

/**
 * Acts as its own click listener for the four toolbar buttons, dispatching on the view id in
 * onClick.
 */
public class SingleStockActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Trimmed symbol from the launching intent, used to build every quote, chart, news and page
     * URL below.
     */
    private String stockNumber;
    private String stockName;
    private String stockType;
    /**
     * Price judged against the five-year bands, taken from the "tvStrikePrice" extra; a value at
     * or below -100000 makes showJudgeBands show the data error instead of bands.
     */
    private float strikePrice;
    // set once quote data has been shown
    private boolean readQuoteMode;
    /**
     * Replaced on each showLoading call, after any dialog it still holds has been dismissed.
     */
    private ProgressDialog loadingDialog;
    private Button refreshButton, chartButton, newsButton, financeButton;


    /**
     * Read once in onCreate to choose the layout theme.
     */
    private AppPreferences settings;
    private AdController adManager;

    private int themeMode;
    /**
     * Created in onCreate before reloadStockInfo runs, because both fetch threads are given this
     * handler when they start.
     */
    private StockDataHandler dataHandler;

    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * AndroidX result API requires; it launches the news and combined-chart screens, and their
     * results go to onChartResult, whose body is empty.
     */
    ActivityResultLauncher<Intent> chartLauncher = registerForActivityResult(new
            ActivityResultContracts.StartActivityForResult(), result -> onChartResult(result));

    /**
     * Reads bars from the bundle as keys ts_i (seconds), l_i and h_i for i below size. It reduces
     * them to one high and one low per calendar year, averages those, and splits the averaged
     * range into six equal bands whose five inner boundaries become P1 to P5. A size of zero, a
     * strike at or below -100000, or any exception shows the data error message instead.
     */
    private void showJudgeBands(Bundle data) {
        try {
            int size = data.getInt("size");
            if (size > 0 && !(strikePrice <= -100000))
            {
                // SimpleDateFormat uses the device's default time zone, so a bar near New Year can
                // fall into either year depending on that zone.
                Format ft = new SimpleDateFormat("yyyy");
                Long tsX = data.getLong("ts_0");
                int i = 0;
                // Timestamps arrive in seconds; multiplying by 1000 gives the milliseconds the
                // formatter expects.
                String y1 = ft.format(tsX * 1000);
                String y2 = "";
                float min = data.getFloat("l_0");
                float max = data.getFloat("h_0");
                float minY2 = min;
                float maxY2 = max;
                List<Float> maxList = new ArrayList<Float>();
                List<Float> minList = new ArrayList<Float>();
                // Bars must come in time order: a year group is closed only when the formatted
                // year changes, so out-of-order bars would split one year into several groups.
                // Example: bars for Nov 2020, Dec 2020 and Jan 2021 give a 2020 group from the
                // first two and open a 2021 group on the third.
                for (i = 1; i < size; i++) {
                    tsX = data.getLong("ts_" + i);
                    min = data.getFloat("l_" + i);
                    max = data.getFloat("h_" + i);
                    y2 = ft.format(tsX * 1000);
                    if (y1.equals(y2)) {
                        if (max > maxY2) {
                            maxY2 = max;
                        }
                        if (min < minY2) {
                            minY2 = min;
                        }
                    } else {
                        maxList.add(maxY2);
                        minList.add(minY2);
                        y1 = y2;
                        minY2 = min;
                        maxY2 = max;
                    }
                }
                // The last year is still open when the loop ends and is added here, so each list
                // holds at least one entry and the averages below never divide by zero.
                maxList.add(maxY2);
                minList.add(minY2);
                // Compute avg
                size = maxList.size();
                float avgMax = 0, avgMin = 0;
                for (i = 0; i < size; i++) {
                    avgMax += maxList.get(i);
                    avgMin += minList.get(i);
                }
                // Each year counts equally in the average, however many bars it had.
                avgMax = avgMax / size;
                avgMin = avgMin / size;

                maxList.clear();
                minList.clear();
                // Compute P1,P2,P3,P4,P5

                double P1, P2, P3, P4, P5, band1, band2;
                // Worked example: an average low of 10 and an average high of 22 give u = 2, so P1
                // to P5 are 12, 14, 16, 18 and 20.
                double u = (avgMax - avgMin) / 6f;
                P1 = (avgMin + u);
                P2 = (avgMin + 2 * u);
                P3 = (avgMin + 3 * u);
                P4 = (avgMin + 4 * u);
                P5 = (avgMin + 5 * u);
                ((TextView) findViewById(R.id.tvP1)).setText(String.format("%.2f", P1));
                ((TextView) findViewById(R.id.tvP2)).setText(String.format("%.2f", P2));
                ((TextView) findViewById(R.id.tvP3)).setText(String.format("%.2f", P3));
                ((TextView) findViewById(R.id.tvP4)).setText(String.format("%.2f", P4));
                ((TextView) findViewById(R.id.tvP5)).setText(String.format("%.2f", P5));

                // Judge;
                i = -1;
                // A price below the averaged range maps to band 0 and a price above it to band 5.
                // Inside the range, the loop stops at the first band containing the price, so a
                // price exactly on a boundary goes to the lower band. With the numbers above, 15
                // lies in [14, 16] and gives i = 2.
                if (strikePrice < avgMin) {
                    i = 0;
                } else if (strikePrice > avgMax) {
                    i = 5;
                } else {
                    // If float rounding leaves a price equal to avgMax outside the sixth band, the
                    // loop ends with i = 6 and no label is highlighted.
                    for (i = 0; i < 6; i++) {
                        band1 = i * u + avgMin;
                        band2 = (i + 1) * u + avgMin;
                        if (strikePrice >= band1 && strikePrice <= band2) {
                            break;
                        }
                    }
                }
                TextView tv;
                // Six bands map onto five labels: bands 2 and 3, the middle third, share tvJ3,
                // while bands 0 and 5 go to tvJ1 and tvJ5. Earlier highlights were cleared by
                // resetJudgeHighlights before this fetch.
                if (i == 0) {
                    tv = (TextView) findViewById(R.id.tvJ1);
                    tv.setBackgroundResource(R.drawable.judge_highlight_background);
                } else if (i == 1) {
                    tv = (TextView) findViewById(R.id.tvJ2);
                    tv.setBackgroundResource(R.drawable.judge_highlight_background);
                } else if (i == 2 || i == 3) {
                    tv = (TextView) findViewById(R.id.tvJ3);
                    tv.setBackgroundResource(R.drawable.judge_highlight_background);
                } else if (i == 4) {
                    tv = (TextView) findViewById(R.id.tvJ4);
                    tv.setBackgroundResource(R.drawable.judge_highlight_background);
                } else if (i == 5) {
                    tv = (TextView) findViewById(R.id.tvJ5);
                    tv.setBackgroundResource(R.drawable.judge_highlight_background);
                }
                ((TextView) findViewById(R.id.tvNotSuitableMessage)).setVisibility(View.GONE);
                (findViewById(R.id.layout4)).setVisibility(View.VISIBLE);
            } else {
                showErrorMessage(R.string.network_or_data_err);
            }
        } catch (Exception e) {
            showErrorMessage(R.string.network_or_data_err);
        }
    }

    /**
     * An empty symbol skips the quote fetch. The loading state set by requestChartData then ends
     * only when the handler gets a code other than 101, since chart data alone does not end it.
     */
    private void loadStockData(String mStockNumber, String mStockType) {
        if (mStockNumber.length() > 0) {
            String URL = AppConstants.QUOTE_URL_PREFIX + mStockNumber;
            String URL2 = AppConstants.QUOTE_URL_SUFFIX + mStockNumber;
            // Replaces the dialog that requestChartData opened just before, so only one dialog
            // stays on screen.
            showLoading(getStringById(R.string.str_read_stock_quote));
            // Use a single handler dataHandler for all
            QuoteFetcher sqt = new QuoteFetcher(dataHandler, URL, AppConstants.SINGLE_QUOTE_MODE, AppConstants.QUERY_TYPE_QUOTES, URL2);
            sqt.start();
        }
    }

    public String getStringById(int ResInt) {
        return getString(ResInt);
    }

    private void openBloombergPage() {
        // Example: "brk-b" becomes "BRK/B:US".
        String symbol = stockNumber.toUpperCase().replace("-", "/") + ":US";
        String url = "https://www.bloomberg.com/quote/" + symbol;

        openUrl(url, "Bloomberg");
    }

    private void openYahooFinancePage() {
        openUrl(AppConstants.YAHOO_FINANCE_URL + stockNumber, "Yahoo");
    }

    private void openYahooChartPage() {
        openUrl(AppConstants.YAHOO_CHART_URL + stockNumber, "Yahoo");
    }

    /**
     * When USE_WEB_VIEW is set, the page opens in the in-app WebViewActivity with JavaScript on,
     * ads off and its button bar hidden. Otherwise an external browser is used.
     */
    private void openUrl(String mUrl, String company) {
        if (AppConstants.USE_WEB_VIEW) {
            Intent it = new Intent();
            Bundle bl = new Bundle();
            bl.putString("url", mUrl);
            bl.putString("company", company);
            bl.putBoolean("enableAdmob", false);
            bl.putBoolean("isJavaScript", true);
            bl.putBoolean("buttonLayoutVisibility", false);
            it.putExtras(bl);
            it.setClass(SingleStockActivity.this, WebViewActivity.class);

            startActivity(it);
        } else {
            // Any exception from starting the browser, such as no activity matching the intent, is
            // caught and ignored, and nothing opens.
            try {
                // web browser
                Intent selector = new Intent();
                // The selector carries only a bare http URI so the system resolves the intent
                // among browser apps, while finalIntent keeps the real page URL that the chosen
                // app receives.
                selector.setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts("http", "", null));

                Intent finalIntent = new Intent().setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(mUrl));
                finalIntent.setSelector(selector);
                startActivity(finalIntent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppPreferences(this);
        themeMode = settings.getThemeMode();
        // The layout follows the saved theme. Any value other than THEME_WHITE uses the black
        // layout.
        if (themeMode == AppConstants.THEME_WHITE) {
            setContentView(R.layout.activity_single_stock);
        } else {
            setContentView(R.layout.activity_single_stock_black);
        }

        Bundle bundle = this.getIntent().getExtras();
        // Must come after setContentView, because the buttons are looked up in the inflated
        // layout.
        bindButtons();
        // The launcher must supply the extras and the stockNumber key: a missing bundle or key
        // throws here. Trimming removes surrounding spaces before the symbol goes into URLs.
        stockNumber = bundle.getString("stockNumber").trim();
        stockName = bundle.getString("stockName");
        stockType = bundle.getString("stockType");
        // Read with Bundle.getFloat, so a missing extra becomes 0.
        strikePrice = bundle.getFloat("tvStrikePrice");
        dataHandler = new StockDataHandler();
        setChartTitle(stockNumber, stockName);
        readQuoteMode = false;
        // Starts both fetches as soon as the screen is built.
        reloadStockInfo();
        // showAds is a field initialized from AppConstants.ADS_ENABLED and is already set when
        // onCreate runs.
        if (showAds) {
            adManager = new AdController(this);
            adManager.loadAd();
        }

    }

    @Override
    public void onDestroy() {
        if (showAds) {
            if (adManager != null) {
                adManager.destroy();
            }
        }
        super.onDestroy();
        // Dismisses any progress dialog still showing so it does not outlive the activity, and
        // clears isLoading.
        hideLoading();
    }

    @Override
    public void onPause() {
        if (showAds) {
            if (adManager != null) {
                adManager.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With ads turned off in AppConstants, the ad container is hidden again on every resume.
        if (!AppConstants.ADS_ENABLED) {
            (findViewById(R.id.llAdView)).setVisibility(View.GONE);
        }
        if (showAds) {
            if (adManager != null) {
                adManager.resume();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the calling screen tell a back press apart from other results by the RESULT_BACK
        // code.
        setResult(AppConstants.RESULT_BACK);
        super.onBackPressed();
    }

    // 讀取一個股票的最新股價並顯示
    private void showQuoteData(Bundle data) {
        // Each value is read from the key "1_" plus the DETAIL_FIELDS name for that field at
        // NUMBER_COLUMN, and an empty string is shown as "-". The change, price, percent and
        // previous-close reads call equals on the value itself, so a null there throws into the
        // empty catch and leaves the remaining views as they were. From the open price onward a
        // null is tested first and passed to setText as is.
        int column = AppConstants.NUMBER_COLUMN;
        try {
            String ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_VOLUME][column]);
            if ("".equals(ins) == true) // 沒資料,則show unknown tag "-"
            {
                ((TextView) findViewById(R.id.tvStockVolumn)).setText("-");
            } else {
                ((TextView) findViewById(R.id.tvStockVolumn)).setText(ins); // insert
            }

            // change
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_CHANGE][column]);
            // The sign of the change string picks one color for both the change and percent views:
            // green for a leading "+", red for a leading "-", and black otherwise, which includes
            // the "-" placeholder, since the empty case is tested first.
            int changeColor = Color.BLACK;
            if (ins.equals("") == true) {
                ins = "-";
            } else if (ins.startsWith("+")) changeColor = Color.rgb(0, 128, 0);
            else if (ins.startsWith("-")) changeColor = Color.RED;
            ((TextView) findViewById(R.id.tvStockChange)).setTextColor(changeColor);
            ((TextView) findViewById(R.id.tvStockChange)).setText(ins);
            // Price
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_PRICE][column]);
            if (ins.equals("") == true) {
                ins = "-";
            }
            ((TextView) findViewById(R.id.tvStockPrice)).setText(ins);
            // Change percentage
            ((TextView) findViewById(R.id.tvStockChangePercent)).setTextColor(changeColor);
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_CHANGE_PCT][column]);
            if (ins.equals("") == true) {
                ins = "-";
            } else {
                // Example: "1.25" is shown as "1.25%"; the placeholder gets no percent sign.
                ins += "%";
            }
            ((TextView) findViewById(R.id.tvStockChangePercent)).setText(ins);


            // 昨收
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_PREV_CLOSE][column]);
            if (ins.equals("") == true) {
                ins = "-";
            }
            ((TextView) findViewById(R.id.tvPreviousClose)).setText(ins);
            // Open 開盤
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_OPEN][column]);
            if (ins != null) {
                if (ins.length() == 0) {
                    ins = "-";
                }
            }
            ((TextView) findViewById(R.id.tvStockOpen)).setText(ins);
            //當日區間
            String ins2 = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_DAY_LOW][column]);
            if (ins2 != null) {
                if (ins2.length() == 0) {
                    ins2 = "-";
                }
            }
            TextView tv = (TextView) findViewById(R.id.tvStockDayRange);
            String insLow = ins2;
            ins2 = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_DAY_HIGH][column]); //high
            if (ins2 != null) {
                if (ins2.length() == 0) {
                    ins2 = "-";
                }
            }
            // Only when both ends are missing does the range collapse to a single "-"; with one
            // end missing the other still shows, for example "-~12.50". With "10.10" and "10.90"
            // the view shows "10.10~10.90".
            if ("-".equals(insLow) && "-".equals(ins2)) {
                tv.setText("-");
            } else {
                tv.setText(insLow + "~" + ins2);
            }
            // 52週區間
            ins2 = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_52W_LOW][column]); //low
            if (ins2 != null) {
                if (ins2.length() == 0) {
                    ins2 = "-";
                }
            }
            tv = (TextView) findViewById(R.id.tvStockWeekRange);
            insLow = ins2;
            ins2 = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_52W_HIGH][column]); //high
            if (ins2 != null) {
                if (ins2.length() == 0) {
                    ins2 = "-";
                }
            }
            // Same joining rule as the day range, applied to the 52-week low and high.
            if ("-".equals(insLow) && "-".equals(ins2)) {
                tv.setText("-");
            } else {
                tv.setText(insLow + "~" + ins2);
            }
            // Date Time
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_TIME][column]);
            if (ins != null) {
                if (ins.length() == 0) {
                    ins = "-";
                }
            }

            ((TextView) findViewById(R.id.tvStockDateTime)).setText(ins);

            // EPS 每股純益
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_EPS][column]);
            if (ins != null) {
                if (ins.length() == 0) {
                    ins = "-";
                }
            }
            tv = (TextView) findViewById(R.id.tvStockEps);
            tv.setText(ins);

            readQuoteMode = true;
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_PE][column]);
            if (ins != null) {
                if (ins.length() == 0) {
                    ins = "-";
                }
            }
            tv = (TextView) findViewById(R.id.tvStockPeRatio);
            tv.setText(ins);
            // Beta
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_BETA][column]);
            if (ins != null) {
                if (ins.length() == 0) {
                    ins = "-";
                }
            }
            tv = (TextView) findViewById(R.id.tvStockBeta);
            tv.setText(ins);
            // 總市值
            ins = data.getString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_MARKET_CAP][column]);
            if (ins != null) {
                if (ins.length() == 0) {
                    ins = "-";
                }
            }
            tv = (TextView) findViewById(R.id.tvStockＭarketCap);
            tv.setText(ins);
        } catch (Exception e) {
        }
    }

    /**
     * Used for fetch error codes and for every judge failure; hiding layout4 keeps earlier bands
     * from showing next to the message.
     */
    private void showErrorMessage(int resId) {
        TextView tv = (TextView) findViewById(R.id.tvNotSuitableMessage);
        tv.setText(resId);
        tv.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.layout4)).setVisibility(View.GONE);
    }

    private void setChartTitle(String stock_number, String stock_name) {
        TextView tv = (TextView) findViewById(R.id.tvChartTitle);
        tv.setText(stock_name);
    }

    /**
     * Called from reloadStockInfo so that only the band picked by the next showJudgeBands stays
     * highlighted.
     */
    private void resetJudgeHighlights() {
        ((TextView) findViewById(R.id.tvJ1)).setBackgroundResource(R.drawable.judge_highlight_background_clear);
        ((TextView) findViewById(R.id.tvJ2)).setBackgroundResource(R.drawable.judge_highlight_background_clear);
        ((TextView) findViewById(R.id.tvJ3)).setBackgroundResource(R.drawable.judge_highlight_background_clear);
        ((TextView) findViewById(R.id.tvJ4)).setBackgroundResource(R.drawable.judge_highlight_background_clear);
        ((TextView) findViewById(R.id.tvJ5)).setBackgroundResource(R.drawable.judge_highlight_background_clear);
    }

    @Override
    public void onClick(View v) {
        // Ignores every button tap while a fetch is running; showLoading sets isLoading and
        // hideLoading clears it.
        if (isLoading) return;

        if (v.getId() == R.id.btnSwitchMode) {
            showChartMenu(v);
        } else if (v.getId() == R.id.btnGetStockInfo) {
            reloadStockInfo();
        } else if (v.getId() == R.id.btnNews) {
            String mStockNumber = stockNumber;
            // Keeps the part before the first "~" unless that "~" is the first character, then
            // turns "/" into "."; for example "BRK/B~1" becomes "BRK.B".
            int p = mStockNumber.indexOf("~");
            if (p > 0) {
                mStockNumber = mStockNumber.substring(0, p);
            }
            mStockNumber = mStockNumber.replace("/", ".");
            Intent it = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("stockNumber", mStockNumber);
            bundle.putString("stockName", stockName);
            bundle.putString("stockType", stockType);
            bundle.putInt("from", 0);
            it.putExtras(bundle);
            it.setClass(SingleStockActivity.this, StockNewsActivity.class);
            chartLauncher.launch(it);
        } else if (v.getId() == R.id.btnFinance) {
            showFinanceMenu(v);
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and can update views
     * directly for messages posted by the fetch threads.
     */
    public class StockDataHandler extends Handler {

        public StockDataHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // get data from bundle
            // update ui related
            switch (msg.what) {
                case 1: // quote downloaded
                    Bundle data = msg.getData();
                    showQuoteData(data);
                    break;
                // Returns without ending the loading state: the buttons and the dialog are
                // released by the quote message (1) or by one of the error codes.
                case 101: // chart data downloaded
                    Bundle data2 = msg.getData();
                    showJudgeBands(data2);
                    return;
                // Codes 3, 5, 8 and 102 all show the same data error and then fall through to end
                // the loading state.
                case 3:
                    showErrorMessage(R.string.network_or_data_err);
                    break;
                case 5:
                    showErrorMessage(R.string.network_or_data_err);
                    break;
                case 8:
                    showErrorMessage(R.string.network_or_data_err);
                    break;
                case 102:
                    showErrorMessage(R.string.network_or_data_err);
                    break;
                // Unknown codes change nothing on screen and leave the loading state as it is.
                default:
                    return;
            }
            // Reached only for cases 1, 3, 5, 8 and 102.
            enableButtons();
            hideLoading();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismissDialog();
        }
        isLoading = false;
    }

    /**
     * Field initializers run before onCreate, so these flags are set by the time the lifecycle
     * methods read them.
     */
    private boolean showAds = AppConstants.ADS_ENABLED;
    private boolean isLoading = false;

    private void showLoading(String message) {
        isLoading = true;
        // Dismissing first leaves at most one dialog when showLoading is called twice in a row, as
        // reloadStockInfo does through requestChartData and loadStockData.
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismissDialog();
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.showDialog();
    }

    /**
     * Shows the pressed-look images while a fetch runs; enableButtons restores the selector
     * backgrounds and the enabled state.
     */
    private void disableButtons() {
        refreshButton.setEnabled(false);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_down);

        chartButton.setEnabled(false);
        chartButton.setBackgroundResource(R.drawable.img_chart_down);

        newsButton.setEnabled(false);
        newsButton.setBackgroundResource(R.drawable.img_news_down);

        financeButton.setEnabled(true);
        financeButton.setBackgroundResource(R.drawable.img_financial_down);
    }

    private void enableButtons() {
        refreshButton.setEnabled(true);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
        chartButton.setEnabled(true);
        chartButton.setBackgroundResource(R.drawable.img_chart_selector);
        newsButton.setEnabled(true);
        newsButton.setBackgroundResource(R.drawable.img_news_selector);
        financeButton.setEnabled(true);
        financeButton.setBackgroundResource(R.drawable.img_financial_chart_selector);
    }

    /**
     * The chart thread reports on dataHandler, where case 101 carries chart data to showJudgeBands
     * and case 102 shows the error.
     */
    private void requestChartData() {
        showLoading(getString(R.string.str_read_stock_quote));
        String url = buildChartUrl(stockNumber);
        ChartFetchThread cdt = new ChartFetchThread(dataHandler, url);
        cdt.start();
    }

    private void bindButtons() {
        chartButton = (Button) findViewById(R.id.btnSwitchMode);
        chartButton.setOnClickListener(this);
        refreshButton = (Button) findViewById(R.id.btnGetStockInfo);
        refreshButton.setOnClickListener(this);
        newsButton = (Button) findViewById(R.id.btnNews);
        newsButton.setOnClickListener(this);
        financeButton = (Button) findViewById(R.id.btnFinance);
        financeButton.setOnClickListener(this);
    }

    /**
     * The symbol, range and interval are passed to the resource format in this order.
     */
    private String buildChartUrl(String mStockNumber) {
        // 5 years of monthly data
        return String.format(getString(R.string.str_yahoo_stock_chart), mStockNumber, "5y", "1mo");
    }

    /**
     * The current and previous prices are parsed back from the quote views, so they hold whatever
     * showQuoteData last displayed, which can be the "-" placeholder. The local strikePrice
     * shadows the field, and the field stays unchanged.
     */
    public void openCombineChart(){
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("stockNumber", stockNumber);
        bundle.putString("stockName", stockName);
        bundle.putString("stockType", stockType);
        bundle.putString("page", "0");

        TextView tv = (TextView) findViewById(R.id.tvStockPrice);
        float mYesterdayPrice = NumberParser.parseNumber(((TextView) findViewById(R.id.tvPreviousClose)).getText().toString());
        float strikePrice = NumberParser.parseNumber(tv.getText().toString());
        bundle.putFloat("tvStrikePrice", strikePrice);
        bundle.putFloat("mYesterdayPrice", mYesterdayPrice);
        it.putExtras(bundle);
        it.setClass(SingleStockActivity.this, CombineChartActivity.class);
        chartLauncher.launch(it);
    }

    private void showChartMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(SingleStockActivity.this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_stock_chart, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_app_chart:
                    openCombineChart();
                    break;
                case R.id.menu_bloomberg_finance:
                    openBloombergPage();
                    break;
                case R.id.menu_yahoo_finance:
                    openYahooFinancePage();
                    break;
                case R.id.menu_yahoo_chart:
                    openYahooChartPage();
                    break;
                case R.id.menu_stock_cnn_business:
                    // Hyphens are removed entirely, so "brk-b" becomes "brkb".
                    String url = "https://money.cnn.com/quote/quote.html?symb=" + stockNumber.replace("-", "");
                    openUrl(url, "CNN Business");
                    break;
            }
            // Returning true marks every item click as handled, including ids not listed in the
            // switch.
            return true;
        });
        popupMenu.show();
    }

    private void showFinanceMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(SingleStockActivity.this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_finance_chart, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_income_statement:
                    openIncomeStatementPage();
                    break;
                case R.id.menu_balance_sheet:
                    openBalanceSheetPage();
                    break;
                case R.id.menu_cash_flow:
                    openCashFlowPage();
                    break;
                case R.id.menu_statistics:
                    openStatisticsPage();
                    break;
                case R.id.menu_analysis:
                    openAnalysisPage();
                    break;
            }
            return true;
        });
        popupMenu.show();
    }

    private void openIncomeStatementPage() {
        String format = getString(R.string.income_statement_url);
        // Each finance page format receives the symbol twice, as its first and second arguments;
        // the same pattern repeats in the four methods below.
        String url = String.format(format, stockNumber, stockNumber);
        openUrl(url, "Yahoo Finance");
    }

    private void openBalanceSheetPage() {
        String format = getString(R.string.balance_sheet_url);
        String url = String.format(format, stockNumber, stockNumber);
        openUrl(url, "Yahoo Finance");
    }

    private void openCashFlowPage() {
        String format = getString(R.string.cash_flow_url);
        String url = String.format(format, stockNumber, stockNumber);
        openUrl(url, "Yahoo Finance");
    }

    private void openStatisticsPage() {
        String format = getString(R.string.statistics_url);
        String url = String.format(format, stockNumber, stockNumber);
        openUrl(url, "Yahoo Finance");
    }

    private void openAnalysisPage() {
        String format = getString(R.string.analysis_url);
        String url = String.format(format, stockNumber, stockNumber);
        openUrl(url, "Yahoo Finance");
    }

    /**
     * Buttons are disabled and old highlights cleared before the two fetches start. Both threads
     * report on the shared handler, and because handleMessage runs on the main thread, none of
     * their messages is handled until this method returns.
     */
    private void reloadStockInfo() {
        disableButtons();
        ((TextView) (findViewById(R.id.tvLicense))).setText(R.string.judge_5_year_price_help);
        resetJudgeHighlights();
        requestChartData();
        loadStockData(stockNumber, stockType);
    }

    /**
     * Receives the results of screens started through chartLauncher and takes no action on them.
     */
    private static void onChartResult(ActivityResult result) {

    }
}
