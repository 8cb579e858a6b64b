package common;

/**
 * Display forms of stock codes. Every caller shows the exchange (type) beside the code, so the
 * code is shown without the market suffix the quote service appends to non-US codes
 * ("7203.T" shows as "7203"); US codes ("AAPL", "BRK-B"), indices and pairs stay as they are.
 */
public class StockFormatter {

	/** Display form of a stored code, for the list rows. */
	public static String buildStockCode(String code, String type) {
		if (code == null) return "";
		int dot = code.lastIndexOf('.');
		// Example: "7203.T" has its dot at 4 and a 1-letter suffix, giving "7203". "BRK-B" has no
		// dot (-1) and is kept. A dot at 0 or a suffix of 3 or more letters is kept too.
		int suffix = code.length() - dot - 1;
		if (dot > 0 && suffix >= 1 && suffix <= 2)
			return code.substring(0, dot);
		return code;
	}

	/** Display form of a search result's symbol. */
	public static String formatSymbol(String symbol, String type) {
		return buildStockCode(symbol, type);
	}
}
