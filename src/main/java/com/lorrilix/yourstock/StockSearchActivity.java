/*
 * Lets the user search for stock symbols by keyword and add one result to a stored group list. The
 * search button builds a request URL and starts a StockSearchTask, which reports back through
 * SearchHandler. Message code 1 carries a Bundle that loadResults unpacks into four parallel lists
 * plus resultMaps, which backs the list adapter; codes 5 and 8 clear that data and show an error
 * toast. Tapping a row reads the same index from the parallel lists, so they must stay aligned
 * with resultMaps. isSearching blocks new searches between showProgress and dismissProgress.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournstock.R;

import dialog.ProgressDialog;

import adapter.StockListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.AppConstants;
import common.AppPreferences;
import common.StockFormatter;

import app.quote.StockSearchTask;

public class StockSearchActivity extends AppCompatActivity implements View.OnClickListener
{
	private Button           searchButton;
	private EditText         searchInput;
	private ListView         stockListView;
	/**
	 * stockNumbers, stockNames, stockTypes and exchangeDisplays are parallel lists: index i in
	 * each describes row i of the list view, and addStockToList reads them by row position.
	 */
	private ArrayList        stockNumbers;
	private ArrayList        stockNames;
	private ArrayList        stockTypes;
	private ArrayList        exchangeDisplays;
	/**
	 * The adapter keeps this same list object, so after setupAdapter it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List             resultMaps;
	private StockListAdapter adapter;
	private SearchHandler    searchHandler;
	private ProgressDialog    progressDialog;
	private AppPreferences         listStore;
	/**
	 * Group id string taken from the "page" extra; it keys the stored stock list and, parsed as a
	 * 1-based number, picks the title.
	 */
	private String           pageId;
	private boolean          isSearching = false;
	private int              themeMode;

	/**
	 * Built on the main looper, so handleMessage runs on the UI thread and may touch views
	 * whichever thread sends the message.
	 */
	public class SearchHandler extends Handler{

		public SearchHandler()
		{
			super(Looper.getMainLooper());
		}

		@Override
	    public void handleMessage(Message msg) 
	    {
			// 1 = search results, 5 and 8 = errors
			switch(msg.what)
			{
				// Any code other than 1, 5 or 8 falls through the switch with no effect.
				case 5:
				case 8:
					onSearchError(msg.what);
					break;

				case 1:
					loadResults(msg.getData());
					break;
			}
		}
	 }
	 
	 /**
	  * Clears the parallel lists, so it must run after onCreate has created them.
	  */
	 private void setupAdapter()
	 {
		 resultMaps = new ArrayList();
		 stockNumbers.clear();
		 stockNames.clear();
		 stockTypes.clear();
		 exchangeDisplays.clear();
		 
		 // The key array and the view-id array pair up by index, so "stock_number" fills
		 // R.id.stock_number and so on; loadResults writes these same keys.
		 adapter = new StockListAdapter(this, 
        		 						resultMaps, 
        		 						R.layout.stock_list_item_main_activity,
		                                 new String[] { "stock_number", "stock_name", "stock_type", "stock_exch_disp" }, 
                 						 new int[] { R.id.stock_number, R.id.stock_name, R.id.stock_type, R.id.stock_exch_disp }, 
                 						 themeMode);
		 
		 stockListView.setAdapter(adapter);
	 }
	 
	 private void setupListClick()
	 {
		 stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {
			 @Override
			 public void onItemClick(AdapterView parent, View v, int position, long id) 
			 {
				addStockToList(position);
			 }
		 });
	 }
	 
	 public void addStockToList(int position)
	 {
		 int size = stockNumbers.size();
		 
		 // An out-of-range position returns with no change, for example a tap that arrives after
		 // an error has emptied the lists.
		 if (position < 0 || position >= size)
			 return;
		
		 String symbol   = (String)stockNumbers.get(position);
		 String type     = (String)stockTypes.get(position);
		 String stockInfo = StockFormatter.formatSymbol(symbol, type);
		 
		 // Duplicates are checked per group: if the symbol is already in pageId's list, only a
		 // toast is shown and the screen stays open.
		 boolean isFound = listStore.containsStock(symbol, pageId);
		
		 if (isFound)
		 {  
			 Toast.makeText(this, 
					 		stockInfo + " " + getStringRes(R.string.str_has_existed_in_list), 
					 	    Toast.LENGTH_SHORT).show();
		 }
		 else
		 {
			 saveStockEntry(position);

			 Toast.makeText(this, 
					 		stockInfo + " " + getStringRes(R.string.str_has_added_success), 
					 	    Toast.LENGTH_SHORT).show();
			 
			 finishWithResult();
		 }
	 }
	 
	 private void saveStockEntry(int position)
	 {
		 // Get our current combined string.
		 String oldPrefs = listStore.getGroupStocks(pageId);
		 
		 String symbol   = (String)stockNumbers.get(position);		 
		 String name     = (String)stockNames.get(position);
		 
		 // New entry is prepended to the stored list, entries separated by "@@"
		 String inputString = (String)stockTypes.get(position) + ";" + symbol + ";" + name + ";-;-@@" + oldPrefs;
		 
		 // Finally, store it.
		 listStore.setGroupStocks(pageId, inputString);
	 }
	 
	 /**
	  * Any dialog still showing is dismissed before a new one is made, so progressDialog only ever
	  * refers to the newest dialog.
	  */
	 private void showProgress(String msg)
	 {
		 isSearching = true;
		 
		 //set progress dialog
		 if (progressDialog != null && progressDialog.isDialogShowing())
		 {
			 progressDialog.dismissDialog();
		 }
		 
		 progressDialog = new ProgressDialog(this);
		 progressDialog.showDialog();
	 }
	 
	 /**
	  * Also handles the case where no dialog was ever created, as in onDestroy before any search.
	  */
	 private void dismissProgress()
	 {
		 if (progressDialog != null)
		 {
			 progressDialog.dismissDialog();
		 }
		 
		 isSearching = false;
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		listStore = new AppPreferences(this);
		themeMode = listStore.getThemeMode();
		
		// Both layouts must define every view id looked up below.
		if (themeMode == AppConstants.THEME_WHITE)
		{
			setContentView(R.layout.activity_search_stock);
		}
		else
		{
			setContentView(R.layout.activity_search_stock_black);
		}
	
		// Get the current page id
		Intent intent  = getIntent();
		Bundle bundle  = intent.getExtras();
		pageId = bundle.getString("page");
		
		listStore = new AppPreferences(this);
		
		TextView titleView = (TextView)findViewById(R.id.tvTitle);
		// The "page" extra is 1-based while getGroupName takes a 0-based index, so page "3" reads
		// group 2.
		int nPageId = Integer.parseInt(pageId) - 1;
		String pageTitle = listStore.getGroupName(nPageId);
		titleView.setText(getString(R.string.str_search_stock) + "(" + pageTitle + ")");
				
        //check all stock checkbox
		CheckBox allStockCheckbox = (CheckBox)findViewById(R.id.chkAllsStock);
		allStockCheckbox.setChecked(listStore.isAllStockChecked());
		
		//show or hide all stock checkbox
		LinearLayout layoutAllStock = (LinearLayout)findViewById(R.id.layoutAllsStock);
		// When the option row is hidden, onClick leaves includeAll true.
		layoutAllStock.setVisibility(AppConstants.SHOW_ALL_STOCK_OPTION ? View.VISIBLE : View.GONE);
		
        stockListView    = (ListView)findViewById(R.id.stockList);
        stockNumbers     = new ArrayList();
        stockNames       = new ArrayList();
        stockTypes       = new ArrayList();
        exchangeDisplays = new ArrayList();
        searchHandler    = new SearchHandler();
	    searchButton     = (Button)findViewById(R.id.btnSearchStock);
	    searchButton.setOnClickListener(this);
	    
	    // The input field and the adapter are bound here, before any click or tap can reach
	    // onClick or addStockToList.
	    bindSearchInput();
	    setupAdapter();
	    setupListClick();

	    allStockCheckbox.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            CheckBox cb = (CheckBox) v;
	            listStore.setAllStockChecked(cb.isChecked());
	        }
	    });
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Dismisses the dialog so it is not left attached to a finished activity.
		dismissProgress();

		if (resultMaps != null)
			resultMaps.clear();

		if (stockNumbers != null)
			stockNumbers.clear();

		if (stockNames != null)
			stockNames.clear();

		if (stockTypes != null)
			stockTypes.clear();

		if (exchangeDisplays != null)
			exchangeDisplays.clear();
	}
	
	public String getStringRes(int id)
	{
		return this.getString(id);
	}
	
	private void finishWithResult()
    {
        // The caller can tell the two outcomes apart: RESULT_STOCK_ADDED after a stock is saved,
        // RESULT_OK when the user backs out.
        this.setResult(AppConstants.RESULT_STOCK_ADDED);
        finish();
    }
	
	//Finish with RESULT_OK
	@Override
	public void onBackPressed()
	{
		this.setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) 
	{   
		if (isSearching)
			return;
		
		if(view.getId() == R.id.btnSearchStock)
	   	{
			String keyword = searchInput.getText().toString().trim();

			// Input made only of whitespace is empty after trim and is rejected here.
			if (keyword.length() <= 0)
			{
				Toast.makeText(getApplicationContext(), 
	 	               	   	   getStringRes(R.string.str_preferred_characters), 
	 	               	   	   Toast.LENGTH_SHORT).show();
				return;
			}
			
			showProgress(getStringRes(R.string.str_us_stock_searching));

			// The keyword is percent-encoded before it goes into the request format.
			keyword = Uri.encode(keyword);

			boolean  includeAll  = true;
			
			//check the all stock string
			if (AppConstants.SHOW_ALL_STOCK_OPTION)
			{
				CheckBox allStockCheckbox = (CheckBox)findViewById(R.id.chkAllsStock);
				includeAll = allStockCheckbox.isChecked();
			}
			
			//Generate a random number between 1-2
			int host;
			// Math.random() lies in [0,1), so host is 1 or 2. It fills the first placeholder of
			// SEARCH_URL_FORMAT.
			host = (int)(Math.random() * 2.0 + 1.0);
			
			// The format receives an integer then a string, so SEARCH_URL_FORMAT must take its
			// placeholders in that order.
			String url = String.format(AppConstants.SEARCH_URL_FORMAT, host, keyword);
			
			// The task reports through searchHandler, whose handleMessage routes to loadResults or
			// onSearchError.
			new StockSearchTask(searchHandler, url, includeAll).start();
	   	}  
	}

	/**
	 * The Bundle holds a "StockSize" count and one key per row and field: for row 0, the symbol is
	 * under "0_" plus STOCK_FIELDS[FIELD_SYMBOL][0].
	 */
	private void loadResults(Bundle bundle) 
	{
		// Parse the response data
		int total = bundle.getInt("StockSize");
		
		// Old results are cleared first so the new rows start at index 0 in every list.
		stockNumbers.clear();
		stockNames.clear();
		stockTypes.clear();
		exchangeDisplays.clear();
		resultMaps.clear();

		for (int i = 0; i < total; i++)
		{
			String numStr = i + "_";
			Map map = new HashMap();		
			
			String number = bundle.getString(numStr + AppConstants.STOCK_FIELDS[AppConstants.FIELD_SYMBOL][0]);
			String orignalName = bundle.getString(numStr + AppConstants.STOCK_FIELDS[AppConstants.FIELD_NAME][0]);
			// A missing name becomes an empty string; a present one has its HTML markup and
			// entities decoded.
			String name = "";
			if (orignalName != null)
				name = Html.fromHtml(orignalName).toString();
			String type   = bundle.getString(numStr + AppConstants.STOCK_FIELDS[AppConstants.FIELD_TYPE][0]);
			String exchDisp = bundle.getString(numStr + AppConstants.STOCK_FIELDS[AppConstants.FIELD_EXCH_DISP][0]);
	    
			stockNumbers.add(number);
			stockNames.add(name);
			stockTypes.add(type);
			exchangeDisplays.add(exchDisp);
			
			// Only the displayed number is formatted; stockNumbers keeps the raw symbol used for
			// saving and for the duplicate check.
			map.put("stock_number", StockFormatter.formatSymbol(number, type));
			map.put("stock_name", name);
			map.put("stock_type", type);
			map.put("stock_exch_disp", exchDisp);
			resultMaps.add(map);
		}
		
		if (adapter != null)
        {
        	adapter.notifyDataSetChanged();
        }
		
		dismissProgress();
		
		// Zero results leave an empty list and show a toast.
		if (total == 0)
		{
			
			Toast.makeText(getApplicationContext(), 
    	               	   getStringRes(R.string.str_no_stock_found), 
    	               	   Toast.LENGTH_SHORT).show();
		}
	}
	
	private void bindSearchInput() 
	{
		searchInput = (EditText)findViewById(R.id.eTxtInput);
	}
	
	/**
	 * Clears the previous results so the list goes empty and taps on old rows fail the bounds
	 * check in addStockToList.
	 */
	public void onSearchError(int errorCode)
	{
		dismissProgress();
		
		stockNumbers.clear();
		stockNames.clear();
		stockTypes.clear();
		exchangeDisplays.clear();
		resultMaps.clear();
		
		if (errorCode == 5)
		{
			Toast.makeText(getApplicationContext(), 
   					   	   getStringRes(R.string.str_network_connection_error), 
   					   	   Toast.LENGTH_SHORT).show();
		}
		else if (errorCode == 8)
		{
   			Toast.makeText(getApplicationContext(), 
   					   	   getStringRes(R.string.str_network_data_streaming_error), 
   					   	   Toast.LENGTH_SHORT).show();
		}
		
	    if (adapter != null)
        {
        	adapter.notifyDataSetChanged();
        }
	}
}
