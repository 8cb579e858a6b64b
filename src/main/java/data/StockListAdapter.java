package data;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import common.AppConstants;

/**
 * Portfolio rows: SimpleAdapter binds from[i] to to[i] by position; then every cell gets the
 * theme's plain text colour, and the day change, profit and profit % are coloured by their sign.
 * "e" (change not known) is shown as a neutral "-".
 */
public class StockListAdapter extends SimpleAdapter {

	private List items;
	private String[] from;
	private int[] to;
	private int themeId;

	public StockListAdapter(Context context, List data, int resource,
			String[] from, int[] to, int themeId) {
		super(context, data, resource, from, to);
		items = data;
		this.from = from;
		this.to = to;
		this.themeId = themeId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Rows must be Map<String, String>. items is the same list SimpleAdapter binds, so
		// position indexes both.
		Map<String, String> data = (Map<String, String>) items.get(position);
		boolean white = themeId == AppConstants.THEME_WHITE;
		int plain = white ? Color.BLACK : Color.WHITE;
		int rise = white ? Color.rgb(0, 128, 0) : Color.GREEN;

		for (int i = 0; i < to.length; i++) {
			TextView tv = (TextView) v.findViewById(to[i]);
			String value = data.get(from[i]);
			// Reset on every call so a recycled row never keeps the sign colour of an earlier
			// value.
			tv.setTextColor(plain);
			if ("e".equals(value)) {
				// This replaces the "e" that SimpleAdapter has just bound.
				tv.setText("-");
			} else if (value != null && value.length() > 1 && (from[i].equals("tvStockChange")
					|| from[i].equals("tvTotalProfit") || from[i].equals("tvProfitChange"))) {
				// Only these three keys are sign-coloured. length > 1 leaves a bare "+" or "-"
				// plain, as it does a value with neither sign.
				if (value.startsWith("+"))
					tv.setTextColor(rise);
				else if (value.startsWith("-"))
					tv.setTextColor(Color.RED);
			}
		}
		return v;
	}
}
