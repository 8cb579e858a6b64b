/*
 * Lets the user search for stocks by text, pick one result, enter a quantity and a price, and save
 * it into the stored portfolio string. A search click builds a URL and starts a StockSearchTask
 * that reports back through SearchResultHandler on the main thread. readSearchResults then fills
 * four parallel lists and the map list shown by the adapter. A row click puts the formatted symbol
 * into the symbol field and records the selected symbol, type and name. addStockItem checks that
 * field against the same rows before saving and finishing. While the loading dialog is up,
 * isSearching makes onClick ignore every button.
 */
package com.lorrilix.yourstock.portfolios;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournstock.R;

import dialog.ProgressDialog;
import adapter.StockListAdapter;
import data.PortfolioStore;
import common.AppConstants;
import common.AppPreferences;
import common.StockFormatter;
import app.quote.StockSearchTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StockPortfoliosSearchActivity extends AppCompatActivity implements View.OnClickListener {
	private ProgressDialog loadingDialog;
	private Button searchButton;
	private Button addButton;

	private EditText searchInput;
	private EditText symbolInput;
	private EditText quantityInput;
	private EditText priceInput;

	private ListView stockListView;

	private SearchResultHandler resultHandler;

	private StockListAdapter stockAdapter;
	/**
	 * One Map per result row, keyed "stock_number", "stock_name", "stock_type" and
	 * "stock_exch_disp". The adapter holds this same instance, so it is cleared and refilled in
	 * place after setupAdapter creates it.
	 */
	private List stockItems;

	private AppPreferences settings;
	private int themeId;
	private PortfolioStore portfolioStore;
	private NumberFormat numberFormat;
	/**
	 * Set by showLoading and cleared only by hideLoading, so a search that never gets a result,
	 * error or handled message keeps every button blocked.
	 */
	private boolean isSearching = false;

	/**
	 * These four lists run parallel to stockItems: index i in each describes row i.
	 * readSearchResults and showSearchError clear and refill them together.
	 */
	private ArrayList stockSymbols;
	private ArrayList stockNames;
	private ArrayList stockTypes;
	private ArrayList stockExchanges;
	/**
	 * Written by a row click or by findMatchingSymbol, and read by addStockItem and saveStockItem
	 * when the record is built.
	 */
	private String selectedSymbol;
	private String selectedType;
	private String selectedName;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread even when the task posts
	 * from another thread. What 1 carries results in the data bundle, 5 and 8 are error codes, and
	 * any other value is ignored, leaving the dialog shown.
	 */
	public class SearchResultHandler extends Handler {
	    public SearchResultHandler() {
	        super(Looper.getMainLooper());
	    }

	    @Override
	    public void handleMessage(Message message) {
	        switch (message.what) {
	        case 5:
	            showSearchError(5);
	            break;
	        case 8:
	            showSearchError(8);
	            break;
	        case 1:
	            Bundle data = message.getData();
	            readSearchResults(data);
	            break;
	        }
	    }
	}

	@Override
	public void onBackPressed() {
	    // Plain back navigation also reports success to the caller.
	    setResult(RESULT_OK);
	    super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
	    if (isSearching) return;

	    if (view.getId() == R.id.btnSearchStock) {
	        // Clears the previous selection, so adding after a new search needs a row from the new
	        // results.
	        symbolInput.setText("");
	        String query = searchInput.getText().toString().trim();

	        // A query that is empty after trimming only shows a hint, and no request or dialog is
	        // started.
	        if (query.length() <= 0) {
	            Toast.makeText(getApplicationContext(),
	                getLocalizedString(R.string.str_preferred_characters),
	                Toast.LENGTH_SHORT).show();
	        } else {
	            showLoading(getLocalizedString(R.string.str_us_stock_searching));

	            // The query is percent-encoded before it goes into the URL.
	            query = Uri.encode(query);
	            boolean allStocksSearch = true;
	            // When the checkbox option is hidden, the search always covers all stocks.
	            if (AppConstants.SHOW_ALL_STOCK_OPTION) {
	                CheckBox checkbox = (CheckBox) findViewById(R.id.chkAllsStock);
	                allStocksSearch = checkbox.isChecked();
	            }
	            // Math.random() is in [0,1), so the expression lies in [1,3) and the cast gives 1
	            // or 2. For example, 0.7 gives 2.4, which becomes 2. That number and the encoded
	            // query fill SEARCH_URL_FORMAT.
	            int host = (int)(Math.random() * 2 + 1);
	            String searchUrl = String.format(AppConstants.SEARCH_URL_FORMAT, host, query);

	            new StockSearchTask(resultHandler, searchUrl, allStocksSearch).start();
	        }
	    } else if (view.getId() == R.id.btnAddStockItem) {
	        addStockItem();
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    settings = new AppPreferences(this);
	    themeId = settings.getThemeMode();
	    // themeId also goes to the list adapter, so the rows match the chosen layout.
	    setContentView(themeId == AppConstants.THEME_WHITE ?
	        R.layout.activity_portfolios_search_stock :
	        R.layout.activity_portfolios_search_stock_black);

	    portfolioStore = new PortfolioStore(this);

	    CheckBox allsStockCheck = (CheckBox) findViewById(R.id.chkAllsStock);
	    allsStockCheck.setChecked(settings.isAllStockChecked());

	    // The stored locale is expected as language-hyphen-country, such as "en-US", which splits
	    // into "en" and "US". Text without a hyphen leaves one element, and country[1] throws.
	    String[] country = portfolioStore.getStoredLocale().split("-");
	    numberFormat = NumberFormat.getNumberInstance(
	        new Locale(country[0], country[1]));
	    // The same instance formats prices on save and parses the typed price. In en-US, 12.346
	    // formats as "12.35" and "1,234.5" parses as 1234.5.
	    numberFormat.setMaximumFractionDigits(2);

	    LinearLayout allsStockLayout = (LinearLayout) findViewById(R.id.layoutAllsStock);
	    if (AppConstants.SHOW_ALL_STOCK_OPTION) {
	        allsStockLayout.setVisibility(View.VISIBLE);
	    } else {
	        allsStockLayout.setVisibility(View.GONE);
	    }

	    stockListView = (ListView) findViewById(R.id.stockList);

	    stockSymbols = new ArrayList();
	    stockNames = new ArrayList();
	    stockTypes = new ArrayList();
	    stockExchanges = new ArrayList();

	    resultHandler = new SearchResultHandler();

	    searchButton = (Button) findViewById(R.id.btnSearchStock);
	    searchButton.setOnClickListener(this);

	    // This order matters. setupAdapter clears the lists created just above and uses
	    // stockListView, and the row click writes into symbolInput, which bindViews sets.
	    bindViews();
	    setupAdapter();
	    setupItemClickListener();

	    addButton = (Button) findViewById(R.id.btnAddStockItem);
	    addButton.setOnClickListener(this);

	    // The checkbox state is saved on each click, so the next onCreate restores it.
	    allsStockCheck.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            CheckBox checkbox = (CheckBox) view;
	            settings.setAllStockChecked(checkbox.isChecked());
	        }
	    });
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Dismisses any dialog still showing when the activity goes away.
	    hideLoading();
	    if (stockItems != null) {
	        stockItems.clear();
	    }
	    if (stockSymbols != null) {
	        stockSymbols.clear();
	    }
	    if (stockNames != null) {
	        stockNames.clear();
	    }
	    if (stockTypes != null) {
	        stockTypes.clear();
	    }
	    if (stockExchanges != null) {
	        stockExchanges.clear();
	    }
	}

	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	}


	/**
	 * The checks run in order: symbol, then quantity, then price. The first failure shows a toast
	 * and returns, so nothing is saved or finished.
	 */
	private void addStockItem() {
	    String quantityStr = quantityInput.getText().toString().trim();
	    String priceStr = priceInput.getText().toString().trim();
	    String symbol = symbolInput.getText().toString().trim();

	    long quantity = parseQuantity(quantityStr);
	    int stockCount = stockItems.size();

	    String validSymbol = findMatchingSymbol(symbol);

	    // With no match, the message depends on whether any results exist: with results the user
	    // is asked to pick from the list, and without them to enter a correct symbol.
	    if (validSymbol.equals("") && stockCount > 0) {
	        Toast.makeText(this,
	            getLocalizedString(R.string.str_select_stock_form_list),
	            Toast.LENGTH_SHORT).show();
	        return;
	    }

	    if (validSymbol.equals("") && stockCount == 0) {
	        Toast.makeText(this,
	            getLocalizedString(R.string.str_enter_correct_symbol_of_stock),
	            Toast.LENGTH_SHORT).show();
	        return;
	    }

	    // These are the sentinels from parseQuantity: -1 for empty input, -2 for unparsable input,
	    // and then a separate check for zero.
	    if (quantity == -1L) {
	        Toast.makeText(this,
	            getLocalizedString(R.string.str_enter_number_of_units_purchased),
	            Toast.LENGTH_SHORT).show();
	        return;
	    }

	    if (quantity == -2L) {
	        Toast.makeText(this,
	            getLocalizedString(R.string.str_enter_correct_number_of_units_purchased),
	            Toast.LENGTH_SHORT).show();
	        return;
	    }

	    if (quantity == 0L) {
	        Toast.makeText(this,
	            getLocalizedString(R.string.str_number_of_units_purchased_is_zero),
	            Toast.LENGTH_SHORT).show();
	        return;
	    }

	    // The price is parsed only after the quantity passes.
	    float price = parsePrice(priceStr);

	    if (price == -1.0F) {
	        Toast.makeText(this,
	            getLocalizedString(R.string.str_enter_purchase_price_per_unit),
	            Toast.LENGTH_SHORT).show();
	        return;
	    }

	    if (price == -2.0F) {
	        Toast.makeText(this,
	            getLocalizedString(R.string.str_enter_correct_purchase_price_per_unit),
	            Toast.LENGTH_SHORT).show();
	        return;
	    }

	    // Saves selectedSymbol, the raw symbol of the row whose formatted symbol is in the input.
	    Toast.makeText(this,
	        selectedSymbol + " " + getLocalizedString(R.string.str_has_added_success),
	        Toast.LENGTH_SHORT).show();

	    // The record is saved before finishWithResult returns RESULT_STOCK_ADDED to the caller.
	    saveStockItem(selectedSymbol, price, quantity);
	    finishWithResult();
	}

	/**
	 * Builds type;symbol;name;price;;quantity, with an empty fifth field, and puts it before the
	 * existing data with "@@", so the newest entry comes first. When nothing is stored yet, the
	 * string ends with "@@". The price uses the stored locale, so 1234.5 becomes "1.234,5" under
	 * de-DE.
	 */
	private void saveStockItem(String symbol, float price, long quantity) {
	    String storedData = portfolioStore.getStockData();
	    String stockInfo = selectedType + ";" + symbol + ";" + selectedName + ";" +
	        numberFormat.format(price) + ";;" + String.valueOf(quantity) + "@@" + storedData;

	    portfolioStore.setStockData(stockInfo);
	}


	/**
	 * Returns "" for empty input or no match, never null. Matching is exact and case-sensitive
	 * against the formatted "stock_number" value; the matching row becomes the selected stock.
	 */
	private String findMatchingSymbol(String input) {
	    // Rows are scanned in order, and the first row whose formatted symbol equals the input
	    // wins.
	    int itemCount = stockItems.size();

	    if (input != null && input.length() != 0) {
	        for (int i = 0; i < itemCount; i++) {
	            Map stockItem = (Map) stockItems.get(i);
	            String symbol = (String) stockItem.get("stock_number");

	            if (symbol.equals(input)) {
	                selectedSymbol = (String) stockSymbols.get(i);
	                selectedType = (String) stockTypes.get(i);
	                selectedName = (String) stockNames.get(i);
	                return (String) stockItem.get("stock_number");
	            }
	        }
	        return "";
	    } else {
	        return "";
	    }
	}

	/**
	 * Returns -1 for empty input and -2 when NumberFormat.parse throws. That parse reads a leading
	 * number and ignores trailing text, so "12abc" gives 12.
	 */
	private float parsePrice(String priceStr) {
	    try {
	        if (priceStr != null && priceStr.length() != 0) {
	            return numberFormat.parse(priceStr).floatValue();
	        }
	        return -1.0F;
	    } catch (Exception e) {
	        return -2.0F;
	    }
	}

	/**
	 * Returns -1 for empty input and -2 for negatives, non-integers or values outside int range.
	 * The result is widened to long.
	 */
	private long parseQuantity(String quantityStr) {
	    try {
	        if (quantityStr != null && quantityStr.length() != 0) {
	            // Integer.parseInt accepts "+5" but throws on "5.0" or "3000000000", and both of
	            // those map to -2.
	            int quantity = Integer.parseInt(quantityStr);
	            // Zero passes through unchanged so addStockItem can report it with its own
	            // message.
	            return quantity < 0 ? -2L : quantity;
	        }
	        return -1L;
	    } catch (Exception e) {
	        return -2L;
	    }
	}

	private void finishWithResult() {
	    setResult(AppConstants.RESULT_STOCK_ADDED);
	    finish();
	}

	private void showLoading(String message) {
	    isSearching = true;

	    // A dialog still showing is dismissed before the new one replaces the reference, so only
	    // one is shown.
	    if (loadingDialog != null && loadingDialog.isDialogShowing()) {
	        loadingDialog.dismissDialog();
	    }

	    loadingDialog = new ProgressDialog(this);
	    loadingDialog.showDialog();
	}

	private void setupItemClickListener() {
	    stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
	            int itemCount = stockSymbols.size();

	            // The position is checked against stockSymbols, so a click during a refill cannot
	            // read past the lists.
	            if (position >= 0 && position < itemCount) {
	                String symbol = (String) stockSymbols.get(position);
	                String name = (String) stockNames.get(position);
	                String type = (String) stockTypes.get(position);
	                selectedSymbol = symbol;

	                // The field shows the same formatted text stored under "stock_number", so an
	                // untouched selection later matches in findMatchingSymbol.
	                String formattedSymbol = StockFormatter.formatSymbol(symbol, type);
	                symbolInput.setText(formattedSymbol);

	                selectedType = (String) stockTypes.get(position);
	                selectedName = name;
	            }
	        }
	    });
	}

	private void setupAdapter() {
	    // Created only here. Later code clears and refills this instance, which is what makes
	    // notifyDataSetChanged show new rows.
	    stockItems = new ArrayList();
	    stockSymbols.clear();
	    stockNames.clear();
	    stockTypes.clear();
	    stockExchanges.clear();

	    // Keys and view ids pair by index: "stock_number" fills R.id.stock_number, and so on.
	    stockAdapter = new StockListAdapter(
	        this,
	        stockItems,
	        R.layout.stock_list_item_main_activity,
	        new String[]{
	            "stock_number",
	            "stock_name",
	            "stock_type",
	            "stock_exch_disp"
	        },
	        new int[]{
	            R.id.stock_number,
	            R.id.stock_name,
	            R.id.stock_type,
	            R.id.stock_exch_disp
	        },
	        themeId
	    );

	    stockListView.setAdapter(stockAdapter);
	}

	private void bindViews() {
	    searchInput = (EditText) findViewById(R.id.eTxtInput);
	    symbolInput = (EditText) findViewById(R.id.mEditTextSymbol);
	    quantityInput = (EditText) findViewById(R.id.etBuyQty);
	    priceInput = (EditText) findViewById(R.id.etBuyPrice);
	}

	public String getLocalizedString(int resId) {
	    return getString(resId);
	}

	/**
	 * Drops all earlier results, so stale rows cannot be picked after a failure. Code 5 shows a
	 * connection message and 8 a data-streaming message; any other code only clears.
	 */
	public void showSearchError(int errorCode) {
	    hideLoading();
	    stockSymbols.clear();
	    stockNames.clear();
	    stockTypes.clear();
	    stockExchanges.clear();
	    stockItems.clear();

	    if (errorCode == 5) {
	        Toast.makeText(getApplicationContext(),
	            getLocalizedString(R.string.str_network_connection_error),
	            Toast.LENGTH_SHORT).show();
	    } else if (errorCode == 8) {
	        Toast.makeText(getApplicationContext(),
	            getLocalizedString(R.string.str_network_data_streaming_error),
	            Toast.LENGTH_SHORT).show();
	    }

	    if (stockAdapter != null) {
	        stockAdapter.notifyDataSetChanged();
	    }
	}

	/**
	 * Exceptions from dismissal are swallowed, and isSearching is reset in every case. The
	 * reference is nulled only when the dialog was showing.
	 */
	private void hideLoading() {
	    try {
	        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
	            loadingDialog.dismissDialog();
	            loadingDialog = null;
	        }
	    } catch (Exception e) {}

	    isSearching = false;
	}

	private void readSearchResults(Bundle bundle) {
	    // The bundle holds the count under "StockSize" and each field under index + "_" + field
	    // key. For example, row 0's symbol is "0_" plus STOCK_FIELDS[FIELD_SYMBOL][0]. A missing
	    // count reads as 0.
	    int resultCount = bundle.getInt("StockSize");

	    stockSymbols.clear();
	    stockNames.clear();
	    stockTypes.clear();
	    stockExchanges.clear();
	    stockItems.clear();

	    for (int i = 0; i < resultCount; i++) {
	        Map stockItem = new HashMap();

	        String keyPrefix = i + "_";

	        String symbol = bundle.getString(keyPrefix + AppConstants.STOCK_FIELDS[AppConstants.FIELD_SYMBOL][0]);
	        String name = bundle.getString(keyPrefix + AppConstants.STOCK_FIELDS[AppConstants.FIELD_NAME][0]);
	        String htmlName = "";

	        if (name != null) {
	            // Html.fromHtml turns entities and tags into text, so "A &amp; B" becomes "A & B".
	            // A null name stays "".
	            htmlName = Html.fromHtml(name).toString();
	        }

	        String type = bundle.getString(keyPrefix + AppConstants.STOCK_FIELDS[AppConstants.FIELD_TYPE][0]);
	        String exchange = bundle.getString(keyPrefix + AppConstants.STOCK_FIELDS[AppConstants.FIELD_EXCH_DISP][0]);

	        // All four lists get one entry per row, in the same order, which keeps index i aligned
	        // with row i of stockItems.
	        stockSymbols.add(symbol);
	        stockNames.add(htmlName);
	        stockTypes.add(type);
	        stockExchanges.add(exchange);

	        String formattedSymbol = StockFormatter.formatSymbol(symbol, type);
	        stockItem.put("stock_number", formattedSymbol);
	        stockItem.put("stock_name", htmlName);
	        stockItem.put("stock_type", type);
	        stockItem.put("stock_exch_disp", exchange);

	        stockItems.add(stockItem);
	    }

	    if (stockAdapter != null) {
	        stockAdapter.notifyDataSetChanged();
	    }

	    hideLoading();

	    // The toast comes after the dialog is hidden, and the emptied list is already shown.
	    if (resultCount == 0) {
	        Toast.makeText(getApplicationContext(),
	            getLocalizedString(R.string.str_no_stock_found),
	            Toast.LENGTH_SHORT).show();
	    }
	}
}
