// Stands in for the finance web services the app calls (crumb page, getcrumb, quotes, search, chart,
// day chart, exchange-rate pairs, news feeds): a small HTTP server on 127.0.0.1 and a free port that
// computes every answer from market-data.txt and the request. FinanceRedirect sends the app's https
// URLs here with the original host as the first path segment.
package financestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class FinanceServer {
	/** JVM-wide: the running server's port, shared by every class loader (Robolectric sandboxes). */
	public static final String PORT_PROPERTY = "financestub.port";
	static final String LOCK = "financestub.lock"; // a string literal is interned once per JVM

	private final MarketData data;
	private final AtomicLong sessions = new AtomicLong();

	private FinanceServer(MarketData data) {
		this.data = data;
	}

	/** Starts the server once per JVM (a later call, from any class loader, reuses it); returns its port. */
	public static int start() {
		synchronized (LOCK) {
			String p = System.getProperty(PORT_PROPERTY);
			if (p != null) return Integer.parseInt(p);
			try {
				FinanceServer fs = new FinanceServer(MarketData.load());
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", fs::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "finance-stand-in");
					t.setDaemon(true);
					return t;
				}));
				// started from a daemon thread so the dispatcher thread is a daemon too
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				int port = server.getAddress().getPort();
				System.setProperty(PORT_PROPERTY, String.valueOf(port));
				return port;
			} catch (Exception e) {
				throw new IllegalStateException("finance stand-in server did not start", e);
			}
		}
	}

	/** The server's base URL, http://127.0.0.1:PORT/ (starts it if needed). */
	public static String baseUrl() {
		return "http://127.0.0.1:" + start() + "/";
	}

	/** Runs the server alone: prints its base URL and serves until killed. */
	public static void main(String[] args) throws InterruptedException {
		System.out.println(baseUrl());
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---- routing ------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getRawPath();
			int slash = raw.indexOf('/', 1);
			String path = slash < 0 ? "/" : raw.substring(slash); // after the original host
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if (path.endsWith("/getcrumb")) {
				send(ex, 200, "text/plain", crumb(session(ex)));
			} else if (q.containsKey("symbols")) {
				send(ex, 200, "application/json", quotes(q.get("symbols")));
			} else if (path.contains("/search")) {
				send(ex, 200, "application/json", search(q.getOrDefault("q", ""), q.get("quotesCount")));
			} else if (path.contains("/chart/")) {
				String symbol = decode(path.substring(path.indexOf("/chart/") + 7));
				chart(ex, symbol, q.getOrDefault("range", "1mo"), q.getOrDefault("interval", "1d"));
			} else if (q.containsKey("sym")) {
				dayChart(ex, q.get("sym"));
			} else if (path.contains("newsfeed")) {
				send(ex, 200, "application/json", newsFeed(q.getOrDefault("category", "")));
			} else if (path.startsWith("/rss")) {
				send(ex, 200, "application/rss+xml", rss());
			} else {
				page(ex);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) m.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---- crumb and cookie -----------------------------------------------------------------------

	/** The session named by the request's A3 cookie, or a new one set as that cookie. */
	private String session(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				c = c.trim();
				if (c.startsWith("A3=")) return c.substring(3);
			}
		}
		String s = Long.toHexString(MarketData.mix(sessions.incrementAndGet() ^ System.nanoTime()));
		ex.getResponseHeaders().add("Set-Cookie", "A3=" + s + "; Path=/");
		return s;
	}

	private static String crumb(String session) {
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		long h = MarketData.seed("crumb" + session);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 11; i++) {
			sb.append(abc.charAt((int) Math.floorMod(h, 62L)));
			h = MarketData.mix(h);
		}
		return sb.toString();
	}

	private void page(HttpExchange ex) throws IOException {
		String crumb = crumb(session(ex));
		// Unlike the real finance pages, any path that no other route matches gets only this
		// minimal HTML page. Its one piece of content is a script holding the session's crumb and
		// the request path.
		send(ex, 200, "text/html", "<!DOCTYPE html>\n<html><head><title>Finance</title></head><body>\n"
				+ "<script>\nvar context = {\n\"crumb\":\"" + crumb + "\",\n\"page\":\"" + ex.getRequestURI().getPath()
				+ "\"\n};\n</script>\n</body></html>\n");
	}

	// ---- quotes -------------------------------------------------------------------------------

	private String quotes(String symbols) {
		// Every quoted value is computed from market-data.txt and the clock by MarketData's
		// deterministic model, so nothing here reflects actual trading. The same symbol at the
		// same moment always gives the same numbers.
		long now = System.currentTimeMillis() / 1000;
		StringBuilder sb = new StringBuilder("{\"quoteResponse\":{\"result\":[");
		boolean first = true;
		for (String s : symbols.split(",")) {
			MarketData.Instrument in = data.find(s.trim());
			if (in == null) continue; // unknown symbols are left out
			if (!first) sb.append(',');
			first = false;
			quote(sb, in, now);
		}
		return sb.append("],\"error\":null}}").toString();
	}

	private void quote(StringBuilder sb, MarketData.Instrument in, long now) {
		LocalDate d = data.lastSession(in, now);
		long e = data.end(in, d, now);
		MarketData.Bar day = data.day(in, d, now);
		double price = day.c;
		double prev = data.price(in, data.close(in, MarketData.previousWeekday(d)));
		double chg = MarketData.round(price - prev, in.decimals);
		double pct = prev == 0 ? 0 : chg / prev * 100;
		double hi52 = day.h, lo52 = day.l;
		for (LocalDate x : MarketData.sessions(d.minusWeeks(52), MarketData.previousWeekday(d))) {
			MarketData.Bar b = data.day(in, x, now);
			hi52 = Math.max(hi52, b.h);
			lo52 = Math.min(lo52, b.l);
		}
		SimpleDateFormat tf = new SimpleDateFormat("h:mma z", Locale.US);
		tf.setTimeZone(TimeZone.getTimeZone(in.zone));
		sb.append("{\"symbol\":").append(str(in.symbol))
				.append(",\"shortName\":").append(str(in.name));
		if (!in.kind.equals("C")) sb.append(",\"longName\":").append(str(in.name));
		sb.append(",\"quoteType\":").append(str(in.quoteType))
				.append(",\"typeDisp\":").append(str(in.typeDisp))
				.append(",\"exchange\":").append(str(in.exchange))
				.append(",\"currency\":").append(str(in.currency))
				.append(",\"exchangeTimezoneName\":").append(str(in.zone.getId()))
				.append(",\"regularMarketPrice\":").append(num(price, in.decimals))
				.append(",\"regularMarketChange\":").append(num(chg, in.decimals))
				.append(",\"regularMarketChangePercent\":{\"raw\":").append(plain(pct, 6))
				.append(",\"fmt\":").append(str(plain(pct, 2) + "%")).append('}')
				.append(",\"regularMarketTime\":{\"raw\":").append(e)
				.append(",\"fmt\":").append(str(tf.format(new Date(e * 1000)))).append('}')
				.append(",\"regularMarketOpen\":").append(num(day.o, in.decimals))
				.append(",\"regularMarketPreviousClose\":").append(num(prev, in.decimals))
				.append(",\"regularMarketDayHigh\":").append(num(day.h, in.decimals))
				.append(",\"regularMarketDayLow\":").append(num(day.l, in.decimals))
				.append(",\"regularMarketVolume\":{\"raw\":").append(day.v)
				.append(",\"fmt\":").append(str(abbrev(day.v)))
				.append(",\"longFmt\":").append(str(group(day.v, 0))).append('}')
				.append(",\"fiftyTwoWeekHigh\":").append(num(hi52, in.decimals))
				.append(",\"fiftyTwoWeekLow\":").append(num(lo52, in.decimals));
		if (in.eps != null) {
			sb.append(",\"epsTrailingTwelveMonths\":").append(num(in.eps, 2))
					.append(",\"trailingPE\":").append(num(price / in.eps, 2));
		}
		if (in.shares != null) {
			double cap = price * in.shares;
			sb.append(",\"marketCap\":{\"raw\":").append(Math.round(cap))
					.append(",\"fmt\":").append(str(abbrev(cap))).append('}');
		}
		if (in.beta != null) sb.append(",\"beta\":").append(num(in.beta, 2));
		sb.append('}');
	}

	// ---- search -------------------------------------------------------------------------------

	private String search(String keyword, String count) {
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		int max = count == null ? 10 : Integer.parseInt(count);
		StringBuilder sb = new StringBuilder("{\"explains\":[],\"quotes\":[");
		int n = 0;
		for (MarketData.Instrument in : data.instruments.values()) {
			if (k.isEmpty() || n >= max) break;
			if (!in.symbol.toLowerCase(Locale.ROOT).startsWith(k) && !in.name.toLowerCase(Locale.ROOT).contains(k)) continue;
			if (n++ > 0) sb.append(',');
			sb.append("{\"exchange\":").append(str(in.exchange))
					.append(",\"shortname\":").append(str(in.name))
					.append(",\"quoteType\":").append(str(in.quoteType))
					.append(",\"symbol\":").append(str(in.symbol))
					.append(",\"index\":\"quotes\",\"typeDisp\":").append(str(in.typeDisp));
			if (in.kind.equals("S")) sb.append(",\"longname\":").append(str(in.name));
			sb.append('}');
		}
		return sb.append("],\"count\":").append(n).append(",\"news\":[]}").toString();
	}

	// ---- charts -------------------------------------------------------------------------------

	private void chart(HttpExchange ex, String symbol, String range, String interval) throws IOException {
		MarketData.Instrument in = data.find(symbol);
		if (in == null) {
			send(ex, 404, "application/json", "{\"chart\":{\"result\":null,\"error\":{\"code\":\"Not Found\","
					+ "\"description\":\"No data found, symbol may be delisted\"}}}");
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		LocalDate last = data.lastSession(in, now);
		List<LocalDate> days = rangeDays(last, range);
		boolean intraday = interval.endsWith("m") && !interval.endsWith("mo") || interval.endsWith("h");
		List<MarketData.Bar> bars = intraday ? intradayBars(in, days, seconds(in, interval), now)
				: dayBars(in, days, interval, now);
		double prev = data.price(in, data.close(in, MarketData.previousWeekday(days.get(0))));
		StringBuilder sb = new StringBuilder("{\"chart\":{\"result\":[{\"meta\":");
		meta(sb, in, days, intraday, prev, now);
		sb.append(",\"dataGranularity\":").append(str(interval)).append(",\"range\":").append(str(range)).append('}');
		series(sb, in, bars);
		sb.append("}],\"error\":null}}");
		send(ex, 200, "application/json", sb.toString());
	}

	/** The day chart: a top-level array holding the last session in 2m bars with the limit prices. */
	private void dayChart(HttpExchange ex, String symbol) throws IOException {
		MarketData.Instrument in = data.find(symbol);
		if (in == null) {
			send(ex, 200, "application/json", "[]");
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		List<LocalDate> days = List.of(data.lastSession(in, now));
		double prev = data.price(in, data.close(in, MarketData.previousWeekday(days.get(0))));
		StringBuilder sb = new StringBuilder("[{\"chart\":{\"meta\":");
		meta(sb, in, days, true, prev, now);
		sb.append(",\"limitUpPrice\":").append(plain(prev * 1.1, in.decimals))
				.append(",\"limitDownPrice\":").append(plain(prev * 0.9, in.decimals)).append('}');
		series(sb, in, intradayBars(in, days, in.grid, now));
		sb.append("}}]");
		send(ex, 200, "application/json", sb.toString());
	}

	private static List<LocalDate> rangeDays(LocalDate last, String range) {
		if (range.endsWith("d")) {
			int n = Integer.parseInt(range.substring(0, range.length() - 1));
			List<LocalDate> out = new ArrayList<>();
			// Sessions here are every weekday, with no exchange holidays. A real exchange produces
			// no bars on a holiday, but this stub fills one in like any other weekday.
			for (LocalDate d = last; out.size() < n; d = MarketData.previousWeekday(d)) out.add(0, d);
			return out;
		}
		LocalDate from;
		if (range.equals("ytd")) from = last.withDayOfYear(1).minusDays(1);
		else if (range.endsWith("mo")) from = last.minusMonths(Integer.parseInt(range.substring(0, range.length() - 2)));
		else if (range.endsWith("y")) from = last.minusYears(Integer.parseInt(range.substring(0, range.length() - 1)));
		else from = last.minusYears(10); // max
		List<LocalDate> out = MarketData.sessions(from, last);
		if (out.isEmpty()) out.add(last);
		return out;
	}

	private static long seconds(MarketData.Instrument in, String interval) {
		long n = Long.parseLong(interval.replaceAll("[a-z]", ""));
		long s = interval.endsWith("h") ? n * 3600 : n * 60;
		return Math.max(in.grid, (s + in.grid - 1) / in.grid * in.grid);
	}

	private List<MarketData.Bar> intradayBars(MarketData.Instrument in, List<LocalDate> days, long step, long now) {
		List<MarketData.Bar> bars = new ArrayList<>();
		for (LocalDate d : days) {
			long open = data.open(in, d), e = data.end(in, d, now);
			if (e == open) bars.add(data.bar(in, d, open, open));
			for (long a = open; a < e; a += step) bars.add(data.bar(in, d, a, Math.min(a + step, e)));
		}
		return bars;
	}

	/** Daily bars, or weekly / monthly / quarterly ones merged from them, stamped with their first open. */
	private List<MarketData.Bar> dayBars(MarketData.Instrument in, List<LocalDate> days, String interval, long now) {
		List<MarketData.Bar> bars = new ArrayList<>();
		Object group = null;
		MarketData.Bar cur = null;
		for (LocalDate d : days) {
			MarketData.Bar b = data.day(in, d, now);
			Object g = interval.equals("1wk") ? d.get(IsoFields.WEEK_BASED_YEAR) * 100 + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
					: interval.equals("1mo") ? d.getYear() * 100 + d.getMonthValue()
					: interval.equals("3mo") ? d.getYear() * 10 + d.get(IsoFields.QUARTER_OF_YEAR)
					: (Object) d;
			if (cur == null || !g.equals(group)) {
				cur = new MarketData.Bar();
				cur.ts = b.ts;
				cur.o = b.o;
				cur.h = b.h;
				cur.l = b.l;
				bars.add(cur);
				group = g;
			}
			cur.h = Math.max(cur.h, b.h);
			cur.l = Math.min(cur.l, b.l);
			cur.c = b.c;
			cur.v += b.v;
		}
		return bars;
	}

	private void meta(StringBuilder sb, MarketData.Instrument in, List<LocalDate> days, boolean intraday, double prev, long now) {
		LocalDate last = days.get(days.size() - 1);
		long open = data.open(in, last), close = data.close(in, last);
		int offset = in.zone.getRules().getOffset(java.time.Instant.ofEpochSecond(open)).getTotalSeconds();
		String period = "{\"timezone\":" + str(in.zone.getRules().isDaylightSavings(java.time.Instant.ofEpochSecond(open))
				? TimeZone.getTimeZone(in.zone).getDisplayName(true, TimeZone.SHORT, Locale.US)
				: TimeZone.getTimeZone(in.zone).getDisplayName(false, TimeZone.SHORT, Locale.US));
		sb.append("{\"currency\":").append(str(in.currency))
				.append(",\"symbol\":").append(str(in.symbol))
				.append(",\"exchangeName\":").append(str(in.exchange))
				.append(",\"instrumentType\":").append(str(in.quoteType))
				.append(",\"regularMarketTime\":").append(data.end(in, last, now))
				.append(",\"gmtoffset\":").append(offset)
				.append(",\"exchangeTimezoneName\":").append(str(in.zone.getId()))
				.append(",\"regularMarketPrice\":").append(plain(data.price(in, data.end(in, last, now)), in.decimals))
				.append(",\"chartPreviousClose\":").append(plain(prev, in.decimals))
				.append(",\"previousClose\":").append(plain(prev, in.decimals))
				.append(",\"currentTradingPeriod\":{\"regular\":").append(period)
				.append(",\"start\":").append(open).append(",\"end\":").append(close)
				.append(",\"gmtoffset\":").append(offset).append("}}");
		if (intraday) {
			sb.append(",\"tradingPeriods\":[");
			for (int i = 0; i < days.size(); i++) {
				if (i > 0) sb.append(',');
				sb.append("[").append(period).append(",\"start\":").append(data.open(in, days.get(i)))
						.append(",\"end\":").append(data.close(in, days.get(i)))
						.append(",\"gmtoffset\":").append(offset).append("}]");
			}
			sb.append(']');
		}
	}

	private static void series(StringBuilder sb, MarketData.Instrument in, List<MarketData.Bar> bars) {
		StringBuilder ts = new StringBuilder(), o = new StringBuilder(), h = new StringBuilder(),
				l = new StringBuilder(), c = new StringBuilder(), v = new StringBuilder();
		for (int i = 0; i < bars.size(); i++) {
			String sep = i == 0 ? "" : ",";
			MarketData.Bar b = bars.get(i);
			ts.append(sep).append(b.ts);
			o.append(sep).append(plain(b.o, in.decimals));
			h.append(sep).append(plain(b.h, in.decimals));
			l.append(sep).append(plain(b.l, in.decimals));
			c.append(sep).append(plain(b.c, in.decimals));
			v.append(sep).append(b.v);
		}
		sb.append(",\"timestamp\":[").append(ts).append("],\"indicators\":{\"quote\":[{\"open\":[").append(o)
				.append("],\"high\":[").append(h).append("],\"low\":[").append(l).append("],\"close\":[").append(c)
				.append("],\"volume\":[").append(v).append("]}]}");
	}

	// ---- news ---------------------------------------------------------------------------------

	/** Publication times: hours before the latest session's end of the item's instrument (or New York). */
	private long published(String symbol, int index) {
		long now = System.currentTimeMillis() / 1000;
		MarketData.Instrument in = data.find(symbol.equals("*") ? "^GSPC" : symbol);
		long end = data.end(in, data.lastSession(in, now), now);
		return end - 3600L * (index * 5 + 1) - MarketData.seed(symbol) % 1800 / 60 * 60;
	}

	private static String link(String slug) {
		return "https://finance.yahoo.com/news/" + slug + ".html";
	}

	/** The stock feed: {"items":[{"title","link","publisher","published"}]} for the category's symbol. */
	private String newsFeed(String symbol) {
		StringBuilder sb = new StringBuilder("{\"items\":[");
		int n = 0;
		for (String[] f : data.news) {
			if (!f[1].equals(symbol)) continue;
			if (n > 0) sb.append(',');
			sb.append("{\"title\":").append(str(f[2])).append(",\"link\":").append(str(link(f[4])))
					.append(",\"publisher\":").append(str(f[3])).append(",\"published\":").append(published(symbol, n)).append('}');
			n++;
		}
		return sb.append("]}").toString();
	}

	/** The general feed: RSS 2.0 with title, link, pubDate and source per item. */
	private String rss() {
		SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		rfc.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n"
				+ "<title>Finance News</title>\n<link>https://finance.yahoo.com/</link>\n"
				+ "<description>Latest financial news</description>\n");
		int n = 0;
		for (String[] f : data.news) {
			if (!f[1].equals("*")) continue;
			sb.append("<item>\n<title>").append(xml(f[2])).append("</title>\n<link>").append(xml(link(f[4])))
					.append("</link>\n<pubDate>").append(rfc.format(new Date(published("*", n) * 1000)))
					.append("</pubDate>\n<source url=\"https://finance.yahoo.com/\">").append(xml(f[3]))
					.append("</source>\n<guid isPermaLink=\"false\">").append(xml(f[4])).append("</guid>\n</item>\n");
			n++;
		}
		return sb.append("</channel>\n</rss>\n").toString();
	}

	// ---- formatting ---------------------------------------------------------------------------

	static String plain(double v, int decimals) {
		return BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	private static String group(double v, int decimals) {
		DecimalFormat f = new DecimalFormat(decimals == 0 ? "#,##0" : "#,##0." + "0".repeat(decimals),
				DecimalFormatSymbols.getInstance(Locale.US));
		f.setRoundingMode(RoundingMode.HALF_UP);
		return f.format(v);
	}

	/** {"raw":…, "fmt":"1,234.56"} */
	private static String num(double v, int decimals) {
		return "{\"raw\":" + plain(v, Math.max(decimals, 2)) + ",\"fmt\":" + str(group(v, decimals)) + "}";
	}

	/** 52.12M, 2.95T */
	private static String abbrev(double v) {
		String[] units = {"", "k", "M", "B", "T"};
		int u = 0;
		while (Math.abs(v) >= 1000 && u < units.length - 1) {
			v /= 1000;
			u++;
		}
		return plain(v, u == 0 ? 0 : 2) + units[u];
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
