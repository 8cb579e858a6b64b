package data;

import android.content.Context;
import android.content.SharedPreferences;

import common.AppPreferences;

/**
 * The portfolio's own store: one string of holdings, each record
 * "type;code;name;buyPrice;currentPrice;qty" followed by "@@", and the locale tag the prices in it
 * were written with. The holding count is derived from the string.
 */
public class PortfolioStore {
	private static final String PREFS_NAME = "portfolio";
	private static final String KEY_STOCK_DATA = "stock_data";
	private static final String KEY_LOCALE = "stored_locale";

	private Context context;
	private SharedPreferences prefs;

	public PortfolioStore(Context ctx) {
		context = ctx;
		prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getStockData() {
		return prefs.getString(KEY_STOCK_DATA, "");
	}

	public void setStockData(String data) {
		prefs.edit().putString(KEY_STOCK_DATA, data).apply();
	}

	// split drops the empty piece after the last "@@"; an empty string holds no record
	public int getCount() {
		String data = getStockData();
		if (data.length() <= 0)
			return 0;
		// A record left without its trailing "@@" still counts. An inner empty piece, as in
		// "a@@@@b", also counts as a record.
		return data.split("@@").length;
	}

	// Before anything is saved the tag is the current one, so nothing needs converting.
	public String getStoredLocale() {
		// A new AppPreferences is made on each unset read, so the default follows device locale
		// changes until setStoredLocale is called.
		return prefs.getString(KEY_LOCALE, new AppPreferences(context).getLocaleTag());
	}

	public void setStoredLocale(String tag) {
		prefs.edit().putString(KEY_LOCALE, tag).apply();
	}
}
