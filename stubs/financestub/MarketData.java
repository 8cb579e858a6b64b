// Stands in for the finance web services' market data (quotes, search, charts, exchange rates, news):
// the data model of the stand-in server FinanceServer. It reads market-data.txt and derives every
// price, volume and time from those lines and the clock, so quotes and charts always agree.
package financestub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MarketData {

	static final class Instrument {
		String kind, symbol, name, exchange, quoteType, typeDisp, currency;
		ZoneId zone;
		int openMin, closeMin, decimals = 2;
		long grid = 120; // seconds: prices are sampled on this grid from the session open
		double ref, swing = 1.0;
		long dailyVolume;
		Double eps, beta;
		Long shares;
		long seed, volumeSeed;
		String base, quote; // currency pairs only
	}

	/** One bar: start time, open, high, low, close (rounded) and volume. */
	static final class Bar {
		long ts;
		double o, h, l, c;
		long v;
	}

	final Map<String, Instrument> instruments = new LinkedHashMap<>();
	final Map<String, Double> perUsd = new LinkedHashMap<>();
	final List<String[]> news = new ArrayList<>();
	private final Map<String, Bar> dayCache = new ConcurrentHashMap<>();

	static MarketData load() throws IOException {
		MarketData d = new MarketData();
		for (String line : Files.readAllLines(dataFile().toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split(";", -1);
			if (f[0].equals("C")) {
				d.perUsd.put(f[1], Double.parseDouble(f[3]));
			} else if (f[0].equals("N")) {
				d.news.add(f);
			} else {
				Instrument in = new Instrument();
				in.kind = f[0];
				in.symbol = f[1];
				in.name = f[2];
				in.exchange = f[3];
				in.quoteType = f[4];
				in.typeDisp = f[5];
				in.currency = f[6];
				in.zone = ZoneId.of(f[7]);
				in.openMin = minutes(f[8]);
				in.closeMin = minutes(f[9]);
				in.ref = Double.parseDouble(f[10]);
				in.dailyVolume = Long.parseLong(f[11]);
				in.eps = f[12].isEmpty() ? null : Double.valueOf(f[12]);
				in.beta = f[13].isEmpty() ? null : Double.valueOf(f[13]);
				in.shares = f[14].isEmpty() ? null : Long.valueOf(f[14]);
				in.swing = in.kind.equals("I") ? 0.6 : 1.0;
				in.seed = seed(in.symbol);
				in.volumeSeed = seed(in.symbol + "#v");
				d.instruments.put(in.symbol, in);
			}
		}
		return d;
	}

	/** The data file: -Dfinancestub.data, else stubs/financestub/market-data.txt above the working or class directory. */
	private static File dataFile() throws IOException {
		String p = System.getProperty("financestub.data");
		if (p != null) return new File(p);
		List<File> starts = new ArrayList<>();
		starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
		try {
			starts.add(new File(MarketData.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception e) {
		}
		for (File dir : starts) {
			for (File f = dir; f != null; f = f.getParentFile()) {
				File c = new File(f, "stubs/financestub/market-data.txt");
				if (c.isFile()) return c;
			}
		}
		throw new IOException("stubs/financestub/market-data.txt not found");
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** A known symbol, or a currency pair such as USDEUR=X made from two known currencies; else null. */
	Instrument find(String symbol) {
		Instrument in = instruments.get(symbol);
		if (in != null || !symbol.matches("[A-Z]{6}=X")) return in;
		String b = symbol.substring(0, 3), q = symbol.substring(3, 6);
		if (!perUsd.containsKey(b) || !perUsd.containsKey(q)) return null;
		in = new Instrument();
		in.kind = "C";
		in.symbol = symbol;
		in.name = b + "/" + q;
		in.exchange = "CCY";
		in.quoteType = "CURRENCY";
		in.typeDisp = "Currency";
		in.currency = q;
		in.zone = ZoneId.of("Europe/London");
		in.openMin = 0;
		in.closeMin = 24 * 60;
		in.decimals = 4;
		in.grid = 1800;
		in.base = b;
		in.quote = q;
		in.ref = perUsd.get(q) / perUsd.get(b);
		return in;
	}

	// ---- price model ------------------------------------------------------------------------

	private static final double[] PERIOD = {1800, 7200, 60480, 345600, 1468800, 5443200, 16416000, 43200000};
	private static final double[] AMP = {0.001, 0.002, 0.006, 0.012, 0.02, 0.04, 0.06, 0.09};

	static long mix(long z) {
		z += 0x9E3779B97F4A7C15L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	static double frac(long seed, long v) {
		return (mix(seed * 31 + v) >>> 11) / (double) (1L << 53);
	}

	static long seed(String key) {
		long h = 1125899906842597L;
		for (int i = 0; i < key.length(); i++) h = 31 * h + key.charAt(i);
		return mix(h);
	}

	/** A smooth deterministic wave in about -0.23..0.23 for one key, sampled at time t. */
	private static double wave(long s, long t) {
		double x = 0;
		for (int k = 0; k < PERIOD.length; k++) {
			x += AMP[k] * Math.sin(2 * Math.PI * t / PERIOD[k] + 2 * Math.PI * frac(s, k));
		}
		return x + 0.003 * (frac(s, Math.floorDiv(t, 120)) - 0.5);
	}

	private double usdRate(String ccy, long t) {
		return ccy.equals("USD") ? 1.0 : perUsd.get(ccy) * Math.exp(0.15 * wave(seed("FX" + ccy), t));
	}

	/** The instrument's price at time t, rounded to its decimals. */
	double price(Instrument in, long t) {
		double p = in.base != null ? usdRate(in.quote, t) / usdRate(in.base, t)
				: in.ref * Math.exp(in.swing * wave(in.seed, t));
		return round(p, in.decimals);
	}

	static double round(double v, int decimals) {
		double scale = Math.pow(10, decimals);
		return Math.round(v * scale) / scale;
	}

	/** Volume traded in the grid slot starting at s of the session [open, close). */
	private long slotVolume(Instrument in, long s, long open, long close) {
		if (in.dailyVolume == 0) return 0;
		double slots = (close - open) / (double) in.grid;
		double pos = (s - open) / (double) (close - open) * 2 - 1;
		double shape = (0.4 + 1.2 * frac(in.volumeSeed, s / in.grid)) * (0.7 + 0.9 * pos * pos);
		return Math.round(in.dailyVolume / slots * shape);
	}

	// ---- sessions ---------------------------------------------------------------------------

	long open(Instrument in, LocalDate d) {
		return d.atStartOfDay(in.zone).plusMinutes(in.openMin).toEpochSecond();
	}

	long close(Instrument in, LocalDate d) {
		return d.atStartOfDay(in.zone).plusMinutes(in.closeMin).toEpochSecond();
	}

	/**
	 * Every weekday counts as a trading session in this stub, exchange holidays included, unlike
	 * real exchanges, which stay closed on them; previousWeekday, lastSession and sessions all
	 * follow this rule.
	 */
	static boolean weekday(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	static LocalDate previousWeekday(LocalDate d) {
		do d = d.minusDays(1); while (!weekday(d));
		return d;
	}

	/** The latest session that has opened by now. */
	LocalDate lastSession(Instrument in, long now) {
		LocalDate d = Instant.ofEpochSecond(now).atZone(in.zone).toLocalDate();
		while (!weekday(d) || open(in, d) > now) d = d.minusDays(1);
		return d;
	}

	/** The time of the last price of session d: its close, or the last grid point before now. */
	long end(Instrument in, LocalDate d, long now) {
		long open = open(in, d), close = close(in, d);
		if (now >= close) return close;
		return open + (now - open) / in.grid * in.grid;
	}

	/** A bar over [a, b] of session d: prices on the grid points, volume of the slots it covers. */
	Bar bar(Instrument in, LocalDate d, long a, long b) {
		long open = open(in, d), close = close(in, d);
		Bar bar = new Bar();
		bar.ts = a;
		bar.o = price(in, a);
		bar.c = price(in, b);
		bar.h = Math.max(bar.o, bar.c);
		bar.l = Math.min(bar.o, bar.c);
		for (long t = a + in.grid; t < b; t += in.grid) {
			double p = price(in, t);
			bar.h = Math.max(bar.h, p);
			bar.l = Math.min(bar.l, p);
		}
		for (long s = a; s < b; s += in.grid) bar.v += slotVolume(in, s, open, close);
		return bar;
	}

	/** Session d as one bar up to now; finished sessions are kept. */
	Bar day(Instrument in, LocalDate d, long now) {
		long e = end(in, d, now);
		boolean done = e == close(in, d);
		String key = in.symbol + "@" + d;
		Bar b = done ? dayCache.get(key) : null;
		if (b == null) {
			b = bar(in, d, open(in, d), e);
			if (done) dayCache.put(key, b);
		}
		return b;
	}

	/** Sessions from (exclusive) 'from' up to and including 'last'. */
	static List<LocalDate> sessions(LocalDate from, LocalDate last) {
		List<LocalDate> out = new ArrayList<>();
		for (LocalDate d = from.plusDays(1); !d.isAfter(last); d = d.plusDays(1)) {
			if (weekday(d)) out.add(d);
		}
		return out;
	}
}
