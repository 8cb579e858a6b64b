/*
 * Shows a list of stock indices, fetches their quotes and saves the list with its last values.
 * onCreate builds the rows from the stored entries; the built-in default string uses the same
 * "exchange;symbol;name;price;change" records, separated by "@@". fetchQuotes reloads the list,
 * marks rows as loading and builds a comma-separated symbol query for a QuoteFetcher that is given
 * messageHandler. The handler passes results to applyQuoteResults, which matches rows by symbol,
 * saves the list and re-enables refresh. stockTable, exchangeNames and stockItems share row
 * indexes, so all three must stay in the same order.
 */
package com.lorrilix.yourstock.internationalindices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import ads.AdController;
import app.indices.IndexListAdapter;
import dialog.ProgressDialog;
import common.AppConstants;
import common.AppPreferences;
import app.quote.QuoteFetcher;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockIndicesMainActivity extends AppCompatActivity implements View.OnClickListener {
 /**
  * Supplies the stored entry string and theme mode, and receives the list on save; onDestroy sets
  * it to null after its final save.
  */
 private AppPreferences stockStore;
 private Button refreshButton;
 private ListView stockList;
 /**
  * Row maps keyed by the adapter's "tv…" names plus "uiChange", which this class sets to "0" when
  * idle, "1" while loading and "2" after a response has been applied.
  */
 private List stockItems;
 private MessageHandler messageHandler;
 private ProgressDialog progressDialog;
 private IndexListAdapter stockAdapter;
 /**
  * Per row, [0] is the symbol and [1] the company name. It is sized to STOCK_COUNT, so entries
  * beyond that count are never loaded or queried.
  */
 private String[][] stockTable = new String[AppConstants.STOCK_COUNT][2];
 /**
  * Exchange code of each row, taken from the first field of its stored entry.
  */
 private String[] exchangeNames = new String[AppConstants.STOCK_COUNT];
 /**
  * True from showProgress until hideProgress; onClick ignores refresh clicks while it is set.
  */
 private boolean loading = false;
 private boolean adsEnabled = AppConstants.ADS_ENABLED;
 private int theme;
 private AdController adManager;

 /**
  * Bound to the main looper, so handleMessage always runs on the UI thread and can touch views and
  * the adapter. Message 1 carries results, while 3, 5 and 8 only end the loading state.
  */
 public class MessageHandler extends Handler {
  public MessageHandler() {
   super(Looper.getMainLooper());
  }

  @Override
  public void handleMessage(Message msg) {
   switch (msg.what) {
    case 1:
     {
      Bundle data = msg.getData();
      // A what-1 message is applied only when its QueryType is the quotes query that requestQuotes
      // starts.
      if (data.getInt("QueryType") == AppConstants.QUERY_TYPE_QUOTES) {
       applyQuoteResults(data);
      }
     }
     break;
    case 3:
    case 5:
     // Row values stay as they were; only the progress dialog, the button and the row states are
     // reset.
     hideProgress();
     resetRowStates();
     break;
    case 8:
     resetRowStates();
     hideProgress();
     break;
   }
  }
 }

 /**
  * Builds the page address by appending the symbol to the base URL. It then opens the address in
  * WebViewActivity or in an external browser, depending on USE_WEB_VIEW.
  */
 private void openQuotePage(String exchangeName, String symbol) {
  String url = AppConstants.YAHOO_FINANCE_URL + symbol;
  if (AppConstants.USE_WEB_VIEW) {
   Intent intent = new Intent();
   Bundle bundle = new Bundle();
   bundle.putString("url", url);
   bundle.putString("company", "Yahoo");
   bundle.putBoolean("enableAdmob", false);
   bundle.putBoolean("isJavaScript", true);
   bundle.putBoolean("buttonLayoutVisibility", false);
   intent.putExtras(bundle);
   intent.setClass(StockIndicesMainActivity.this, WebViewActivity.class);
   startActivity(intent);
  } else {
   try {
    Intent intent = new Intent();
    // The selector asks for a browsable http view with no host. Resolution is therefore limited to
    // apps that handle plain web links, and the real URL is then delivered to the chosen app.
    intent.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(
      Uri.fromParts("http", "", null));
    Intent newintent =
      new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
        .setData(Uri.parse(url));
    newintent.setSelector(intent);
    // Any failure to start an activity, such as no matching browser, is swallowed, so the tap does
    // nothing.
    startActivity(newintent);
   } catch (Exception ex) {
   }
  }
 }

 /**
  * Clears the loading state of up to min(STOCK_COUNT, list size) rows and re-enables refresh. The
  * adapter null check covers calls that come before initStockList has created it.
  */
 private void resetRowStates() {
  enableRefresh();
  for (int i = 0; i < AppConstants.STOCK_COUNT; i++) {
   if (i >= stockItems.size()) {
    break;
   }
   Map tmp = (Map) stockItems.get(i);
   tmp.put("uiChange", "0");
  }
  if (stockAdapter != null) {
   stockAdapter.notifyDataSetChanged();
  }
 }

 /**
  * Sends one quote request for all stored entries. When the store reports no entries, it only
  * resets the UI and sends nothing.
  */
 private void fetchQuotes() {
  int stockSize = 0;
  String defaultValue = "DJI;^DJI;Dow Jones Industrial Average;-;-" + "@@"
   + "NIM;^IXIC;NASDAQ Composite;-;-" + "@@"
   + "SNP;^GSPC;S&P 500;-;-" + "@@"
   + "NIM;^SOX;PHLX Semiconductor;-;-" + "@@"
   + "WCB;^RUT;Russell 2000;-;-" + "@@"
   + "FGI;^FTSE;FTSE 100;-;-" + "@@"
   + "GER;^GDAXI;Germany DAX;-;-" + "@@"
   + "PAR;^FCHI;France CAC 40;-;-" + "@@"
   + "TAI;^TWII;TSEC weighted index;-;-" + "@@"
   + "OSA;^N225;Japan Nikkei 225;-;-" + "@@"
   + "SHH;000001.SS;SSE Composite Index;-;-" + "@@"
   + "SHZ;399001.SZ;Shenzhen Component;-;-" + "@@"
   + "SHZ;399107.SZ;SZSE A SHARE INDEX;-;-" + "@@"
   + "HKG;^HSI;Hang Seng Index;-;-" + "@@"
   + "NSI;^NSEI;NIFTY 50;-;-" + "@@"
   + "KSC;^KS11;South Korea Composite Index;-;-" + "@@"
   + "SES;^STI;Singapore STI Index;-;-" + "@@"
   + "KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-" + "@@"
   + "JKT;^JKII;Jakarta Islamic Index;-;-" + "@@"
   + "TOR;^GSPTSE;S&P/TSX Composite index;-;-" + "@@"
   + "SAO;^BVSP;IBOVESPA;-;-" + "@@"
   + "BUE;^MERV;MERVAL;-;-" + "@@"
   + "MEX;^MXX;IPC MEXICO;-;-" + "@@"
   + "ASX;^AORD;ALL ORDINARIES;-;-" + "@@"
   + "NZE;^NZ50;S&P/NZX 50 INDEX GROSS;-;-" + "@@";
  String stockNumber = "";
  String entryname = "";
  String query = "";
  stockSize = stockStore.countEntries(defaultValue);
  if (stockSize <= 0) {
   resetRowStates();
   return;
  }
  // The list is reloaded from storage first, so stockTable and exchangeNames match the rows the
  // response will be mapped onto.
  loadStockList();
  markRowsLoading();

  for (int i = 0; i < stockSize && i < AppConstants.STOCK_COUNT; i++) {
   stockNumber = stockTable[i][0];
   entryname = exchangeNames[i];
   // Strips a "/WS" or "~" suffix before sending, for example "ABC/WS" becomes "ABC" and "XYZ~1"
   // becomes "XYZ". A marker at position 0 is kept because tail must be greater than 0.
   int tail = stockNumber.indexOf("/WS");
   if (tail > 0) {
    stockNumber = stockNumber.substring(0, tail);
   }
   tail = stockNumber.indexOf("~");
   if (tail > 0) {
    stockNumber = stockNumber.substring(0, tail);
   }
   // The request contains either the bare symbol or "<entry name>:<symbol>", depending on
   // SIMPLE_CODES.
   if (AppConstants.SIMPLE_CODES) {
    query = query + stockNumber;
   } else {
    query = query + entryname + ":" + stockNumber;
   }
   // The comma is added only between entries, so the query never starts with a separator.
   if (i < stockSize - 1) {
    query += ",";
   }
  }
  requestQuotes(query);
 }

 private void disableRefresh() {
  // The button is disabled and also switched to the pressed image, so the user can see it is
  // unavailable during a load.
  refreshButton.setEnabled(false);
  refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
 }

 private void hideProgress() {
  if (progressDialog != null) {
   progressDialog.dismissDialog();
  }
  loading = false;
 }

 private void enableRefresh() {
  refreshButton.setEnabled(true);
  refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
 }

 // Returns the row of the symbol in the response, or 100 when it is missing
 private int findStockRow(Bundle data, String symbol, String entryName) {
  int count = data.getInt("StockSize");
  String stockNumber =
   "";
  int index =
   AppConstants.NUMBER_COLUMN;
  int len = symbol.indexOf("/WS");
  if (len > 0) {
   symbol = symbol.substring(0, len);
  }
  len = symbol.indexOf("~");
  if (len > 0) {
   symbol = symbol.substring(0, len);
  }
  for (int i = 0; i < count; i++) {
   stockNumber = i + "_";
   if (data.getString(stockNumber + AppConstants.LIST_FIELDS[AppConstants.CODE_ROW][index])
    .equals(symbol)) {
    return i;
   }
  }
  return 100;
 }

 /**
  * Rebuilds stockTable and exchangeNames from the store and updates rows in place. Existing maps
  * are reused and keep their tvTime and tvChangePercent. Entries beyond the current list length
  * get new maps with uiChange "1". The counter j counts the rows written.
  */
 private void loadStockList() {
  // 설정을 불러온다.
  String default_value =
   "DJI;^DJI;Dow Jones Industrial Average;-;-" + "@@"
    + "NIM;^IXIC;NASDAQ Composite;-;-" + "@@"
    + "SNP;^GSPC;S&P 500;-;-" + "@@"
    + "NIM;^SOX;PHLX Semiconductor;-;-" + "@@"
    + "WCB;^RUT;Russell 2000;-;-" + "@@"
    + "FGI;^FTSE;FTSE 100;-;-" + "@@"
    + "GER;^GDAXI;Germany DAX;-;-" + "@@"
    + "PAR;^FCHI;France CAC 40;-;-" + "@@"
    + "TAI;^TWII;TSEC weighted index;-;-" + "@@"
    + "OSA;^N225;Japan Nikkei 225;-;-" + "@@"
    + "SHH;000001.SS;SSE Composite Index;-;-" + "@@"
    + "SHZ;399001.SZ;Shenzhen Component;-;-" + "@@"
    + "SHZ;399107.SZ;SZSE A SHARE INDEX;-;-" + "@@"
    + "HKG;^HSI;Hang Seng Index;-;-" + "@@"
    + "NSI;^NSEI;NIFTY 50;-;-" + "@@"
    + "KSC;^KS11;South Korea Composite Index;-;-" + "@@"
    + "SES;^STI;Singapore STI Index;-;-" + "@@"
    + "KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-" + "@@"
    + "JKT;^JKII;Jakarta Islamic Index;-;-" + "@@"
    + "TOR;^GSPTSE;S&P/TSX Composite index;-;-" + "@@"
    + "SAO;^BVSP;IBOVESPA;-;-" + "@@"
    + "BUE;^MERV;MERVAL;-;-" + "@@"
    + "MEX;^MXX;IPC MEXICO;-;-" + "@@"
    + "ASX;^AORD;ALL ORDINARIES;-;-" + "@@"
    + "NZE;^NZ50;S&P/NZX 50 INDEX GROSS;-;-" + "@@";

  int stockSize = stockStore.countEntries(default_value);
  String stockNumber =
   "";
  String entryname = "";
  String companyName = "";
  String strikePrice = "";
  String change = "";
  String[] entries;
  String[] fields;
  int j = 0;

  for (int i = 0; i < AppConstants.STOCK_COUNT; i++) {
   stockTable[i][0] = "";
   stockTable[i][1] = "";
   exchangeNames[i] = "";
  }
  if (stockSize > 0) {
   // The trailing "@@" leaves no empty last element, because String.split drops trailing empty
   // strings. Each entry is then expected to have five ";"-separated fields.
   entries = stockStore.splitEntries(default_value).split("@@");
   int total= entries.length;
   for (int i = 0; i < total && j < AppConstants.STOCK_COUNT; i++) {
    fields = entries[i].split(";");
    entryname = fields[0];
    stockNumber = fields[1];
    companyName = fields[2];
    strikePrice = fields[3];
    change = fields[4];

    stockTable[j][0] = stockNumber;
    stockTable[j][1] = companyName;
    exchangeNames[j] = entryname;
    // An empty price or change is stored as "-", so rows never show a blank value.
    if (strikePrice.equals("")) {
     strikePrice = "-";
    }
    if (change.equals("")) {
     change = "-";
    }
    if (j >= stockItems.size()) {
     Map data = new HashMap();
     data.put("tvStockNumber", stockNumber);
     data.put("tvStockName", companyName);
     if (AppConstants.SHOW_EMPTY_TIME) {
      data.put("tvTime", "");
     } else {
      data.put("tvTime", "-");
     }
     data.put("tvStrikePrice", strikePrice);
     data.put("tvChange", change);
     data.put("uiChange", "1");
     stockItems.add(data);
    } else {
     Map data = (Map) stockItems.get(j);
     data.put("tvStockNumber", stockNumber);
     data.put("tvStockName", companyName);
     data.put("tvStrikePrice", strikePrice);
     data.put("tvChange", change);
    }
    j++;
   }
  }
  // Drop rows left over beyond the loaded entries
  while (j < stockItems.size() && (Map) stockItems.get(j) != null) {
   stockItems.remove(j);
  }
  stockAdapter.notifyDataSetChanged();
 }

 /**
  * Counterpart of resetRowStates: it disables refresh and sets "uiChange" to "1" on every existing
  * row, up to STOCK_COUNT.
  */
 private void markRowsLoading() {
  disableRefresh();
  for (int i = 0; i < AppConstants.STOCK_COUNT; i++) {
   if (i >= stockItems.size()) {
    break;
   }
   Map tmp = (Map) stockItems.get(i);
   tmp.put("uiChange", "1");
  }
  if (stockAdapter != null) {
   stockAdapter.notifyDataSetChanged();
  }
 }

 /**
  * Rows with an empty symbol are skipped. Row i is written with exchangeNames[i], so the list and
  * the array must stay in the same order.
  */
 private void saveStockList() {
  // Writes the same record format that loadStockList parses, for example "DJI;^DJI;Dow Jones
  // Industrial Average;-;-@@". Nothing is saved when the store is null or the list is empty, so an
  // empty list never overwrites the stored entries.
  String config = "";
  List list = stockItems;
  if (list == null) {
   return;
  }
  int total = list.size();
  if (stockStore != null && total > 0) {
   for (int i = 0; i < total; i++) {
    Map data = (Map) stockItems.get(i);
    String stockNumber = (String) data.get("tvStockNumber");
    String companyName = (String) data.get("tvStockName");
    String strikePrice = (String) data.get("tvStrikePrice");
    String change = (String) data.get("tvChange");
    String entryname = exchangeNames[i];
    if (!stockNumber.equals("")) {
     if (strikePrice.equals("")) {
      strikePrice = "-";
     }
     if (change.equals("")) {
      change = "-";
     }
     config = config + entryname + ";" + stockNumber + ";" + companyName + ";" + strikePrice + ";"
      + change + "@@";
    }
   }
   stockStore.saveEntries(config);
  }
 }

 /**
  * For each row, it finds the matching response row by symbol and rewrites the symbol and name
  * from stockTable. It then copies time, price, percent and change, using "-" (or an empty time
  * when SHOW_EMPTY_TIME is set) in place of empty values. Rows without a match get dashes. Any
  * exception stops the remaining rows, but the refresh, save and reset steps after the try block
  * still run.
  */
 private void applyQuoteResults(Bundle data) {
  try {
   int info = AppConstants.LIST_FIELDS.length;
   int index =
    AppConstants.NUMBER_COLUMN;
   int size=1;
   {
    NumberFormat format = NumberFormat.getInstance();
    format.setMinimumFractionDigits(2);
    size = data.getInt("StockSize");
    // The loop runs over the rows of the list. The response's StockSize only limits the scan
    // inside findStockRow.
    size = stockItems.size();
    String key = "";
    String stockNumber = "";
    for (int i = 0; i < size; i++) {
     int index1 = findStockRow(data, stockTable[i][0],
      exchangeNames[i]);
     Map mapRow;

     mapRow = (Map) stockItems.get(i);
     mapRow.put("tvStockNumber", stockTable[i][0]);
     mapRow.put("tvStockName", stockTable[i][1]);

     // 100 is the "not found" value returned by findStockRow.
     if (index1 == 100) {
      if (AppConstants.SHOW_EMPTY_TIME) {
       mapRow.put("tvTime", "");
      } else {
       mapRow.put("tvTime", "-");
      }
      mapRow.put("uiChange", "2");
      mapRow.put("tvChangePercent", "-");
      mapRow.put("tvStrikePrice", "-");
      mapRow.put("tvChange", "-");
      continue;
     }
     // For example, a match at response row 4 reads fields under keys starting with "4_".
     key = index1 + "_";
     mapRow = (Map) stockItems.get(i);
     mapRow.put("uiChange", "2");
     stockNumber = AppConstants.LIST_FIELDS[AppConstants.TIME_ROW][index];
     if (data.getString(key + stockNumber).equals("")) {
      if (AppConstants.SHOW_EMPTY_TIME) {
       mapRow.put("tvTime", "");
      } else {
       mapRow.put("tvTime", "-");
      }
     } else {
      mapRow.put("tvTime", data.getString(key + stockNumber));
     }
     stockNumber = AppConstants.LIST_FIELDS[AppConstants.STRIKE_ROW][index];
     if (data.getString(key + stockNumber).equals("")) {
      mapRow.put("tvStrikePrice", "-");
     } else {
      mapRow.put("tvStrikePrice", data.getString(key + stockNumber));
     }
     stockNumber = AppConstants.LIST_FIELDS[AppConstants.ROW_EXTRA][index];
     data.getString(key + stockNumber);
     stockNumber = AppConstants.LIST_FIELDS[AppConstants.PERCENT_ROW][index];
     if (data.getString(key + stockNumber).equals("")) {
      mapRow.put("tvChangePercent", "-");
     } else {
      mapRow.put("tvChangePercent", data.getString(key + stockNumber));
     }
     stockNumber = AppConstants.LIST_FIELDS[AppConstants.CHANGE_ROW][index];
     if (!data.getString(key + stockNumber).equals("")) {
      mapRow.put("tvChange", data.getString(key + stockNumber));
     } else {
      mapRow.put("tvChange", "-");
     }
    }
   }
  } catch (Exception ex) {
  }
  stockAdapter.notifyDataSetChanged();
  // Saving after the update means the stored entries keep the latest price and change, and a
  // restart shows them until the next response arrives.
  saveStockList();
  resetRowStates();
  hideProgress();
 }

 /**
  * An empty symbol list sends nothing and shows no progress. Otherwise both request strings are a
  * constant followed by the same symbol list.
  */
 private void requestQuotes(String symbolList) {
  if (symbolList.length() > 0) {
   // 요청
   String str_senddata =
    AppConstants.QUOTE_URL_PREFIX + symbolList;
   String str_headerdata =
    AppConstants.QUOTE_URL_SUFFIX + symbolList;
   String title = this.getStringById(R.string.str_us_stock_info);
   String message = this.getStringById(R.string.str_read_stock_quote);
   // showProgress runs before the fetcher starts, so loading is already true when any response
   // reaches the handler.
   showProgress(title, message);
   new QuoteFetcher(messageHandler, str_senddata, AppConstants.QUOTES_MODE,
    AppConstants.QUERY_TYPE_QUOTES, str_headerdata).start();
  }
 }

 /**
  * Creates a new row list from the store, like loadStockList, but every row is new, with uiChange
  * "0" and tvChangePercent "-". It then builds the adapter that maps the six keys, in order, to
  * the six view ids. This must run before fetchQuotes, because loadStockList calls stockAdapter
  * without a null check.
  */
 private void initStockList() {
  String default_value =
   "DJI;^DJI;Dow Jones Industrial Average;-;-" + "@@"
    + "NIM;^IXIC;NASDAQ Composite;-;-" + "@@"
    + "SNP;^GSPC;S&P 500;-;-" + "@@"
    + "NIM;^SOX;PHLX Semiconductor;-;-" + "@@"
    + "WCB;^RUT;Russell 2000;-;-" + "@@"
    + "FGI;^FTSE;FTSE 100;-;-" + "@@"
    + "GER;^GDAXI;Germany DAX;-;-" + "@@"
    + "PAR;^FCHI;France CAC 40;-;-" + "@@"
    + "TAI;^TWII;TSEC weighted index;-;-" + "@@"
    + "OSA;^N225;Japan Nikkei 225;-;-" + "@@"
    + "SHH;000001.SS;SSE Composite Index;-;-" + "@@"
    + "SHZ;399001.SZ;Shenzhen Component;-;-" + "@@"
    + "SHZ;399107.SZ;SZSE A SHARE INDEX;-;-" + "@@"
    + "HKG;^HSI;Hang Seng Index;-;-" + "@@"
    + "NSI;^NSEI;NIFTY 50;-;-" + "@@"
    + "KSC;^KS11;South Korea Composite Index;-;-" + "@@"
    + "SES;^STI;Singapore STI Index;-;-" + "@@"
    + "KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-" + "@@"
    + "JKT;^JKII;Jakarta Islamic Index;-;-" + "@@"
    + "TOR;^GSPTSE;S&P/TSX Composite index;-;-" + "@@"
    + "SAO;^BVSP;IBOVESPA;-;-" + "@@"
    + "BUE;^MERV;MERVAL;-;-" + "@@"
    + "MEX;^MXX;IPC MEXICO;-;-" + "@@"
    + "ASX;^AORD;ALL ORDINARIES;-;-" + "@@"
    + "NZE;^NZ50;S&P/NZX 50 INDEX GROSS;-;-" + "@@";
  String stockNumber = "";
  String entryname = "";
  String companyName = "";
  String strikePrice = "";
  String change = "";
  String[] entries;
  String[] fields;


  int stockCount = stockStore.countEntries(default_value);
  stockItems = new ArrayList();
  for (int i = 0; i < AppConstants.STOCK_COUNT; i++) {
   stockTable[i][0] = "";
   stockTable[i][1] = "";
   exchangeNames[i] = "";
  }
  if (stockCount > 0) {
   entries = stockStore.splitEntries(default_value).split("@@");
   int total = entries.length;
   for (int i = 0; i < total && i < AppConstants.STOCK_COUNT; i++) {
    fields = entries[i].split(";");
    entryname = fields[0];
    stockNumber = fields[1];
    companyName = fields[2];
    strikePrice = fields[3];
    change = fields[4];
    if (strikePrice.equals("")) {
     strikePrice = "-";
    }
    if (change.equals("")) {
     change = "-";
    }
    stockTable[i][0] = stockNumber;
    stockTable[i][1] = companyName;
    exchangeNames[i] = entryname;
    Map data = new HashMap();
    data.put("tvStockNumber", stockNumber);
    data.put("tvStockName", companyName);
    if (AppConstants.SHOW_EMPTY_TIME) {
     data.put("tvTime", "");
    } else {
     data.put("tvTime", "-");
    }
    data.put("tvStrikePrice", strikePrice);
    data.put("tvChange", change);
    data.put("uiChange", "0");
    data.put("tvChangePercent", "-");
    stockItems.add(data);
   }
  }
  stockAdapter = new IndexListAdapter(
   this, stockItems, R.layout.stock_list_item_stock_indices_activity,
   new String[]{
    "tvStockNumber", "tvStockName", "tvTime", "tvStrikePrice", "tvChange", "tvChangePercent"
   },
   new int[]{
    R.id.tvStockNumber, R.id.tvStockName,
    R.id.tvTime, R.id.tvStrikePrice, R.id.tvChange,
    R.id.tvChangePercent
   }, theme);
  stockList.setAdapter(stockAdapter);
 }

 private void setItemClickListener() {
  stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The clicked position indexes the arrays directly, which relies on rows and arrays sharing
    // the same indexes.
    String exchangeName = exchangeNames[position];
    String symbol = stockTable[position][AppConstants.NUMBER_COLUMN];
    openQuotePage(exchangeName, symbol);
   }
  });
 }

 /**
  * Dismisses a dialog that is still showing before creating a new one, so at most one progress
  * dialog is visible.
  */
 private void showProgress(String title, String message) {
  loading = true;
  if (progressDialog != null && progressDialog.isDialogShowing()) {
   progressDialog.dismissDialog();
  }
  progressDialog = new ProgressDialog(this);
  progressDialog.showDialog();
 }

 @Override
 public void onBackPressed() {
  // RESULT_OK is set before finishing, so the activity that started this one receives it.
  setResult(Activity.RESULT_OK);
  super.onBackPressed();
 }

 @Override
 public void onClick(View v) {
  // Clicks are ignored while a request is in progress, so two requests never run at once.
  if (loading) {
   return;
  }
  if (v.getId() == R.id.btnGetStockInfo) {
   markRowsLoading();
   fetchQuotes();
  }
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // The order matters here. stockList must be found before applyTheme and initStockList use it,
  // and initStockList must create the adapter before fetchQuotes reloads the rows.
  setContentView(R.layout.activity_main_stock_indices);
  messageHandler = new MessageHandler();
  refreshButton = (Button) findViewById(R.id.btnGetStockInfo);
  refreshButton.setOnClickListener(this);
  stockStore = new AppPreferences(this);
  theme = stockStore.getThemeMode();
  stockStore.initialize();
  stockList = (ListView) findViewById(R.id.stockList);
  applyTheme(theme);
  initStockList();
  setItemClickListener();
  fetchQuotes();
  if (adsEnabled) {
   adManager = new AdController(this);
   adManager.loadAd();
  }
 }

 @Override
 public void onDestroy() {
  // The list is saved before it is cleared, and stockStore is set to null only after the save, so
  // saveStockList can still write.
  if (adsEnabled && adManager != null) {
   adManager.destroy();
  }
  super.onDestroy();
  hideProgress();
  saveStockList();
  stockItems.clear();
  stockStore = null;
 }

 @Override
 public void onPause() {
  if (adsEnabled && adManager != null) {
   adManager.pause();
  }
  super.onPause();
 }

 @Override
 public void onResume() {
  super.onResume();
  if (adsEnabled && adManager != null) {
   adManager.resume();
  }
 }

 public String getStringById(int id) {
  return this.getString(id);
 }

 /**
  * THEME_WHITE gets the light palette; any other level falls through to the dark palette. Both set
  * the same divider height.
  */
 public void applyTheme(int level) {
  LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
  LinearLayout llHeadTitle = (LinearLayout) findViewById(R.id.llHeadTitle);
  LinearLayout llButton = (LinearLayout) findViewById(R.id.llButton);
  TextView tvTitle = (TextView) findViewById(R.id.tvT00Title);
  int dividerHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_height);
  if (level == AppConstants.THEME_WHITE) {
   llMain.setBackgroundColor(Color.WHITE);
   llHeadTitle.setBackgroundColor(0xFF1E90FF);
   llButton.setBackgroundResource(R.color.button_bar_background);
   tvTitle.setTextColor(Color.WHITE);
   stockList.setDivider(new ColorDrawable(Color.parseColor("#FFCC00")));
   stockList.setDividerHeight(dividerHeight);
   stockList.setSelector(R.drawable.listview_highlight_white_theme);
  } else {
   llMain.setBackgroundResource(R.color.bg_black);
   llHeadTitle.setBackgroundResource(R.color.black_theme_title_background);
   tvTitle.setTextColor(Color.WHITE);
   llButton.setBackgroundResource(R.color.black_theme_bar_background);
   stockList.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
   stockList.setDividerHeight(dividerHeight);
   stockList.setSelector(R.drawable.listview_highlight_balck_theme);
  }
 }
}
