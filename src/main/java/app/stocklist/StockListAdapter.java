/*
 * Binds each stock row into a shared layout showing type, code, name, strike price, change and
 * percent change, reading each item as a String-to-String map. The colour set comes from a theme
 * code that can be changed after construction. getView dispatches on that code to one of two bind
 * methods that differ only in colours. Each derives an up, down or unchanged state from the sign
 * of the change text and reuses it to colour and sign the percent. Unlike the index list, the
 * stock code is shown as given, and a "-" percent is handled before the signed branch.
 */
package app.stocklist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import java.util.List;
import java.util.Map;

import common.AppConstants;

public class StockListAdapter extends SimpleAdapter {
	
	/**
	 * Used to inflate a fresh row only when no recycled view is passed in.
	 */
	private LayoutInflater inflater;
	/**
	 * The list handed to SimpleAdapter, read directly here; each entry must be a Map<String,
	 * String> keyed by the row's view id names.
	 */
	private List items;
	/**
	 * Compared with AppConstants.THEME_WHITE on every getView call, so a change through
	 * setViewType applies to rows bound from then on.
	 */
	private int viewType;

	public StockListAdapter(Context context, List data, int resource,
			String[] from, int[] to, int viewType) {
		super(context, data, resource, from, to);
		this.viewType = viewType;
		inflater = LayoutInflater.from(context);
		items = data;
	}

	/**
	 * Uses white text. The stock code's colour is never set, so it keeps the layout's colour, and
	 * a recycled row keeps any colour this method leaves unset.
	 */
	public View bindLightView(int position, View convertView) {
		View v = convertView;
		TextView changeView;
		TextView changePercentView;
		if (convertView == null) {
			v = inflater.inflate(R.layout.stock_list_item_main_activity, null);
		}

		Map<String, String> data = (Map<String, String>) items.get(position);

		String stockType = data.get("tvStockType");
		TextView stockTypeView = (TextView)v.findViewById(R.id.tvStockType);
		stockTypeView.setTextColor(Color.WHITE);
		stockTypeView.setText(stockType);
		
		String stockNumber = data.get("tvStockNumber");
		TextView stockNumberView = (TextView)v.findViewById(R.id.tvStockNumber);
		stockNumberView.setText(stockNumber);
		
		String stockName = data.get("tvStockName");
		TextView stockNameView = (TextView)v.findViewById(R.id.tvStockName);
		stockNameView.setTextColor(Color.WHITE);
		stockNameView.setText(stockName);
		
		String tvStrikePrice = data.get("tvStrikePrice");
		TextView strikePriceView = (TextView)v.findViewById(R.id.tvStrikePrice);
		strikePriceView.setText(tvStrikePrice);
		strikePriceView.setTextColor(Color.WHITE);
		
		// 0: unchanged, 1: up, 2: down
		int iValue = 0;
		boolean bFlagChange = false;
		// A strike price of "-" shows the change as "-" whatever tvChange holds; the percent is
		// still bound with iValue 0, so it is white and gets a "%" unless it too is "-".
		if (tvStrikePrice != null && tvStrikePrice.equals("-")) {
			bFlagChange = true;
		}
		
		// If the percent change is missing, the change is shown as missing too
		String closePriceChange;
		String dataChangePercent = data.get("tvChangePercent");
		if ("-".equals(dataChangePercent)) {
			closePriceChange = "-";
		} else {
			closePriceChange = data.get("tvChange");
		}
		changeView = (TextView) v.findViewById(R.id.tvChange);
		// tvChange is read here with no null check, so each row needs that key unless its percent
		// is "-".
		if (bFlagChange || closePriceChange.equals("-")) {
			changeView.setTextColor(Color.WHITE);
			changeView.setText("-");
		} else {
			// An empty change sets no colour and leaves iValue 0, so the percent below is treated
			// as unchanged.
			if (closePriceChange.length() > 0) {
				// Example: "+1.25" becomes the up marker and "1.25" in green with iValue 1;
				// "-1.25" becomes the down marker and "1.25" in red with iValue 2.
				if (closePriceChange.substring(0,1).equals("+")) {
					iValue = 1;
					closePriceChange = "\u25b3" + closePriceChange.substring(1, closePriceChange.length());
					changeView.setTextColor(Color.GREEN);
				} else if (closePriceChange.substring(0,1).equals("-")) {
					iValue = 2;
					closePriceChange = "\u25bd" + closePriceChange.substring(1, closePriceChange.length());
					changeView.setTextColor(Color.RED);
				} else {
					changeView.setTextColor(Color.WHITE);
				}
			}
			changeView.setText(closePriceChange);
		}
		
		String closePriceChangePercent = data.get("tvChangePercent");
		changePercentView = (TextView) v.findViewById(R.id.tvChangePercent);
		// Catching "-" first keeps it from being signed or given a "%"; it is set as "-" in white.
		if ("-".equals(closePriceChangePercent)) {
			changePercentView.setTextColor(Color.WHITE);
		} else if (closePriceChangePercent != null && closePriceChangePercent.length() > 0) {
			if (iValue == 1) {
				changePercentView.setTextColor(Color.GREEN);
				closePriceChangePercent = "+" + closePriceChangePercent;
			} else if (iValue == 2) {
				changePercentView.setTextColor(Color.RED);
			} else {
				changePercentView.setTextColor(Color.WHITE);
			}
			// Example: "0.80" gives "+0.80%" in green with iValue 1, "0.80%" in red with iValue 2,
			// and "0.80%" in white with iValue 0.
			closePriceChangePercent = closePriceChangePercent + "%";
		}
		changePercentView.setText(closePriceChangePercent);

		return v;
	}

	/**
	 * Takes effect only on the next getView call; rows already shown keep their colours until they
	 * are rebound.
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * Follows the same steps as bindLightView with black text and a darker green, rgb(0, 128, 0),
	 * for rises.
	 */
	public View bindDarkView(int position, View convertView) {
		View v = convertView;
		TextView changeView;
		TextView changePercentView;
		if (convertView == null) {
			v = inflater.inflate(R.layout.stock_list_item_main_activity, null);
		}

		Map<String, String> data = (Map<String, String>) items.get(position);

		String stockType = data.get("tvStockType");
		TextView stockTypeView = (TextView) v.findViewById(R.id.tvStockType);
		stockTypeView.setTextColor(Color.BLACK);
		stockTypeView.setText(stockType);
		
		String stockNumber = data.get("tvStockNumber");
		TextView stockNumberView = (TextView) v.findViewById(R.id.tvStockNumber);
		stockNumberView.setText(stockNumber);
		
		String stockName = data.get("tvStockName");
		TextView stockNameView = (TextView)v.findViewById(R.id.tvStockName);
		stockNameView.setTextColor(Color.BLACK);
		stockNameView.setText(stockName);
		
		String tvStrikePrice = data.get("tvStrikePrice");
		TextView strikePriceView = (TextView)v.findViewById(R.id.tvStrikePrice);
		strikePriceView.setText(tvStrikePrice);
		strikePriceView.setTextColor(Color.BLACK);
		
		// 0: unchanged, 1: up, 2: down
		int iValue = 0;
		boolean bFlagChange = false;
		if (tvStrikePrice != null && tvStrikePrice.equals("-")) {
			bFlagChange = true;
		}
		
		// If the percent change is missing, the change is shown as missing too
		String closePriceChange;
		String dataChangePercent = data.get("tvChangePercent");
		if ("-".equals(dataChangePercent)) {
			closePriceChange = "-";
		} else {
			closePriceChange = data.get("tvChange");
		}
		changeView = (TextView) v.findViewById(R.id.tvChange);
		if (bFlagChange || closePriceChange.equals("-")) {
			changeView.setTextColor(Color.BLACK);
			changeView.setText("-");
		} else {
			if (closePriceChange.length() > 0) {
				if (closePriceChange.substring(0,1).equals("+")) {
					iValue = 1;
					closePriceChange = "\u25b3" + closePriceChange.substring(1, closePriceChange.length());
					changeView.setTextColor(Color.rgb(0, 128, 0));
				} else if (closePriceChange.substring(0,1).equals("-")) {
					iValue = 2;
					closePriceChange = "\u25bd" + closePriceChange.substring(1, closePriceChange.length());
					changeView.setTextColor(Color.RED);
				} else {
					changeView.setTextColor(Color.BLACK);
				}
			}
			changeView.setText(closePriceChange);
		}
		
		String closePriceChangePercent = data.get("tvChangePercent");
		changePercentView = (TextView) v.findViewById(R.id.tvChangePercent);
		if ("-".equals(closePriceChangePercent)) {
			changePercentView.setTextColor(Color.BLACK);
		} else if (closePriceChangePercent != null && closePriceChangePercent.length() > 0) {
			if (iValue == 1) {
				changePercentView.setTextColor(Color.rgb(0, 128, 0));
				closePriceChangePercent = "+" + closePriceChangePercent;
			} else if (iValue == 2) {
				changePercentView.setTextColor(Color.RED);
			} else {
				changePercentView.setTextColor(Color.BLACK);
			}
			closePriceChangePercent = closePriceChangePercent + "%";
		}
		changePercentView.setText(closePriceChangePercent);

		return v;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The id is the position itself, so it changes when an item moves.
		return (long) id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any value other than THEME_WHITE falls back to the light palette.
		if (viewType == AppConstants.THEME_WHITE) {
			// THEME_WHITE selects the black-text binding.
			return bindDarkView(position, convertView);
		} else {
			return bindLightView(position, convertView);
		}
	}

}
