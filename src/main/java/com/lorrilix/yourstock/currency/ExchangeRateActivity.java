/*
 * Shows exchange rates from the saved base currency to each other saved currency, and fetches
 * fresh values. Rows are first built from the rate string saved in preferences; then an
 * ExchangeRateReader is handed the same row list, both request URLs and a RateHandler. The
 * handler, on the main looper, reacts to message 1 (success) or 2 (failure) by refreshing the
 * list, saving the rates and time on success, and hiding the progress dialog. The flag button
 * opens BaseCurrencyActivity, and the position it returns becomes the new base, after which rows,
 * URLs and the fetch are redone. The loading flag blocks button clicks while a fetch is in
 * progress.
 */
package com.lorrilix.yourstock.currency;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournstock.R;

import ads.AdController;
import app.exchange.CurrencyData;
import app.exchange.ExchangeRateAdapter;
import dialog.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.AppConstants;
import common.AppPreferences;

/** Exchange Rate */
public class ExchangeRateActivity extends AppCompatActivity
        implements  View.OnClickListener {

    private int theme;
    /**
     * Set true by showProgress and false by hideProgress; onClick ignores every click while it is
     * true.
     */
    private boolean loading = false;
    private AppPreferences settings;

    // exchange rate
    private RateHandler handler;
    private ListView rateList;
    /**
     * Replaced on each fetch; the reader gets the row list and the handler so it can report back.
     */
    private ExchangeRateReader fetchTask;
    private ExchangeRateAdapter rateAdapter;
    private Button refreshButton, flagButton;
    private SimpleDateFormat dateFormat;
    private TextView dateText;
    /**
     * Maps with "tvName" ("BASE/CODE"), "tvRate" and "tvCountry"; the adapter and the reader share
     * this list, so refreshRateRows clears it in place instead of replacing it.
     */
    private List rateRows;
    /**
     * Both are rebuilt by buildRequestUrls whenever the base currency changes.
     */
    private String rateQuery;
    private String rateUrl;

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires.
     */
    ActivityResultLauncher currencyPicker = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
            result -> onCurrencyPicked(result)
    );


    // Progress Dialog
    private ProgressDialog loadingDialog;
    // ads
    private AdController adHelper;
    private boolean adsEnabled = AppConstants.ADS_ENABLED;


    /** show Progress */
    private void showProgress(String title, String msg) {
        // Marks the activity busy before the dialog appears, so clicks are blocked from this
        // point.
        loading = true;
        // Any dialog still showing is dismissed first, so a new fetch never stacks a second
        // dialog.
        if(loadingDialog != null) {
            if (loadingDialog.isDialogShowing() ) {
                loadingDialog.dismissDialog();
            }
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.showDialog();
    }

    /** open currency list **/
    private void openCurrencyPicker() {
        Intent intent = new Intent();
        intent.setClass(this, BaseCurrencyActivity.class);
        currencyPicker.launch(intent);
    }

    /** hide Progress */
    private void hideProgress() {
        // Works even when no dialog was ever created, as onDestroy relies on.
        if(loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
        loading = false;
    }

    /**  get Country Name  */
    private String getCountryName(String name) {
        // Same lookup as in BaseCurrencyActivity: the last code match picks the name id, and an
        // unknown code gives an empty string.
        int findId = -1;
        for(int i = 0, iLen = CurrencyData.codes.length; i<iLen; i++) {
            if(name.equals(CurrencyData.codes[i])) {
                findId = CurrencyData.nameIds[i];
            }
        }
        return (findId != -1)? getResText(findId): "";
    }

    /** find selected index **/
    private int findSelectedIndex() {
        // Returns the index of the base currency in CurrencyData.codes, or -1 when it is not
        // listed; the first match ends the scan.
        int pos = -1;
        String code  = settings.getBaseCurrency();
        for(int i = 0, iLen = CurrencyData.codes.length; i<iLen; i++) {
            if(code.equals(CurrencyData.codes[i])) {
                pos = i;
                break;
            }
        }
        return pos;
    }


    /**  refresh pairs list */
    private void refreshRateRows() {
        // Clearing in place keeps the same list object that the adapter and any reader already
        // hold.
        rateRows.clear();

        int i, iLen;
        String[] codes = settings.getCurrencyCodes();
        String code    = settings.getBaseCurrency();
        iLen = codes.length;
        String rates = settings.getLastRates();
        // The saved format is "BASE/CODE-rate" entries joined by ';', e.g.
        // "USD/JPY-150.1;USD/EUR-0.92"; for the row "USD/EUR" the second entry's part before '-'
        // matches and "0.92" becomes its rate.
        String[] lastRates = rates.split(";");
        int jLen = lastRates.length;
        try {
            int j;
            String mnemonic;
            String lastRate;
            Map map;
            for(i = 0; i<iLen; i++) {
                // The base currency gets no row, so N saved codes give N-1 rows.
                if(!codes[i].equals(code)) {
                    map = new HashMap<String, String>();
                    mnemonic = code + "/" + codes[i];
                    // "-" is shown until a saved or fetched rate replaces it.
                    map.put("tvRate", "-");
                    map.put("tvName", mnemonic);
                    for(j = 0; j<jLen; j++) {
                        lastRate = lastRates[j];
                        lastRate = lastRate.split("-")[0];
                        if(mnemonic.equals(lastRate)) {
                            // Only the first '-' separates: the rate may hold its own, as in "7.3E-4".
                            String[] splits = lastRates[j].split("-", 2);
                            if(splits.length>1) {
                                map.put("tvRate", splits[1]);
                            }
                            break;
                        }
                    }
                    map.put("tvCountry", getCountryName(codes[i]));
                    rateRows.add(map);
                }
            }
        } catch (Exception e) {
            // Any exception while parsing leaves the list empty rather than partly filled.
            rateRows.clear();
        }
    }


    /**  fill in the items list */
    private void setupRateList() {
        // Creates a new list and adapter, so a fetch started after this must be given this list,
        // which fetchRates does by reading the field.
        rateRows = new ArrayList();

        int i, iLen;
        String[] codes = settings.getCurrencyCodes();
        String code    = settings.getBaseCurrency();
        rateList = (ListView) findViewById(R.id.erList);
        iLen = codes.length;
        String rates = settings.getLastRates();
        String[] lastRates = rates.split(";");
        int jLen = lastRates.length;
        try {
            int j;
            String mnemonic;
            String lastRate;
            Map map;
            for(i = 0; i<iLen; i++) {
                if(!codes[i].equals(code)) {
                    map = new HashMap<String, String>();
                    mnemonic = code + "/" + codes[i];
                    map.put("tvName", mnemonic);
                    map.put("tvRate", "-");
                    for(j = 0; j<jLen; j++) {
                        lastRate = lastRates[j];
                        lastRate = lastRate.split("-")[0];
                        if(mnemonic.equals(lastRate)) {
                            String[] splits = lastRates[j].split("-", 2);
                            if(splits.length>1) {
                                map.put("tvRate", splits[1]);
                            }
                            break;
                        }
                    }
                    map.put("tvCountry", getCountryName(codes[i]));
                    rateRows.add(map);
                }
            }
        } catch (Exception e) {
            rateRows.clear();
        }

        // keys refer to names in the item maps
        final String[] keys = new String[]{"tvName", "tvRate"};
        // ids refer to ids in list_item
        final int[] ids = new int[]{ R.id.tvName, R.id.tvRate };

        rateAdapter =
                new ExchangeRateAdapter(this, rateRows,
                R.layout.exchange_rate_list_item,
                        keys, ids, "1000", theme, 4);

        // set adapter
        rateList.setAdapter(rateAdapter);
    }

    /** handle the picked base currency */
    private void onCurrencyPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent intent = result.getData();
            // The position is an index into getCurrencyCodes, the same array BaseCurrencyActivity
            // listed.
            int position = intent.getIntExtra("position", 0);
            String[] codes = settings.getCurrencyCodes();
            settings.setBaseCurrency(codes[position]);
            // Order matters: rows are rebuilt for the new base, then URLs, because rateQuery
            // embeds the base code, and only then the fetch.
            updateFlag();
            setupRateList();
            refreshRateRows();
            // rebuild urls
            buildRequestUrls();
            fetchRates(rateQuery);
        }
    }

    private void updateFlag() {
        // update flag
        int pos = findSelectedIndex();
        // flagIds pairs by index with CurrencyData.codes, so the flag is looked up by the base
        // currency's index in that table, not in the saved list.
        flagButton.setBackgroundResource(CurrencyData.flagIds[pos]);
    }


    /**  query the latest rate */
    private void fetchRates (String queryTxt) {
        // progress dlg
        showProgress(getResText(R.string.app_name),
                getResText(R.string.str_read_stock_quote) );

        // read data
        fetchTask = new ExchangeRateReader(rateRows, this, handler);
        // Both the query and the second URL are passed to the reader; the result arrives later
        // through the handler.
        fetchTask.execute(queryTxt, rateUrl);
    }

    /** save rates **/
    private void saveRates() {
        // Entries are joined by ';' without a trailing one, e.g. "USD/JPY-150.1;USD/EUR--" when
        // EUR still shows "-", which reads back as "-" because only the first '-' splits.
        String rates = "";
        int size = rateRows.size();
        Map map;
        String tvName, tvRate;
        for(int i = 0, iLen=size; i<iLen; i++) {
            map = (Map)rateRows.get(i);
            tvName = (String)map.get("tvName");
            tvRate = (String)map.get("tvRate");
            rates += (i<iLen-1)?
                        tvName + "-" + tvRate + ";" : tvName + "-" + tvRate;
        }
        // save rate list
        settings.setLastRates(rates);

    }

    /**  save the update time **/
    private void saveUpdateTime(String dateTime) {

        // save date
        settings.setUpdateTime(dateTime);

    }

    /**  build the query url */
    private void buildRequestUrls() {
        // For base "USD" and codes ["USD","JPY"] the query becomes "USDUSD=X,USDJPY=X"; unlike the
        // rows, the base code itself is included.
        int i, iLen;
        String query = "";
        rateQuery = "";
        String[] codes = settings.getCurrencyCodes();
        String code    = settings.getBaseCurrency();
        for(i = 0, iLen=codes.length; i<iLen; i++) {
            query += (i == 0)?
                    code + codes[i] + "=X" :
                    "," + code + codes[i] + "=X";
        }

        // The same query string follows each of the two URL constants.
        rateQuery = AppConstants.QUOTE_URL_PREFIX + query;
        rateUrl = AppConstants.QUOTE_URL_SUFFIX + query;

    }

    /**  show update failed **/
    public void showUpdateFailed() {
        // The text is the exchange-rate label and the failure label joined by ':'.
        String strIntroduction =
                getResText(R.string.str_exchange_rate)
                        + ":" + getResText(R.string.str_update_failed);
        Toast.makeText(this, strIntroduction, Toast.LENGTH_SHORT).show();
    }

    // back
    @Override
    public void onBackPressed() {
        // close the country list
        setResult(RESULT_OK);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        super.onBackPressed();
    }

    /**  Click events */
    @Override
    public void onClick(View input) {
        int id = input.getId();
        // While a fetch is running, both buttons do nothing.
        if(loading) return;
        if(id == R.id.btnGetCurrentInfo) {
            // query the latest rate
            fetchRates(rateQuery);
        }
        else if(id == R.id.btnNationFlag) {
            // open currency list
            openCurrencyPicker();
        }
    }

    /** initialize all well-known objects */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before updateFlag, setupRateList and applyTheme touch them.
        setContentView(R.layout.activity_exchange_rate);

        settings = new AppPreferences(this);
        theme = settings.getThemeMode();

        // button binding
        refreshButton = (Button)findViewById(R.id.btnGetCurrentInfo);
        refreshButton.setOnClickListener(this);

        flagButton = (Button)findViewById(R.id.btnNationFlag);
        flagButton.setOnClickListener(this);

        // date text
        dateText = (TextView)findViewById(R.id.tvDateTime);
        // Shows the last saved update time until a new fetch succeeds.
        dateText.setText(settings.getUpdateTime());


        // The handler must exist before fetchRates hands it to the reader.
        handler = new RateHandler();

        // Format of the time shown and saved on a successful fetch.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        // flag
        updateFlag();

        // pairs
        setupRateList();
        // setupRateList must run before applyTheme, since it assigns rateList, which applyTheme
        // styles.
        refreshRateRows();

        // apply theme
        applyTheme(theme);

        // build request urls
        buildRequestUrls();

        // query the latest rate
        fetchRates(rateQuery);

        // ads
        if(adsEnabled) {
            // ads initialization
            adHelper = new AdController(this);
            // Ads load after the first fetch has started.
            adHelper.loadAd();
        }
    }

    //------------ Ads Related -------------//
    // release ads and progress
    @Override
    public void onDestroy() {
        if(adsEnabled) {
            if(adHelper != null) {
                adHelper.destroy();
            }
        }
        super.onDestroy();
        // Dismisses any open progress dialog so it does not outlive the activity.
        hideProgress();
    }

    /** While onPause */
    @Override
    public void onPause() {
        if(adsEnabled) {
            if(adHelper != null) {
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

    /** get String according to resource ID */
    public String getResText(int id) {
        return getString(id);
    }

    // apply theme
    public void applyTheme(int theme) {
        // All four views come from activity_exchange_rate, so the layout must already be set.
        LinearLayout rl   = (LinearLayout) findViewById(R.id.llMain);
        LinearLayout ll   = (LinearLayout) findViewById(R.id.llHeadTitle);
        LinearLayout bar  = (LinearLayout) findViewById(R.id.llDateTimeBar);
        TextView title    = (TextView)findViewById(R.id.tvT00Title);
        ColorDrawable color;

        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_height);
        if (theme == AppConstants.THEME_WHITE) {
            // #ffffff
            rl.setBackgroundColor( 0xFFFFFFFF);
            // #1E90FF
            ll.setBackgroundColor( 0xFF1E90FF);
            // bar
            bar.setBackgroundResource(R.color.button_bar_background);
            // title
            title.setTextColor(0xFFFFFFFF);
            // listview
            color = new ColorDrawable(Color.parseColor("#FFCC00"));
            // The divider height is set after the branch because a ColorDrawable divider has no
            // height of its own.
            rateList.setDivider(color);
        } else { // Black Theme
            rl.setBackgroundResource(R.color.bg_black);
            ll.setBackgroundResource(R.color.black_theme_title_background);
            bar.setBackgroundResource(R.color.black_theme_bar_background);
            // title
            title.setTextColor(0xFFFFFFFF);
            // listview
            color = new ColorDrawable(Color.parseColor("#FFC8C7CE"));
            rateList.setDivider(color);
        }
        // divider
        rateList.setDividerHeight(dividerHeight);
    }

    /** the handler to receive messages */
    public class RateHandler extends Handler {

        public RateHandler() {
            // Bound to the main looper so handleMessage runs on the UI thread whichever thread
            // sends the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            String dateTime;
            switch(msg.what) {
                case 1: // success
                    // White date text marks a fresh update; failure turns it red.
                    dateText.setTextColor(0xFFFFFFFF);
                    dateTime = dateFormat.format(new Date());
                    saveUpdateTime(dateTime);
                    dateText.setText(dateTime);

                    // The list is redrawn before saveRates reads the same rows into preferences.
                    rateAdapter.notifyDataSetChanged();
                    // save rate list
                    saveRates();

                    hideProgress();
                    break;
                case 2: // failure
                    // On failure the saved time and rates are left unchanged; only the color and
                    // the list are refreshed.
                    dateText.setTextColor(0xFFFF0000);

                    // update the adapter
                    rateAdapter.notifyDataSetChanged();

                    hideProgress();
                    // The toast is shown after the dialog is dismissed.
                    showUpdateFailed();
                    break;
            }

        }
    }

}
