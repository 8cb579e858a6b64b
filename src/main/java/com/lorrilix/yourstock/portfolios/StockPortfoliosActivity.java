/*
 * Shows a stock portfolio kept by PortfolioStore as one delimited string, fetches live quotes for
 * it and computes profit per row and in total. Records are parsed into parallel arrays indexed by
 * list row and mirrored into the adapter's row maps. Every change (adding through the search
 * screen, the edit dialog, multi-select delete) rewrites the whole string, then refreshPortfolio
 * reloads the arrays and starts a quote fetch. Quote results come back through MainHandler on the
 * main thread and are applied by applyQuoteBundle. Prices are stored formatted in the app's
 * locale, and that locale tag is saved next to the data so normalizeStoredData can convert the
 * prices when the locale changes.
 */
package com.lorrilix.yourstock.portfolios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournstock.R;

import dialog.EditPortfolioDialog;
import dialog.ProgressDialog;

import data.PortfolioStore;
import data.StockListAdapter;

import common.AppConstants;
import common.AppPreferences;
import common.StockFormatter;

import ads.AdController;
import app.quote.QuoteFetcher;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also acts as the edit dialog's listener, so a saved edit arrives in onSave.
 */
public class StockPortfoliosActivity extends AppCompatActivity implements View.OnClickListener, EditPortfolioDialog.PortfolioEditListener {
	private EditPortfolioDialog editPortfolioDialogWnd = null;

	private TextView tvAllProfit, tvAllProfitChange;
	private TextView tvTotalCost, tvTotalCurrentValue;

	private ListView 	lvStocks;
	private PopupWindow mPopupWindow = null;
	private StockListAdapter stockListAdapter;
	private Button btnGetStockInfo;
	private Button btnAdd, btnDelete;
	/**
	 * Read once from a constant; every ad call below is guarded by it.
	 */
	private boolean adviewable = AppConstants.ADS_ENABLED;

	private Handler mainHandler;
	private ProgressDialog pd_Wnd;

	/**
	 * One map per row, keyed by the adapter keys in setupAdapter; row i matches slot i of the
	 * arrays below.
	 */
	private List stockListItems;

	/**
	 * Parallel arrays with capacity MAX_STOCKS; slot i always describes list row i, so they must
	 * be reloaded whenever rows change.
	 */
	private String[] 	sStockType		= new String[AppConstants.MAX_STOCKS],
						sStockCode		= new String[AppConstants.MAX_STOCKS],
						sStockName		= new String[AppConstants.MAX_STOCKS];
	private float[]		fStockBuyPrice	= new float[AppConstants.MAX_STOCKS],
						fStockPrice		= new float[AppConstants.MAX_STOCKS];
	private int[]		sStockBuyNum 	= new int[AppConstants.MAX_STOCKS];

	private int currentThemeId;
	/**
	 * Set by a list click and read by updateEditedStock to pick the record the edit dialog
	 * replaces.
	 */
	private int nSelectedItemIndex = 0;

	/**
	 * Built in onCreate from storedLocale with at most two fraction digits; both persisted prices
	 * and displayed amounts go through it.
	 */
	private NumberFormat localeFormatter;

	/**
	 * Holds keys made of row index plus code, e.g. row 2 with code "ABC" gives "2ABC", so equal
	 * codes in different rows stay distinct.
	 */
	ArrayList m_deleteStockCodesList = new ArrayList();
	private PortfolioStore portfolioStore;
	/**
	 * Locale tag such as "en-US" from preferences; every split on "-" reads both parts, so a tag
	 * without a country part throws.
	 */
	private String storedLocale;

	private AppPreferences settingsStorage;
	private AdController adController;

	protected CharSequence[] deleteStockNames;

	/**
	 * True from showProgress until hideProgress; onClick ignores all buttons meanwhile.
	 */
	private boolean mfGetQuoteReading = false;

	/**
	 * Registered as a field initializer because the Activity Result API requires registration
	 * before the activity is started.
	 */
	ActivityResultLauncher<Intent> searchLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSearchResult(result));

	/**
	 * Parses the stored string into the parallel arrays and rebuilds the row maps with blank quote
	 * columns; only refreshPortfolio calls it, and only when the store is non-empty.
	 */
	private void reloadStockArrays()
	{
		try {
			String[] 	str1;
			NumberFormat  nf;
			int nRecordNums = portfolioStore.getCount();

			// Blanks every slot first so slots past the new record count do not keep codes of
			// removed stocks.
			for(int j = 0; j < AppConstants.MAX_STOCKS; j++) {
				sStockCode[j] = "";
				sStockType[j] = "";
				sStockName[j] = "";
			}

			// Returns before touching stockListItems; refreshPortfolio clears the rows itself for
			// an empty store.
			if(nRecordNums <= 0) return;

			// Stored numbers were written in the locale recorded with them, so they are parsed
			// with that locale, not the app's.
			str1 = portfolioStore.getStoredLocale().split("-");
			nf = NumberFormat.getNumberInstance(new Locale(str1[0], str1[1]));

			// Each record is type;code;name;buyPrice;currentPrice;quantity and ends with "@@", so
			// the split leaves no trailing empty element.
			str1 = portfolioStore.getStockData().split("@@");
			int nSize = str1.length;
			stockListItems.clear();
			int i = 0;
			float fPrice;
			Map<String, String> item;
			String[] strArray;

			while(i < nSize && i < AppConstants.MAX_STOCKS) {
				item = new HashMap<String, String>();
				strArray = str1[i].split(";");

				sStockType[i] = strArray[0];
				sStockCode[i] = strArray[1];
				sStockName[i] = strArray[2];

				if(strArray[3].length() <= 0)
					fStockBuyPrice[i] = 0f;
				else {
					fPrice = nf.parse(strArray[3]).floatValue();
					// The format-then-parse round trip rounds to two decimals, e.g. 10.456 becomes
					// "10.46" and then 10.46.
					fStockBuyPrice[i] = localeFormatter.parse(localeFormatter.format(fPrice)).floatValue();
				}

				if(strArray[4].length() <= 0)
					fStockPrice[i] = 0f;
				else {
					fPrice = nf.parse(strArray[4]).floatValue();
					fStockPrice[i] = localeFormatter.parse(localeFormatter.format(fPrice)).floatValue();
				}

				// Quantity is saved with String.valueOf, so it is parsed as a plain integer
				// without locale grouping.
				sStockBuyNum[i] = Integer.parseInt(strArray[5]);

				item.put("tvStockNumber", StockFormatter.buildStockCode(sStockCode[i], sStockType[i]));
				item.put("tvStockType", sStockType[i]);
				item.put("tvStockName", sStockName[i]);
				item.put("tvBuyQty1", localeFormatter.format(sStockBuyNum[i]));
				item.put("tvStockPrice", "");
				item.put("tvStockChange", "");
				item.put("tvTotalBuyValue", "");
				item.put("tvTotalCurrentValue", "");
				item.put("tvTotalProfit", "");
				item.put("tvProfitChange", "");

				stockListItems.add(item);
				i++;
			}

		} catch (Exception e) {
			// Any failure (a record with too few fields, a bad number, a malformed locale tag)
			// discards the whole portfolio and stamps the current locale.
			portfolioStore.setStockData("");
			portfolioStore.setStoredLocale(storedLocale);
		}
	}

	/**
	 * The search screen writes the new record to the store itself; only RESULT_STOCK_ADDED
	 * triggers a reload.
	 */
	private void onSearchResult(ActivityResult result) {
		if (result.getResultCode() != AppConstants.RESULT_STOCK_ADDED)
			return;
		refreshPortfolio();
	}

	/**
	 * Rewrites the store from the arrays, skipping rows whose key was checked in the delete
	 * dialog, then reloads; the current-price field is written empty (";;").
	 */
	private void applyDeletions()
	{
		int nSize = stockListItems.size();
		String str = "";
		for(int i = 0; i < nSize; i++) {
			// Built the same way as in the delete dialog's listener, so the two keys must stay
			// identical.
			String strCode = i + sStockCode[i];
			if(m_deleteStockCodesList.contains(strCode) == false)
				str += sStockType[i] + ";" + sStockCode[i] + ";" + sStockName[i] + ";" + localeFormatter.format(fStockBuyPrice[i]) + ";;" + String.valueOf(sStockBuyNum[i]) + "@@";
		}
		portfolioStore.setStockData(str);
		portfolioStore.setStoredLocale(storedLocale);

		refreshPortfolio();
	}

	/**
	 * Same serialization as applyDeletions without filtering; buy prices are re-formatted in the
	 * app locale and current prices dropped.
	 */
	private void saveStocks()
	{
		int nSize = stockListItems.size();
		String str = "";
		for(int i = 0; i < nSize; i++)
			str += sStockType[i] + ";" + sStockCode[i] + ";" + sStockName[i] + ";" + localeFormatter.format(fStockBuyPrice[i]) + ";;" + String.valueOf(sStockBuyNum[i]) + "@@";
		portfolioStore.setStockData(str);
		portfolioStore.setStoredLocale(storedLocale);
	}

	/**
	 * An empty code list starts nothing and leaves the busy flag unchanged; otherwise the progress
	 * dialog (and busy flag) is set before the fetch, whose result reaches mainHandler.
	 */
	private void startQuoteFetch(String exchangeCode, int stockCount)
	{
		if (exchangeCode.length() > 0) {
			String requestUrl = AppConstants.QUOTE_URL_PREFIX + exchangeCode;
			String allQuotesUrl = AppConstants.QUOTE_URL_SUFFIX + exchangeCode;
			showProgress(getLocalizedString(R.string.str_us_stock_info), getLocalizedString(R.string.str_read_stock_quote));
			new QuoteFetcher(mainHandler, requestUrl, AppConstants.QUOTES_MODE, AppConstants.QUERY_TYPE_QUOTES, allQuotesUrl).start();
		}
	}

	private void setupListClickListener()
	{
		lvStocks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on positions at or beyond the store's count are ignored.
				if (position >= portfolioStore.getCount())
					return;
				nSelectedItemIndex = position;
				showStockDetailDialog(sStockCode[position], sStockName[position], sStockType[position], fStockBuyPrice[position], sStockBuyNum[position]);
			}
		});
	}

	/**
	 * Builds the first set of rows straight from the store, with quote columns blank, and binds
	 * the adapter; must run before anything touches stockListItems.
	 */
	private void setupAdapter()
	{
		stockListItems = new ArrayList();

		// An empty string still splits into one empty element, hence nSize is forced to 0 below.
		String str1 = portfolioStore.getStockData();
		String[] str = str1.split("@@");
		int nSize = str.length;

		if(str1.length() <= 0)
			nSize = 0;

		for(int i = 0; i < nSize && i < AppConstants.MAX_STOCKS; i++) {
			Map<String, String> item = new HashMap<String, String>();
			String[] strArray = str[i].split(";");

			// the buy price, current price and quantity fields are required as well
			String sBuyPrice = strArray[3], sCurPrice = strArray[4], sBuyNum = strArray[5];

			// buildStockCode takes code first and type second, the reverse of the record's field
			// order.
			String sStockNum = StockFormatter.buildStockCode(strArray[1], strArray[0]);

			item.put("tvStockName", strArray[2]);
			item.put("tvStockType", strArray[0]);
			item.put("tvStockNumber", sStockNum);
			item.put("tvStockPrice", "");
			item.put("tvStockChange", "");
			item.put("tvTotalBuyValue", "");
			item.put("tvTotalCurrentValue", "");
			item.put("tvTotalProfit", "");
			item.put("tvProfitChange", "");
			stockListItems.add(item);
		}

		// Keys and view ids pair by position: the key at index n fills the view with the id at
		// index n.
		String[] strArrayKey = {"tvStockNumber",
		                        "tvStockName",
		                        "tvStockPrice",
		                        "tvStockChange",
		                        "tvTotalBuyValue",
		                        "tvTotalCurrentValue",
		                        "tvTotalProfit",
		                        "tvProfitChange",
		                        "tvBuyQty1",
		                        "tvBuyQty2"
		                        };

		int[] strArrayValue = {R.id.tvStockNumber,
		                        R.id.tvStockName,
		                        R.id.tvStrikePrice,
		                        R.id.tvChange,
		                        R.id.tvTotalBuyValue,
		                        R.id.tvTotalCurrentValue,
		                        R.id.tvTotalProfit,
		                        R.id.tvProfitChange,
		                        R.id.tvBuyQty1,
		                        R.id.tvBuyQty2
		                        };

		// The adapter keeps this same list, so later in-place edits followed by
		// notifyDataSetChanged refresh the screen.
		stockListAdapter = new StockListAdapter(this, stockListItems, R.layout.stock_portfolios_list_item, strArrayKey, strArrayValue, currentThemeId);
		lvStocks.setAdapter(stockListAdapter);
	}

	/**
	 * Resets every row to the no-quote state: "-" for price, current value and profit, the "e"
	 * marker for both changes, and only the buy value computed (quantity 100 at 10 gives 1000).
	 */
	private void refreshStockRows()
	{
		Map<String, String> item;
		int nSize = stockListItems.size();
		float fBuyValue;

		for(int i = 0; i < nSize; i++) {
			item = (Map<String, String>)stockListItems.get(i);
			fBuyValue = fStockBuyPrice[i] * sStockBuyNum[i];
			String street = StockFormatter.buildStockCode(sStockCode[i], sStockType[i]);
			item.put("tvStockName", sStockName[i]);
			item.put("tvStockType", sStockType[i]);
			item.put("tvStockNumber", street);
			item.put("tvStockPrice", "-");
			item.put("tvStockChange", "e");
			item.put("tvTotalBuyValue", localeFormatter.format(fBuyValue));
			item.put("tvTotalCurrentValue", "-");
			item.put("tvProfitChange", "e");
			item.put("tvTotalProfit", "-");
			item.put("tvBuyQty1", localeFormatter.format(sStockBuyNum[i]));
		}
		stockListAdapter.notifyDataSetChanged();
	}

	private void updateCountLabel()
	{
		if(stockListItems != null)
			((TextView)findViewById(R.id.tvCount)).setText(stockListItems.size() + "/" + AppConstants.MAX_STOCKS);
	}

	/**
	 * Passes the buy price without grouping separators, e.g. 1234.5 in an en-US locale goes to the
	 * dialog as "1234.5", not "1,234.5".
	 */
	private void showStockDetailDialog(String sStockCode, String sStockName, String sStockType, float sStockBuyPrice, int sStockBuyNum)
	{
		if(mPopupWindow != null && mPopupWindow.isShowing())
			return;

		String qty = String.valueOf(sStockBuyNum);
		String price = localeFormatter.format(sStockBuyPrice).replace(String.valueOf(((java.text.DecimalFormat) localeFormatter).getDecimalFormatSymbols().getGroupingSeparator()), "");
		editPortfolioDialogWnd = new EditPortfolioDialog(this, this, currentThemeId, sStockName, qty, price, localeFormatter);
		editPortfolioDialogWnd.showDialog();
	}

	/**
	 * Sets the busy flag first and dismisses any showing progress dialog so only one is open.
	 */
	private void showProgress(String sTitle, String sMessage)
	{
		mfGetQuoteReading = true;
		if(pd_Wnd != null && pd_Wnd.isDialogShowing())
			pd_Wnd.dismissDialog();
		pd_Wnd = new ProgressDialog(this);
		pd_Wnd.showDialog();
	}

	/**
	 * Runs once in onCreate before setupAdapter: when the store's locale tag differs from the
	 * app's, every price is re-parsed in the old locale and rewritten in the new one, e.g.
	 * "1.234,5" under de-DE becomes "1,234.5" under en-US.
	 */
	private void normalizeStoredData()
	{
		String str1 = portfolioStore.getStoredLocale(),
			   str2, str3[];
		String[] fields;
		int nSize;
		float fPrice;
		Map<String, String> item;

		if(storedLocale.equals(str1))
			return;
		try {
			nSize = portfolioStore.getCount();
			if(nSize <= 0) return;

			str3 = str1.split("-");
			NumberFormat nf = NumberFormat.getNumberInstance(new Locale(str3[0], str3[1]));
			str3 = portfolioStore.getStockData().split("@@");
			nSize = str3.length;
			str2 = "";
			int i = 0;
			String str4, str5, str6, str7;
			while(i < nSize && AppConstants.MAX_STOCKS > 0) {
				item = new HashMap<String, String>();
				fields = str3[i].split(";");
				str4 = fields[0];
				str5 = fields[1];
				str6 = fields[2];
				str7 = fields[5];
				// Empty prices are written as "0", so after conversion both price fields are
				// always non-empty.
				if(fields[3].length() <= 0) fields[3] = "0";
				else {
					fPrice = nf.parse(fields[3]).floatValue();
					fields[3] = localeFormatter.format(fPrice);
				}
				if(fields[4].length() <= 0) fields[4] = "0";
				else {
					fPrice = nf.parse(fields[4]).floatValue();
					fields[4] = localeFormatter.format(fPrice);
				}
				str2 += str4 + ";" + str5 + ";" + str6 + ";" + fields[3] + ";" + fields[4] + ";" + str7 + "@@";
				i++;
			}
			portfolioStore.setStockData(str2);
			portfolioStore.setStoredLocale(storedLocale);
		} catch (Exception e) {
			portfolioStore.setStockData("");
			portfolioStore.setStoredLocale(storedLocale);
		}
	}

	/**
	 * The selected row takes the dialog's strings verbatim as buy price and quantity; other rows
	 * are re-formatted, current prices are dropped, then the portfolio reloads.
	 */
	private void updateEditedStock(String sStockBuyNum, String sStockBuyPrice)
	{
		int nSize = stockListItems.size();
		String str = "", str1, str2, str3, str4, str5;

		for(int i = 0; i < nSize; i++) {
			str1 = sStockType[i];
			str2 = sStockCode[i];
			str3 = sStockName[i];

			if(i == nSelectedItemIndex) {
				str4 = sStockBuyPrice;
				str5 = sStockBuyNum;
			}
			else {
				str4 = localeFormatter.format(fStockBuyPrice[i]);
				str5 = String.valueOf(this.sStockBuyNum[i]);
			}
			str += str1 + ";" + str2 + ";" + str3 + ";" + str4 + ";;" + str5 + "@@";
		}

		portfolioStore.setStockData(str);
		portfolioStore.setStoredLocale(storedLocale);
		refreshPortfolio();
	}

	/**
	 * Clears the four totals, then either empties the list or reloads the arrays and requests
	 * quotes for all stocks at once.
	 */
	private void refreshPortfolio()
	{
		int nCount = portfolioStore.getCount();
		String strStockCode = "";
		tvAllProfit.setText("");
		tvAllProfitChange.setText("");
		tvTotalCost.setText("");
		tvTotalCurrentValue.setText("");
		if(nCount <= 0) {
			stockListItems.clear();
			stockListAdapter.notifyDataSetChanged();
		} else {
			reloadStockArrays();
			for(int i = 0; i < nCount && i < AppConstants.MAX_STOCKS; i++) {
				String sStockCode	= this.sStockCode[i];
				String sStockType 	= this.sStockType[i];
				// SIMPLE_CODES picks bare codes or type:code pairs, e.g. types "X" and codes "A",
				// "B" give "A,B" or "X:A,X:B".
				if(AppConstants.SIMPLE_CODES) {
					strStockCode += sStockCode;
					if(i < nCount - 1) strStockCode += ",";
				}
				else {
					strStockCode += sStockType +":"+ sStockCode;
					if(i < nCount - 1) strStockCode += ",";
				}
			}
			startQuoteFetch(strStockCode, nCount);

		}

		// Updated right away, while the quote fetch may still be pending.
		updateCountLabel();
	}

	private void launchSearch() {
		final Intent intent = new Intent();
		intent.setClass(this, StockPortfoliosSearchActivity.class);
		searchLauncher.launch(intent);
	}

	/**
	 * Fills each row from the quote bundle and recomputes the totals; rows without a quote get
	 * placeholders and add nothing to the totals.
	 */
	private void applyQuoteBundle(Bundle bundle) {
		int nCount;
		int nPriceColum = AppConstants.NUMBER_COLUMN;
		float fAllProfit = 0f, fAllBuyValue = 0f;
		nCount = stockListItems.size();
		float fBuyValue, fCurrentValue, fProfit;
		int nColor;
		Map<String, String> item;
		String streed = storedLocale;
		String[] str 	= streed.split("-");
		// Same locale as localeFormatter but a separate instance, used for profit amounts and
		// percentages with two decimals.
		NumberFormat nf = NumberFormat.getNumberInstance(new Locale(str[0], str[1]));
		nf.setMaximumFractionDigits(2);

		for(int i = 0; i < nCount; i++) {
			try {
				// findStockIndex returns 100 when no quote row matches the code.
				int nIndex = findStockIndex(bundle, sStockCode[i], sStockType[i]);
				item = (Map<String, String>)stockListItems.get(i);
				streed = StockFormatter.buildStockCode(sStockCode[i], sStockType[i]);
				item.put("tvStockName", sStockName[i]);
				item.put("tvStockType", sStockType[i]);
				item.put("tvStockNumber", streed);
				if(nIndex == 100) {
					fBuyValue = fStockBuyPrice[i] * sStockBuyNum[i];
					item.put("tvStockPrice", "-");
					item.put("tvStockChange", "e");
					item.put("tvTotalBuyValue", localeFormatter.format(fBuyValue));
					item.put("tvTotalCurrentValue", "-");
					item.put("tvProfitChange", "e");
					item.put("tvTotalProfit", "-");
					item.put("tvBuyQty1", localeFormatter.format(sStockBuyNum[i]));
				} else {
					String streed1, streed2;
					streed2 = nIndex + "_";
					streed1 = AppConstants.LIST_FIELDS[AppConstants.STRIKE_ROW][nPriceColum];
					// Bundle keys are "<quote row>_<field name>", the field name taken from
					// LIST_FIELDS for the given row kind.
					streed = bundle.getString(streed2 + streed1);
					if(streed.equals("")) {
						fBuyValue = fStockBuyPrice[i] * sStockBuyNum[i];
						item.put("tvStockPrice", "-");
						item.put("tvStockChange", "e");
						item.put("tvTotalBuyValue", localeFormatter.format(fBuyValue));
						item.put("tvTotalCurrentValue", "-");
						item.put("tvProfitChange", "e");
						item.put("tvTotalProfit", "-");
						item.put("tvBuyQty1", localeFormatter.format(sStockBuyNum[i]));
						// a row without a price leaves the totals untouched
						continue;
					}
					// the quote service writes prices in en-US style ("1,234.56")
					fCurrentValue = NumberFormat.getNumberInstance(Locale.US).parse(streed).floatValue();
					streed = bundle.getString(streed2 + streed1);
					item.put("tvStockPrice", streed);
					streed = AppConstants.LIST_FIELDS[AppConstants.CHANGE_ROW][nPriceColum];
					streed1 = bundle.getString(streed2 + streed);
					// An empty change value is shown as the "e" marker.
					if(streed1.equals(""))
						streed = "e";
					else
						streed = bundle.getString(streed2 + streed);
					item.put("tvStockChange", streed);
					// Here fBuyValue holds the profit and fProfit the cost: quantity 100, buy 10,
					// current 12 gives 200 and 1000, shown as "+200" and "+20%".
					fBuyValue = sStockBuyNum[i] * fCurrentValue - sStockBuyNum[i] * fStockBuyPrice[i];
					fProfit = fStockBuyPrice[i] * sStockBuyNum[i];
					fAllProfit += fBuyValue;
					fAllBuyValue += fProfit;

					item.put("tvTotalBuyValue", localeFormatter.format(fProfit));
					item.put("tvTotalCurrentValue", localeFormatter.format(fCurrentValue * sStockBuyNum[i]));
					item.put("tvBuyQty1", localeFormatter.format(sStockBuyNum[i]));
					// The sign is added explicitly to the absolute value; a zero profit gets no
					// sign.
					if(fBuyValue > 0f) {
						item.put("tvTotalProfit", "+" + nf.format(Math.abs(fBuyValue)));
						item.put("tvProfitChange", "+" + nf.format(Math.abs(fBuyValue * 100f / fProfit)) + "%");
					} else if(fBuyValue < 0f) {
						item.put("tvTotalProfit", "-" + nf.format(Math.abs(fBuyValue)));
						item.put("tvProfitChange", "-" + nf.format(Math.abs(fBuyValue * 100f / fProfit)) + "%");
					} else {
						item.put("tvTotalProfit", nf.format(Math.abs(fBuyValue)));
						item.put("tvProfitChange", nf.format(Math.abs(fBuyValue * 100f / fProfit)) + "%");
					}
				}

				// Totals are recomputed after every row, so the header reflects the rows processed
				// so far; a total cost of zero gives NaN or infinity in float division rather than
				// an exception.
				fProfit = 100f * fAllProfit / fAllBuyValue;
				streed = nf.format(fProfit) + "%";
				// The minus sign is stripped because color conveys it, e.g. -50 on 1000 gives
				// "-5%" and then "(5%)".
				streed = streed.replace("-", "");
				streed = "(" + streed + ")";

				tvTotalCost.setText(localeFormatter.format(fAllBuyValue));
				tvTotalCurrentValue.setText(localeFormatter.format(fAllBuyValue + fAllProfit));

				// The white theme uses a darker green and an orange-red; the black theme uses pure
				// green, red and white.
				if(currentThemeId == AppConstants.THEME_WHITE) {
					if(fAllProfit > 0f) {
						nColor = Color.argb(255, 0, 128, 0);
						tvAllProfit.setTextColor(nColor);
						tvAllProfitChange.setTextColor(nColor);
						tvAllProfit.setText("+" + nf.format(fAllProfit));
						tvAllProfitChange.setText(streed);
					} else if(fAllProfit < 0f) {
						nColor = Color.argb(255, 255, 64, 0);
						tvAllProfit.setTextColor(nColor);
						tvAllProfitChange.setTextColor(nColor);
						// No "+" here because nf already prints the minus; a zero total is shown
						// as "+0".
						tvAllProfit.setText(nf.format(fAllProfit));
						tvAllProfitChange.setText(streed);
					} else {
						nColor = Color.BLACK;
						tvAllProfit.setTextColor(nColor);
						tvAllProfitChange.setTextColor(nColor);
						tvAllProfit.setText("+" + nf.format(fAllProfit));
						tvAllProfitChange.setText(streed);
					}
				} else {
					if(fAllProfit > 0f) {
						nColor = Color.GREEN;
						tvAllProfit.setTextColor(nColor);
						tvAllProfitChange.setTextColor(nColor);
						tvAllProfit.setText("+" + nf.format(fAllProfit));
						tvAllProfitChange.setText(streed);
					} else if(fAllProfit < 0f) {
						nColor = Color.RED;
						tvAllProfit.setTextColor(nColor);
						tvAllProfitChange.setTextColor(nColor);
						tvAllProfit.setText(nf.format(fAllProfit));
						tvAllProfitChange.setText(streed);
					} else {
						nColor = Color.WHITE;
						tvAllProfit.setTextColor(nColor);
						tvAllProfitChange.setTextColor(nColor);
						tvAllProfit.setText("+" + nf.format(fAllProfit));
						tvAllProfitChange.setText(streed);
					}
				}
				stockListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				refreshStockRows();
				Toast.makeText(getApplicationContext(), getLocalizedString(R.string.str_stock_data_not_ready_correct), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	private void startDeleteFlow()
	{
		showDeleteDialog();
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts;
	 * codes 3, 5 and 8 end the fetch with placeholder rows, and code 1 carries the quote bundle.
	 */
	public class MainHandler extends Handler
	{
		public MainHandler() {
			super(Looper.getMainLooper());

		}

		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 3:
			case 5:
			case 8:
				hideProgress();
				refreshStockRows();
				break;
			case 1:
				Bundle bundle = msg.getData();
				// Applied before hiding progress, so buttons stay locked until the rows are
				// filled.
				applyQuoteBundle(bundle);
				hideProgress();
				break;
			}
		}
	};

	/**
	 * Scans the bundle's "StockSize" quote rows and returns the first whose code field equals
	 * stockCode; the type is not compared.
	 */
	private int findStockIndex(Bundle bundle, String stockCode, String stockType)
	{
		String strRow;
		int nSize = bundle.getInt("StockSize");
		int nCol = AppConstants.NUMBER_COLUMN;
		for(int i = 0; i < nSize; ++i) {
			strRow = (i + "_") + AppConstants.LIST_FIELDS[AppConstants.CODE_ROW][nCol];
			if(bundle.getString(strRow).equals(stockCode))
				return i;
		}
		return 100;
	}

	/**
	 * Offers every row for deletion, all unchecked, and applies the selection on OK.
	 */
	protected void showDeleteDialog()
	{
		Map<String, String> selectedperiodItem;

		int nSize = stockListItems.size();
		if(nSize <= 0)
			return;

		boolean[] bChecked = new boolean[nSize];
		deleteStockNames = new CharSequence[nSize];

		// Cleared on each opening so choices from a cancelled dialog do not carry over.
		m_deleteStockCodesList.clear();
		for(int i = 0; i < nSize; i++) {
			selectedperiodItem = (Map<String, String>)stockListItems.get(i);
			deleteStockNames[i] = StockFormatter.buildStockCode(sStockCode[i], sStockType[i]);
		}

		DialogInterface.OnMultiChoiceClickListener dialogValueListener = new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

				String strStockCode = which + sStockCode[which];
				if(isChecked)
					m_deleteStockCodesList.add(strStockCode);
				else
					m_deleteStockCodesList.remove(strStockCode);
			}
		};

		int nThemeId = currentThemeId == AppConstants.THEME_WHITE ? R.style.white_theme : R.style.black_theme;
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this, nThemeId);
		// Not cancelable, so only OK or Cancel close it; only OK changes the store.
		builder.setTitle(getLocalizedString(R.string.str_select_deleted_stock))
			   .setMultiChoiceItems(deleteStockNames, bChecked, dialogValueListener)
			   .setCancelable(false)
			   .setPositiveButton(getLocalizedString(R.string.str_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						applyDeletions();
						dialog.dismiss();
					}
			   })
			   .setNegativeButton(getLocalizedString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   dialog.dismiss();
				   }
			   });
		android.app.AlertDialog dlg = builder.create();
		dlg.show();
	}

	@Override
	public void onBackPressed()
	{
		// Reports RESULT_OK to the caller on every back press.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// While a quote fetch is running every button press is dropped.
		if(mfGetQuoteReading) return;

		if(v.getId() == R.id.btnGetStockPortfoliosInfo)
			refreshPortfolio();
		else if(v.getId() == R.id.btnAddStockPortfolios) {
			// Uses the store's count so the limit holds even before quotes load.
			if(portfolioStore.getCount() >= AppConstants.MAX_STOCKS) {
				Toast.makeText(this, getString(R.string.str_the_max_item) + " " + AppConstants.MAX_STOCKS, Toast.LENGTH_SHORT).show();
				return;
			}

			launchSearch();
		}
		else if(v.getId() == R.id.btnDeleteStockPortfolios)
			startDeleteFlow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsStorage = new AppPreferences(this);
		// The theme is read before setContentView because it picks the layout.
		currentThemeId = settingsStorage.getThemeMode();
		int layoutId = currentThemeId == AppConstants.THEME_WHITE ? R.layout.activity_stock_portfolios : R.layout.activity_stock_portfolios_black;
		setContentView(layoutId);
		String[] str = null;
		storedLocale = settingsStorage.getLocaleTag();

		tvAllProfit = ((TextView)findViewById(R.id.tvAllProfit));
		tvAllProfitChange = ((TextView)findViewById(R.id.tvAllProfitChange));
		tvTotalCost = ((TextView)findViewById(R.id.tvTotalCost));
		tvTotalCurrentValue = ((TextView)findViewById(R.id.tvTotalCurrentValue));
		str = storedLocale.split("-");
		// Must be built before normalizeStoredData and setupAdapter, which format with it.
		localeFormatter = NumberFormat.getNumberInstance(new Locale(str[0], str[1]));
		localeFormatter.setMaximumFractionDigits(2);

		lvStocks = ((ListView)findViewById(R.id.stockPortfoliosList));
		mainHandler = new MainHandler();

		portfolioStore = new PortfolioStore(this);

		// Needs portfolioStore, storedLocale and localeFormatter set, and must precede
		// setupAdapter so the adapter reads converted data.
		normalizeStoredData();

		setupAdapter();

		btnGetStockInfo = ((Button)findViewById(R.id.btnGetStockPortfoliosInfo));
		btnGetStockInfo.setOnClickListener(this);

		btnAdd = ((Button)findViewById(R.id.btnAddStockPortfolios));
		btnAdd.setOnClickListener(this);

		btnDelete = ((Button)findViewById(R.id.btnDeleteStockPortfolios));
		btnDelete.setOnClickListener(this);

		setupListClickListener();

		updateCountLabel();

		// Runs after the adapter and listeners exist because it clears, fills and notifies the
		// list.
		refreshPortfolio();

		if(adviewable) {
			adController = new AdController(this);
			adController.loadAd();
		}
	}

	@Override
	public void onDestroy() {
		if(adviewable && adController != null)
			adController.destroy();
		super.onDestroy();

		// Rewrites the store from the arrays after super.onDestroy; current prices are saved
		// empty.
		saveStocks();

		stockListItems.clear();
		portfolioStore = null;

		hideProgress();
	}

	@Override
	public void onPause() {
		if(adviewable && adController != null) {
			adController.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adviewable && adController != null)
			adController.resume();
	}

	@Override
	public void onSave(String strNumber, String strData) {
		// The first argument is used as the quantity and the second as the buy price text, both
		// written to the store unchanged.
		updateEditedStock(strNumber, strData);
		if(editPortfolioDialogWnd != null && editPortfolioDialogWnd.isDialogShowing())
			editPortfolioDialogWnd.dismissDialog();
		editPortfolioDialogWnd = null;
	}

	/**
	 * Clears the busy flag even when no dialog was ever shown.
	 */
	private void hideProgress() {
		if(pd_Wnd != null)
			pd_Wnd.dismissDialog();
		mfGetQuoteReading = false;
	}

	public String getLocalizedString(int nId)
	{
		String str = getString(nId);
		return str;
	}
}
