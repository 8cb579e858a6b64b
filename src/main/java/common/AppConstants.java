package common;

import android.app.Activity;

/**
 * Constants shared by every screen and worker. Each concept has one member.
 */
public class AppConstants {

	// ---- flags ----
	/** Banner and interstitial ads are shown. */
	public static final boolean ADS_ENABLED = true;
	/**
	 * Links open in the in-app WebViewActivity when true, else in the browser. Set by
	 * WebViewSettingsDialog and reset by StockMainActivity.onCreate, so it is not final.
	 */
	public static boolean USE_WEB_VIEW = false;
	/** Quote requests carry bare symbols ("AAPL,MSFT"), not "TYPE:CODE" pairs. */
	public static final boolean SIMPLE_CODES = true;
	/** A missing quote time shows "" when true, "-" when false. */
	public static final boolean SHOW_EMPTY_TIME = false;
	/** The search screens show the "all stocks" checkbox row. */
	public static final boolean SHOW_ALL_STOCK_OPTION = true;
	/** Search keeps every hit when true. */
	public static final boolean FILTER_ALL = false;
	/** Search filters hits by the exchange lists below. */
	public static final boolean FILTER_ENABLED = true;
	/** Group names stay locked until a subscription result unlocks them. */
	public static final boolean groupsLocked = false;

	// ---- limits ----
	/** Stocks per group (main list and edit screen) and holdings per portfolio; below 100. */
	public static final int MAX_STOCKS = 30;
	/** Rows of the world indices list; the default list has 25. */
	public static final int STOCK_COUNT = 25;

	// ---- themes ----
	/** White theme: plain layouts, dark text. */
	public static final int THEME_WHITE = 0;
	/** Black theme: the "_black" layouts, light text. */
	public static final int THEME_BLACK = 1;

	// ---- activity result codes ----
	/** What the child screens return on back; StockMainActivity shows an interstitial on it. */
	public static final int RESULT_SHOW_AD = Activity.RESULT_OK;
	/** SingleStockActivity's result on back. */
	public static final int RESULT_BACK = Activity.RESULT_OK;
	/** The stock edit screen changed the group's stocks: the main list reloads. */
	public static final int RESULT_STOCKS_CHANGED = 2;
	/** EditGroupActivity saved the group names: the main title is rebuilt. */
	public static final int RESULT_GROUP_CHANGED = 3;
	/** A search screen added a stock: its caller reloads. */
	public static final int RESULT_STOCK_ADDED = 4;
	/** The subscription screen succeeded. */
	public static final int RESULT_SUBSCRIBED = 5;

	// ---- network ----
	public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
	/** Page whose HTML carries a line "crumb": "..." and sets the cookies for the quote query. */
	public static final String CRUMB_PAGE_URL = "https://finance.yahoo.com/";
	/** Quote query: String.format(template + symbols, host 1|2, crumb). */
	public static final String QUOTE_URL_PREFIX = "https://query%d.finance.yahoo.com/v7/finance/quote?crumb=%s&symbols=";
	/** Second quote URL the callers pass along with the symbols; QuoteFetcher does not request it. */
	public static final String QUOTE_URL_SUFFIX = "https://query2.finance.yahoo.com/v6/finance/quote?symbols=";
	/** Search query: String.format(SEARCH_URL_FORMAT, host 1|2, keyword). */
	public static final String SEARCH_URL_FORMAT = "https://query%d.finance.yahoo.com/v1/finance/search?q=%s&quotesCount=20&newsCount=0";
	public static final String YAHOO_FINANCE_URL = "https://finance.yahoo.com/quote/";
	public static final String YAHOO_CHART_URL = "https://finance.yahoo.com/chart/";

	// ---- QuoteFetcher mode and query type ----
	/** List mode: "<i>_" + LIST_FIELDS keys for every symbol. */
	public static final int QUOTES_MODE = 1;
	/** Single mode: "1_" + DETAIL_FIELDS keys for the first symbol. */
	public static final int SINGLE_QUOTE_MODE = 2;
	/** Query type echoed back as "QueryType". */
	public static final int QUERY_TYPE_QUOTES = 1;

	// ---- quote list keys: "<i>_" + LIST_FIELDS[row][NUMBER_COLUMN] ----
	public static final String[][] LIST_FIELDS = {
		{ "symbol" },
		{ "extra" },
		{ "price" },
		{ "change" },
		{ "changePercent" },
		{ "time" },
	};
	/**
	 * These are row indices into LIST_FIELDS and must follow its order. STRIKE_ROW (2) is the
	 * "price" row.
	 */
	public static final int CODE_ROW = 0;
	public static final int ROW_EXTRA = 1;
	public static final int STRIKE_ROW = 2;
	public static final int CHANGE_ROW = 3;
	public static final int PERCENT_ROW = 4;
	public static final int TIME_ROW = 5;
	/** Key column of the key tables; also the code column of the screens' code tables. */
	public static final int NUMBER_COLUMN = 0;
	/** Name column of the main screen's code table. */
	public static final int NAME_COLUMN = 1;

	// ---- single quote keys: "1_" + DETAIL_FIELDS[FIELD_*][NUMBER_COLUMN] ----
	public static final int FIELD_SYMBOL = 0;
	/**
	 * The FIELD_* values are row indices into DETAIL_FIELDS and must match its order.
	 * FIELD_PREV_CLOSE (15) is its last row.
	 */
	public static final int FIELD_PRICE = 1;
	public static final int FIELD_CHANGE = 2;
	public static final int FIELD_CHANGE_PCT = 3;
	public static final int FIELD_VOLUME = 4;
	public static final int FIELD_OPEN = 5;
	public static final int FIELD_DAY_HIGH = 6;
	public static final int FIELD_DAY_LOW = 7;
	public static final int FIELD_52W_HIGH = 8;
	public static final int FIELD_52W_LOW = 9;
	public static final int FIELD_PE = 10;
	public static final int FIELD_EPS = 11;
	public static final int FIELD_TIME = 12;
	public static final int FIELD_MARKET_CAP = 13;
	public static final int FIELD_BETA = 14;
	public static final int FIELD_PREV_CLOSE = 15;
	/**
	 * Each row holds one key in column NUMBER_COLUMN. A new row needs a new FIELD_* constant equal
	 * to its index.
	 */
	public static final String[][] DETAIL_FIELDS = {
		{ "symbol" },
		{ "price" },
		{ "change" },
		{ "changePercent" },
		{ "volume" },
		{ "open" },
		{ "dayHigh" },
		{ "dayLow" },
		{ "week52High" },
		{ "week52Low" },
		{ "pe" },
		{ "eps" },
		{ "time" },
		{ "marketCap" },
		{ "beta" },
		{ "previousClose" },
	};

	// ---- search keys: "<i>_" + STOCK_FIELDS[FIELD_*][0], as StockSearchTask writes them ----
	// FIELD_SYMBOL (0) is the symbol row here as in DETAIL_FIELDS.
	public static final int FIELD_NAME = 1;
	/**
	 * These index STOCK_FIELDS, and with FIELD_SYMBOL the values 0..3 cover its four rows. They
	 * share values with FIELD_PRICE and the rest, so an index means something only in its own
	 * table.
	 */
	public static final int FIELD_TYPE = 2;
	public static final int FIELD_EXCH_DISP = 3;
	/**
	 * Row i of the search results stores its type under i + "_x" and its exchange name under i +
	 * "_exchDisp".
	 */
	public static final String[][] STOCK_FIELDS = {
		{ "t" },
		{ "nq" },
		{ "x" },
		{ "exchDisp" },
	};

	// ---- search filters: [i][0] is an exchange code of the search service ----
	/** Exchanges kept by default (US stock markets). */
	public static final String[][] EXCHANGE_CODES_DEFAULT = {
		{ "NMS", "NASDAQ" },
		{ "NGM", "NASDAQ" },
		{ "NCM", "NASDAQ" },
		{ "NYQ", "NYSE" },
		{ "ASE", "NYSE American" },
		{ "PCX", "NYSE Arca" },
		{ "BTS", "Cboe BZX" },
	};
	/** Exchanges kept when "all stocks" is checked: the default ones plus the OTC markets. */
	public static final String[][] EXCHANGE_CODES_FILTER = {
		{ "NMS", "NASDAQ" },
		{ "NGM", "NASDAQ" },
		{ "NCM", "NASDAQ" },
		{ "NYQ", "NYSE" },
		{ "ASE", "NYSE American" },
		{ "PCX", "NYSE Arca" },
		{ "BTS", "Cboe BZX" },
		{ "PNK", "OTC Markets" },
		{ "OQX", "OTC Markets" },
		{ "OQB", "OTC Markets" },
		{ "OEM", "OTC Markets" },
	};
	/** Symbol suffixes kept whatever the exchange; "" ends the list. */
	public static final String[] SUFFIXES = { "" };
}
