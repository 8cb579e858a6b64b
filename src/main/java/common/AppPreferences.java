package common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import app.exchange.CurrencyData;

/**
 * The app's stored settings, one SharedPreferences file. Groups ("pages") are the 1-based strings
 * "1".."8"; group names are read by 0-based index. A group's stocks are stored as one string of
 * "type;code;name;price;change@@" entries, and counts are derived from it.
 */
public class AppPreferences {
	private static final String FILE = "stock_prefs";
	private static final String SEPARATOR = "@@";
	/**
	 * One week is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The 7L makes the product a long, and
	 * postponeRating adds it to currentTimeMillis.
	 */
	private static final long RATE_POSTPONE_MS = 7L * 24 * 60 * 60 * 1000;

	private final SharedPreferences prefs;

	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	private void putString(String key, String value) {
		// apply() updates the in-memory values at once and writes to disk later, so a read
		// straight after sees the new value.
		prefs.edit().putString(key, value).apply();
	}

	/** Number of non-empty "@@"-separated entries. */
	private static int countOf(String list) {
		int count = 0;
		// split drops only trailing empty pieces, so "a@@@@b" gives "a", "", "b"; the length check
		// skips the inner one. "" splits to one empty piece and counts 0.
		for (String entry : list.split(SEPARATOR))
			if (entry.length() > 0) count++;
		return count;
	}

	// ---- groups ----
	public String getGroupStocks(String page) {
		return getString("group_stocks_" + page, "");
	}

	public void setGroupStocks(String page, String stocks) {
		putString("group_stocks_" + page, stocks);
	}

	public int getGroupCount(String page) {
		return countOf(getGroupStocks(page));
	}

	/** True if the page holds an entry whose code field is symbol. */
	public boolean containsStock(String symbol, String page) {
		for (String entry : getGroupStocks(page).split(SEPARATOR)) {
			String[] fields = entry.split(";");
			// Entries with no ';' are skipped, such as the single "" piece of an empty group. The
			// code match is exact and case-sensitive.
			if (fields.length > 1 && fields[1].equals(symbol)) return true;
		}
		return false;
	}

	public String getGroupQuoteOrder(String page) {
		return getString("group_order_" + page, "");
	}

	public void setGroupQuoteOrder(String page, String order) {
		putString("group_order_" + page, order);
	}

	public String getGroupName(int index) {
		// index is 0-based but the default name counts from 1, so index 0 reads "Group 1".
		return getString("group_name_" + index, "Group " + (index + 1));
	}

	public void setGroupName(int index, String name) {
		putString("group_name_" + index, name);
	}

	public String getCurrentGroup() {
		return getString("current_group", "1");
	}

	public void setCurrentGroup(String page) {
		putString("current_group", page);
	}

	// ---- theme and options ----
	public int getThemeMode() {
		return prefs.getInt("theme", AppConstants.THEME_WHITE);
	}

	public void setTheme(int theme) {
		prefs.edit().putInt("theme", theme).apply();
	}

	public boolean isAllStockChecked() {
		return prefs.getBoolean("all_stock_checked", false);
	}

	public void setAllStockChecked(boolean checked) {
		prefs.edit().putBoolean("all_stock_checked", checked).apply();
	}

	public boolean isBuiltInWebView() {
		return prefs.getBoolean("built_in_web_view", false);
	}

	public void setBuiltInWebView(boolean builtIn) {
		prefs.edit().putBoolean("built_in_web_view", builtIn).apply();
	}

	/** Range button position 0..7 (1d..5y) of the combined chart; 2 is 1 month. */
	public int getChartRange() {
		return prefs.getInt("chart_range", 2);
	}

	public void setChartRange(int range) {
		prefs.edit().putInt("chart_range", range).apply();
	}

	// ---- reminder and rating ----
	public int getSavedVersion() {
		return prefs.getInt("saved_version", 0);
	}

	public void setSavedVersion(int version) {
		prefs.edit().putInt("saved_version", version).apply();
	}

	public boolean canShowRate() {
		// rate_next_time defaults to 0, so the prompt can show until the first postpone. The never
		// flag wins over the time.
		return !prefs.getBoolean("rate_never", false)
				&& System.currentTimeMillis() >= prefs.getLong("rate_next_time", 0);
	}

	/** Asks again after a week. */
	public void postponeRating() {
		prefs.edit().putLong("rate_next_time", System.currentTimeMillis() + RATE_POSTPONE_MS).apply();
	}

	public void setNeverAskRating(boolean never) {
		prefs.edit().putBoolean("rate_never", never).apply();
	}

	// ---- world indices: "name;symbol;company;price;change@@" entries ----
	/** Nothing to prepare: every value falls back to its default while unset. */
	public void initialize() {
	}

	public int countEntries(String defaultValue) {
		// This counts the stored list; defaultValue is counted only while nothing is stored.
		return countOf(splitEntries(defaultValue));
	}

	/** The stored list, or defaultValue while none is stored; the caller splits it. */
	public String splitEntries(String defaultValue) {
		return getString("indices", defaultValue);
	}

	public void saveEntries(String entries) {
		putString("indices", entries);
	}

	// ---- exchange rates ----
	public String[] getCurrencyCodes() {
		// The array is cloned so callers may change it without touching CurrencyData.codes.
		return CurrencyData.codes.clone();
	}

	public String getBaseCurrency() {
		return getString("base_currency", "USD");
	}

	public void setBaseCurrency(String code) {
		putString("base_currency", code);
	}

	/** "BASE/CODE-rate" entries joined by ';'. */
	public String getLastRates() {
		return getString("last_rates", "");
	}

	public void setLastRates(String rates) {
		putString("last_rates", rates);
	}

	public String getUpdateTime() {
		return getString("update_time", "");
	}

	public void setUpdateTime(String time) {
		putString("update_time", time);
	}

	// ---- portfolio ----
	/** "ll-CC" of the device locale; en-US when the locale has no country. */
	public String getLocaleTag() {
		Locale locale = Locale.getDefault();
		// A locale with a language but no country also falls back to en-US.
		if (locale.getLanguage().length() == 0 || locale.getCountry().length() == 0)
			return "en-US";
		return locale.getLanguage() + "-" + locale.getCountry();
	}
}
