/*
 * Static lookup tables for the supported currencies, kept as parallel arrays: index i in codes,
 * nameIds and flagIds all describe the same currency.
 */
package app.exchange;

import com.lorrilix.yournstock.R;

public abstract class CurrencyData {

	/**
	 * Twenty upper-case ISO 4217 codes; the adapters upper-case their keys before comparing, so
	 * entries here must stay upper case.
	 */
	public static final String[] codes = { "AUD", "BRL", "CAD", "CHF", "CNY",
			"EUR", "GBP", "HKD", "JPY", "KRW", "MYR", "NZD", "RUB", "SGD",
			"THB", "TWD", "USD", "ZAR", "INR", "IDR" };

	public static final int[] nameIds = { R.string.str_australia, R.string.str_brazil, R.string.str_canada,
			R.string.str_switzerland, R.string.str_china, R.string.str_european_union, R.string.str_united_kingdom,
			R.string.str_hong_kong, R.string.str_japan, R.string.str_south_korea, R.string.str_malaysia,
			R.string.str_new_zealand, R.string.str_russia, R.string.str_singapore, R.string.str_thailand,
			R.string.str_taiwan, R.string.str_united_states, R.string.str_south_africa, R.string.str_india,
			R.string.str_indonesia
	};

	/**
	 * Must keep the same length and order as codes, since the adapters read flagIds[i] at the
	 * index where a code matched.
	 */
	public static final int[] flagIds = { R.drawable.aaustralia, R.drawable.abrazil, R.drawable.acanada,
			R.drawable.aswitzerland, R.drawable.achina, R.drawable.aeuropean_union, R.drawable.aunited_kingdom,
			R.drawable.ahong_kong, R.drawable.ajapan, R.drawable.asouth_korea, R.drawable.amalaysia,
			R.drawable.anew_zealand, R.drawable.arussia, R.drawable.asingapore, R.drawable.athailand,
			R.drawable.ataiwan, R.drawable.aunited_states, R.drawable.asouth_africa, R.drawable.aindia,
			R.drawable.aindonesia
	};

	public static int defaultIndex = 1;
}
