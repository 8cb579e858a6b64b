package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import java.util.List;

import common.AppConstants;

/**
 * Blog link rows: the title in tvBlog, dark text on the white theme and light text on the black one.
 */
public class BlogListAdapter extends SimpleAdapter {
	private int theme;

	public BlogListAdapter(Context context, List data,
			int resource,
			String[] from,
			int[] to,
			int theme) {
		super(context, data, resource, from, to);
		this.theme = theme;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super binds the row first. The colour is set on every call because convertView may be a
		// recycled row. Any theme other than THEME_WHITE gets white text.
		View v = super.getView(position, convertView, parent);
		TextView title = (TextView) v.findViewById(R.id.tvBlog);
		title.setTextColor(theme == AppConstants.THEME_WHITE ? Color.BLACK : Color.WHITE);
		return v;
	}
}
