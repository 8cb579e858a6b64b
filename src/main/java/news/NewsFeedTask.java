package news;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import common.AppConstants;

/**
 * Reads a stock's news feed off the UI thread, fills the list with one row per item and posts the
 * outcome to the screen's handler: 1 when items are shown, 15 when the feed has none or cannot be
 * read, 5 on a network error. The feed is JSON: {"items":[{"title","link","publisher","published"}]}.
 */
public class NewsFeedTask extends AsyncTask<String, Void, Integer> {
	private ListView listView;
	private Context context;
	private Handler handler;
	private int theme;
	// One map per row: "title", "info" (publisher and time), "url" and "company".
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	public NewsFeedTask(ListView listView, Context context, Handler handler, int theme) {
		this.listView = listView;
		this.context = context;
		this.handler = handler;
		this.theme = theme;
	}

	/** Parses the JSON feed into rows. */
	protected List<Map<String, String>> parseFeed(String body) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		JSONArray array = new JSONObject(body).getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// published is taken as seconds since the epoch, hence the × 1000 for Date. When it is
			// 0 or missing, info holds only the publisher.
			long published = item.optLong("published", 0);
			// A missing title throws and drops the whole feed, which doInBackground reports as 15.
			// link and publisher default to "".
			rows.add(row(item.getString("title"), item.optString("link", ""), item.optString("publisher", ""),
					published > 0 ? new Date(published * 1000) : null));
		}
		return rows;
	}

	protected Map<String, String> row(String title, String url, String company, Date date) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("url", url);
		map.put("company", company);
		// Two spaces separate publisher and time. The time uses the device locale's medium date
		// and short time.
		map.put("info", date == null ? company
				: company + "  " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
		return map;
	}

	@Override
	protected Integer doInBackground(String... urls) {
		String body;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Each timeout is 30 s. A timeout is an IOException and returns 5.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("User-Agent", AppConstants.USER_AGENT);
			// The body is read as UTF-8 whatever charset the server declares, and each line ends
			// in '\n'.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append('\n');
			}
			reader.close();
			body = builder.toString();
		} catch (IOException e) {
			return 5;
		} finally {
			// Runs on both paths, including the early return of 5.
			if (conn != null) conn.disconnect();
		}
		try {
			items = parseFeed(body);
		} catch (Exception e) {
			items = new ArrayList<Map<String, String>>();
		}
		return items.isEmpty() ? 15 : 1;
	}

	@Override
	protected void onPostExecute(Integer code) {
		final boolean light = theme == AppConstants.THEME_WHITE;
		// With 5 or 15 the list still gets an adapter, an empty one, before the handler hears the
		// code.
		listView.setAdapter(new SimpleAdapter(context, items, R.layout.news_list_item,
				new String[]{"title", "info"}, new int[]{R.id.tvNewsTitle, R.id.tvNewsInfo}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v.findViewById(R.id.tvNewsTitle)).setTextColor(light ? Color.BLACK : Color.WHITE);
				((TextView) v.findViewById(R.id.tvNewsInfo)).setTextColor(light ? 0xFF666666 : 0xFFC8C7CE);
				return v;
			}
		});
		handler.sendEmptyMessage(code);
	}

	/** The item's link, or "" when there is none. */
	public String getUrl(int position) {
		// Out-of-range positions give "" instead of throwing. A row with no link also gives "",
		// since parseFeed stores "" for it.
		return position >= 0 && position < items.size() ? items.get(position).get("url") : "";
	}

	/** The item's publisher, or "" when there is none. */
	public String getCompany(int position) {
		return position >= 0 && position < items.size() ? items.get(position).get("company") : "";
	}
}
