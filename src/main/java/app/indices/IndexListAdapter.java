/*
 * Binds each row of an index list into one shared row layout, reading each item as a
 * String-to-String map. The colour set comes from a theme code fixed at construction. getView
 * picks one of two bind methods that differ only in colours. Each one strips a leading "^" and the
 * last dotted suffix from the index code. It then takes an up, down or unchanged state from the
 * sign of the change text and reuses that state to colour and sign the percent change. Rows are
 * recycled, so a view passed in is rebound in place and each bind must overwrite the text it owns.
 */
package app.indices;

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

public class IndexListAdapter extends SimpleAdapter {
	
	/**
	 * Used to inflate a fresh row only when the list has no view to recycle.
	 */
	private LayoutInflater inflater;
	/**
	 * The same list handed to SimpleAdapter; count, item lookup and binding all read it directly,
	 * and each entry must be a Map<String, String> keyed by the row's view id names.
	 */
	private List items;
	/**
	 * Compared with AppConstants.THEME_WHITE in getView; this class has no setter, so the choice
	 * holds for the adapter's lifetime.
	 */
	private int viewType;

	public IndexListAdapter(Context context, List data,
			int resource,
			String[] from,
			int[] to,
			int viewType) {
		super(context, data, resource, from, to);
		this.viewType = viewType;
		inflater = LayoutInflater.from(context);
		items = data;
	}

	/**
	 * Uses white and near-white text. Wherever this method sets no colour, a recycled row keeps
	 * its earlier colour; the index code's colour, for instance, is never set and stays as the
	 * layout gives it.
	 */
	public View bindLightIndexView(int position, View convertView) {
		View v = convertView;
		TextView changeView;
		TextView changePercentView;
		if (convertView == null) {
			v = inflater.inflate(R.layout.stock_list_item_stock_indices_activity, null);
		}
		
		// Dữ liệu lấy ở 1 list các <"key", "value"> có kiểu String String
		Map<String, String> data = (Map<String, String>) items.get(position);
		
		// Set Stock or Indices Number từ dữ liệu
		String indicesNumber = data.get("tvStockNumber");
		// Example: "^ABC.XY" loses the caret to give "ABC.XY"; lastIndexOf then finds the dot at
		// 3, and the substring below leaves "ABC".
		if (indicesNumber.startsWith("^")) {
			indicesNumber = indicesNumber.substring(1, indicesNumber.length());
		}
		int value = indicesNumber.lastIndexOf(".");
		// 0: unchanged, 1: up, 2: down
		int iValue = 0;

		// Only a dot after the first character counts, so ".XY" (dot at 0) and a code with no dot
		// (-1) are shown unchanged.
		if (value > 0) {
			indicesNumber = indicesNumber.substring(0, value);
		}
		TextView stockNumberView = (TextView)v.findViewById(R.id.tvStockNumber);
		stockNumberView.setText(indicesNumber);
		
		String stockName = data.get("tvStockName");
		TextView stockNameView = (TextView)v.findViewById(R.id.tvStockName);
		stockNameView.setTextColor(Color.WHITE);
		stockNameView.setText(stockName);

		String closeTime = data.get("tvTime");
		TextView tradingTimeView = (TextView)v.findViewById(R.id.tvTime);
		tradingTimeView.setTextColor(Color.rgb(240, 238, 238));
		tradingTimeView.setText(closeTime);
		
		String tvPrice = data.get("tvStrikePrice");
		TextView strikePriceView = (TextView)v.findViewById(R.id.tvStrikePrice);
		strikePriceView.setText(tvPrice);
		strikePriceView.setTextColor(Color.WHITE);
		
		// A strike price of "-" forces the change to "-" below even when tvChange holds a value,
		// but the percent is still bound, and it is white because iValue stays 0.
		boolean bFlagChange = false;
		if (tvPrice != null && tvPrice.equals("-")) {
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
		// Outside the "-" case, tvChange is read with no null check here, so each row needs that
		// key unless its percent is "-".
		if (bFlagChange || closePriceChange.equals("-")) {
			changeView.setTextColor(Color.WHITE);
			changeView.setText("-");
		} else {
			// An empty change text sets no colour and no state, so a recycled row keeps its old
			// change colour and the percent is treated as unchanged.
			if (closePriceChange.length() > 0) {
				// Example: "+1.25" becomes the up marker followed by "1.25", green, with iValue 1;
				// "-1.25" becomes the down marker and "1.25", red, with iValue 2; any other first
				// character leaves the text as is, in white.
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
		
		// Unlike the stock list, "-" also enters this branch. Its colour follows iValue, which
		// stays 0 here, so it shows white. The check below keeps it from getting a "%".
		String closePriceChangePercent = data.get("tvChangePercent");
		changePercentView = (TextView) v.findViewById(R.id.tvChangePercent);
		// A null or empty percent skips colouring and is set as it is.
		if (closePriceChangePercent != null && closePriceChangePercent.length() > 0) {
			// The sign comes from the change, not the percent: "0.80" with an up change shows
			// "+0.80%", while a down change adds nothing and keeps whatever sign the data already
			// has.
			if (iValue == 1) {
				changePercentView.setTextColor(Color.GREEN);
				closePriceChangePercent = "+" + closePriceChangePercent;
			} else if (iValue == 2) {
				changePercentView.setTextColor(Color.RED);
			} else {
				changePercentView.setTextColor(Color.WHITE);
			}
			
			if (!closePriceChangePercent.equals("-")) {
				closePriceChangePercent = closePriceChangePercent + "%";
			}
		}
		changePercentView.setText(closePriceChangePercent);
		
		return v;
	}

	/**
	 * Follows the same steps as bindLightIndexView with text for a light palette: black and gray
	 * for plain fields, and a darker green, rgb(0, 128, 0), for rises.
	 */
	public View bindDarkIndexView(int position, View convertView) {
		View v = convertView;
		TextView changeView;
		TextView changePercentView;
		if (convertView == null) {
			v = inflater.inflate(R.layout.stock_list_item_stock_indices_activity, null);
		}
		
		// Dữ liệu lấy ở 1 list các <"key", "value"> có kiểu String String
		Map<String, String> data = (Map<String, String>) items.get(position);
		
		// Set Stock or Indices Number từ dữ liệu
		String indicesNumber = data.get("tvStockNumber");
		if (indicesNumber.startsWith("^")) {
			indicesNumber = indicesNumber.substring(1, indicesNumber.length());
		}
		int value = indicesNumber.lastIndexOf(".");
		// 0: unchanged, 1: up, 2: down
		int iValue = 0;

		if (value > 0) {
			indicesNumber = indicesNumber.substring(0, value);
		}
		TextView stockNumberView = (TextView)v.findViewById(R.id.tvStockNumber);
		stockNumberView.setText(indicesNumber);
		
		String stockName = data.get("tvStockName");
		TextView stockNameView = (TextView)v.findViewById(R.id.tvStockName);
		stockNameView.setTextColor(Color.BLACK);
		stockNameView.setText(stockName);

		String closeTime = data.get("tvTime");
		TextView tradingTimeView = (TextView)v.findViewById(R.id.tvTime);
		tradingTimeView.setTextColor(Color.GRAY);
		tradingTimeView.setText(closeTime);
		
		String tvPrice = data.get("tvStrikePrice");
		TextView strikePriceView = (TextView)v.findViewById(R.id.tvStrikePrice);
		strikePriceView.setText(tvPrice);
		strikePriceView.setTextColor(Color.BLACK);
		
		boolean bFlagChange = false;
		if (tvPrice != null && tvPrice.equals("-")) {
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
		if (closePriceChangePercent != null && closePriceChangePercent.length() > 0) {
			if (iValue == 1) {
				changePercentView.setTextColor(Color.rgb(0, 128, 0));
				closePriceChangePercent = "+" + closePriceChangePercent;
			} else if (iValue == 2) {
				changePercentView.setTextColor(Color.RED);
			} else {
				changePercentView.setTextColor(Color.BLACK);
			}
			
			if (!closePriceChangePercent.equals("-")) {
				closePriceChangePercent = closePriceChangePercent + "%";
			}
		}
		changePercentView.setText(closePriceChangePercent);
		
		return v;
	}
	
	/**
	 * Reads the list passed to the constructor.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The id is simply the position, so an item's id changes when it moves in the list.
	 */
	@Override
	public long getItemId(int id) {
		return (long) id;
	}

	// Phân loại view hiển thị tùy theo viewType
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any value other than THEME_WHITE falls back to the light palette.
		if (viewType == AppConstants.THEME_WHITE) {
			// THEME_WHITE selects the black-text binding.
			return bindDarkIndexView(position, convertView);
		} else {
			return bindLightIndexView(position, convertView);
		}
	}

}
