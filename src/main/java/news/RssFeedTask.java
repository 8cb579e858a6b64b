/*
 * Replaces only parseFeed, so NewsFeedTask still downloads the body, fills the list and posts the
 * result code. A pull parser walks the XML once and tracks whether it is inside an item. Tags
 * inside an item fill that item's fields, and the item's end tag turns them into one row through
 * the inherited row method.
 */
package news;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;
import android.widget.ListView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The general news feed in RSS 2.0: each item's title, link, pubDate and source (the channel title
 * when an item names no source).
 */
public class RssFeedTask extends NewsFeedTask {

	public RssFeedTask(ListView listView, Context context, Handler handler, int theme) {
		super(listView, context, handler, theme);
	}

	@Override
	protected List<Map<String, String>> parseFeed(String body) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(body));
		String channel = "", title = null, link = "", source = null, date = null;
		boolean inItem = false;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("item")) {
					// The fields are reset at each item start, so no value carries over from the
					// previous item.
					inItem = true;
					title = null;
					link = "";
					source = null;
					date = null;
				} else if (tag.equals("title")) {
					// A title outside any item replaces channel, which is the fallback source for
					// every item that follows.
					if (inItem) title = parser.nextText().trim();
					else channel = parser.nextText().trim();
				} else if (inItem && tag.equals("link")) {
					link = parser.nextText().trim();
				} else if (inItem && tag.equals("source")) {
					source = parser.nextText().trim();
				} else if (inItem && tag.equals("pubDate")) {
					date = parser.nextText().trim();
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
				inItem = false;
				// An item without a title adds no row. A missing or unparsable pubDate gives a
				// null date, so the info text is the source alone.
				if (title != null) rows.add(row(title, link, source != null ? source : channel, parseDate(date)));
			}
		}
		return rows;
	}

	private static Date parseDate(String text) {
		try {
			// Locale.US lets English day and month names parse whatever the device locale is. Null
			// text makes parse throw, and the catch below turns that into null.
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text);
		} catch (Exception e) {
			return null;
		}
	}
}
