package adapter;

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
 * Search-result rows: SimpleAdapter binds each from key to its to view, and every to view gets the
 * theme's text colour (black on the white theme, white on the black one).
 */
public class StockListAdapter extends SimpleAdapter {

	private int[] viewIds;
	private int themeMode;

	public StockListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, int themeMode) {
		super(context, data, resource, from, to);
		// getView recolours exactly the views named in to, in the same order SimpleAdapter binds
		// them.
		this.viewIds = to;
		this.themeMode = themeMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		int color = (themeMode == AppConstants.THEME_WHITE) ? Color.BLACK : Color.WHITE;

		for (int id : viewIds) {
			View child = v.findViewById(id);
			// Views in to that are not TextViews keep their own look. An id missing from the row
			// gives null, which also fails instanceof and is skipped.
			if (child instanceof TextView) {
				((TextView) child).setTextColor(color);
			}
		}
		return v;
	}
}
