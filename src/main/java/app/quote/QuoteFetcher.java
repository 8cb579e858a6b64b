/*
 * Fetches quote JSON on a background thread and reports the outcome to a Handler as one Message,
 * whose what code and Bundle carry the result. Each of up to three passes installs a fresh
 * process-wide CookieManager and reads a crumb token from the crumb page, falling back to the
 * getcrumb endpoint. It then formats the URL template with a query host and that crumb and
 * requests it, and the first HTTP 200 body ends the retries. The body is parsed by mode, either as
 * a list of quotes or as one detailed quote, into Bundle keys built from the field tables in
 * AppConstants.
 */
package app.quote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import common.AppConstants;

/**
 * One-shot worker: run does a single fetch and a single send, and a Thread can be started only
 * once, so each refresh needs a new instance.
 */
public class QuoteFetcher extends Thread {
    /**
     * Read by String.format with the query host number (an int) as the first argument and the
     * crumb string as the second, so its format specifiers must match that order and those types.
     */
    private String urlTemplate;
    /**
     * Receives one Message per run, delivered on whatever thread this Handler is bound to.
     */
    private Handler handler;
    private String secondUrl;
    private int mode;       // AppConstants.QUOTES_MODE selects list parsing
    private int queryType;  // passed back as "QueryType"

    public QuoteFetcher(Handler handler, String urlTemplate, int mode, int queryType, String secondUrl) {
        this.handler = handler;
        this.urlTemplate = urlTemplate;
        this.secondUrl = secondUrl;
        this.mode = mode;
        this.queryType = queryType;
    }

    /**
     * Asks the crumb endpoint directly on query1 or query2. Returns "" on any exception, non-200
     * status or empty body.
     */
    private String fetchCrumb() {
        // Math.random() lies in [0,1), so the product plus 1 lies in [1,3) and the floor picks
        // host 1 or 2 with equal odds.
        int host = (int) Math.floor(Math.random() * 2 + 1);
        String crumb = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://query" + host + ".finance.yahoo.com/v1/test/getcrumb");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("User-Agent", AppConstants.USER_AGENT);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the body is kept as the token, and anything after a line
                // break is ignored.
                crumb = reader.readLine();
                if (crumb == null) crumb = "";
                reader.close();
            }
        } catch (Exception e) {
        } finally {
            // Runs after both success and exception, so the connection is released even when the
            // status check or the read throws.
            if (conn != null) conn.disconnect();
        }
        return crumb;
    }

    /**
     * Writes one set of list fields per result under keys "<i>_<field>" and returns 4 on success
     * or 8 on failure. org.json's get throws on a missing key, so a body without quoteResponse or
     * result ends in the catch with 8. Entries written before such a throw stay in the Bundle, but
     * StockSize is not set.
     */
    private int parseQuotes(String response, Bundle data) {
        int size = 0;
        try {
            JSONObject jsonObm = new JSONObject(response);
            JSONObject quoteResponseObm = (JSONObject) jsonObm.get("quoteResponse");
            if (quoteResponseObm == null) return 8;
            JSONArray resultObm = (JSONArray) quoteResponseObm.get("result");
            if (resultObm != null) {
                // An empty result array counts as a failure (8), not as an empty list with
                // StockSize 0.
                size = resultObm.length();
                if (size <= 0) return 8;
            } else {
                size = 0;
            }
            // Example: with three results where the second has no symbol, only "0_" keys are
            // written and StockSize becomes 1. If the first result has no symbol, StockSize is 0
            // and the method still returns 4.
            for (int i = 0; i < size; i++) {
                String index = String.valueOf(i);
                JSONObject quoteObm = (JSONObject) resultObm.get(i);
                if (!quoteObm.has("symbol")) {
                    // Stops at the first entry without a symbol. StockSize counts only the entries
                    // written before it.
                    size = i;
                    break;
                }

                String symbol = quoteObm.getString("symbol");
                // Each numeric field is an object whose fmt string is copied as is; a missing
                // field becomes "" instead of failing the entry.
                String price = quoteObm.has("regularMarketPrice")
                        ? ((JSONObject) quoteObm.get("regularMarketPrice")).getString("fmt") : "";
                String change = quoteObm.has("regularMarketChange")
                        ? ((JSONObject) quoteObm.get("regularMarketChange")).getString("fmt") : "";
                String percentage = quoteObm.has("regularMarketChangePercent")
                        ? ((JSONObject) quoteObm.get("regularMarketChangePercent")).getString("fmt").replace("%", "") : "";
                String marketTime = quoteObm.has("regularMarketTime")
                        ? ((JSONObject) quoteObm.get("regularMarketTime")).getString("fmt") : "";

                // Adds a plus sign to positive changes: "1.25" becomes "+1.25", while "-0.40",
                // "0.00" and one-character values such as "0" are left unchanged.
                if (change.length() > 1 && !change.startsWith("-") && !"0.00".equals(change))
                    change = "+" + change;

                data.putString(index + "_" + AppConstants.LIST_FIELDS[0][0], symbol);
                // The second list field is always written empty, so each written entry carries all
                // six keys.
                data.putString(index + "_" + AppConstants.LIST_FIELDS[1][0], "");
                data.putString(index + "_" + AppConstants.LIST_FIELDS[2][0], price);
                data.putString(index + "_" + AppConstants.LIST_FIELDS[3][0], change);
                data.putString(index + "_" + AppConstants.LIST_FIELDS[4][0], percentage);
                data.putString(index + "_" + AppConstants.LIST_FIELDS[5][0], marketTime);
            }
        } catch (Exception e) {
            return 8;
        }
        // Reached only when no exception occurred, with size being the number of entries actually
        // written.
        data.putInt("StockSize", size);
        return 4;
    }

    /**
     * Reads only the first result into detail fields keyed "1_<field>" (prefix 1, unlike the
     * 0-based list keys). Returns 4 on success, or 8 when the body cannot be parsed, has no
     * results, or its first result lacks a symbol.
     */
    private int parseSingleQuote(String response, Bundle data) {
        try {
            JSONObject jsonObm = new JSONObject(response);
            JSONObject quoteResponseObm = (JSONObject) jsonObm.get("quoteResponse");
            if (quoteResponseObm == null) return 8;
            JSONArray resultObm = (JSONArray) quoteResponseObm.get("result");
            // An empty array fails here, before index 0 is read.
            if (resultObm.length() <= 0) return 8;

            JSONObject myObm = (JSONObject) resultObm.get(0);
            if (myObm == null || !myObm.has("symbol")) return 8;

            String symbol = myObm.getString("symbol");
            // Absent fields get the marker "N/A", and every put below turns it into "", so a
            // return of 4 leaves all sixteen detail keys in the Bundle.
            String price = myObm.has("regularMarketPrice")
                    ? ((JSONObject) myObm.get("regularMarketPrice")).getString("fmt") : "N/A";
            String chg = myObm.has("regularMarketChange")
                    ? ((JSONObject) myObm.get("regularMarketChange")).getString("fmt") : "N/A";
            String chgp = myObm.has("regularMarketChangePercent")
                    ? ((JSONObject) myObm.get("regularMarketChangePercent")).getString("fmt").replace("%", "") : "N/A";
            String mktTime = myObm.has("regularMarketTime")
                    ? ((JSONObject) myObm.get("regularMarketTime")).getString("fmt") : "N/A";
            String op = myObm.has("regularMarketOpen")
                    ? ((JSONObject) myObm.get("regularMarketOpen")).getString("fmt") : "N/A";
            String pcp = myObm.has("regularMarketPreviousClose")
                    ? ((JSONObject) myObm.get("regularMarketPreviousClose")).getString("fmt") : "N/A";
            // Volume is read from longFmt rather than fmt, unlike every other field here.
            String vlu = myObm.has("regularMarketVolume")
                    ? ((JSONObject) myObm.get("regularMarketVolume")).getString("longFmt") : "N/A";
            String dayHigh = myObm.has("regularMarketDayHigh")
                    ? ((JSONObject) myObm.get("regularMarketDayHigh")).getString("fmt") : "N/A";
            String dayLow = myObm.has("regularMarketDayLow")
                    ? ((JSONObject) myObm.get("regularMarketDayLow")).getString("fmt") : "N/A";
            String yearHigh = myObm.has("fiftyTwoWeekHigh")
                    ? ((JSONObject) myObm.get("fiftyTwoWeekHigh")).getString("fmt") : "N/A";
            String yearLow = myObm.has("fiftyTwoWeekLow")
                    ? ((JSONObject) myObm.get("fiftyTwoWeekLow")).getString("fmt") : "N/A";
            String earnP = myObm.has("epsTrailingTwelveMonths")
                    ? ((JSONObject) myObm.get("epsTrailingTwelveMonths")).getString("fmt") : "N/A";
            String pe = myObm.has("trailingPE")
                    ? ((JSONObject) myObm.get("trailingPE")).getString("fmt") : "N/A";
            String mktC = myObm.has("marketCap")
                    ? ((JSONObject) myObm.get("marketCap")).getString("fmt") : "N/A";
            String beta = myObm.has("beta")
                    ? ((JSONObject) myObm.get("beta")).getString("fmt") : "N/A";

            // Same plus-sign rule as the list parser. The N/A marker is also excluded, since it is
            // three characters long and not negative, and would otherwise become "+N/A".
            if (chg.length() > 1 && !chg.startsWith("-") && !"0.00".equals(chg) && !chg.equals("N/A"))
                chg = "+" + chg;

            data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_SYMBOL][0], symbol);
            if ("N/A".equals(price)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_PRICE][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_PRICE][0], price);
            if ("N/A".equals(chg)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_CHANGE][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_CHANGE][0], chg);
            if ("N/A".equals(chgp)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_CHANGE_PCT][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_CHANGE_PCT][0], chgp);
            if ("N/A".equals(vlu)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_VOLUME][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_VOLUME][0], vlu);
            if ("N/A".equals(op)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_OPEN][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_OPEN][0], op);
            if ("N/A".equals(dayHigh)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_DAY_HIGH][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_DAY_HIGH][0], dayHigh);
            if ("N/A".equals(dayLow)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_DAY_LOW][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_DAY_LOW][0], dayLow);
            if ("N/A".equals(yearHigh)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_52W_HIGH][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_52W_HIGH][0], yearHigh);
            if ("N/A".equals(yearLow)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_52W_LOW][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_52W_LOW][0], yearLow);
            if ("N/A".equals(pe)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_PE][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_PE][0], pe);
            if ("N/A".equals(earnP)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_EPS][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_EPS][0], earnP);
            if ("N/A".equals(mktTime)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_TIME][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_TIME][0], mktTime);
            if ("N/A".equals(mktC)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_MARKET_CAP][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_MARKET_CAP][0], mktC);
            if ("N/A".equals(beta)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_BETA][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_BETA][0], beta);
            if ("N/A".equals(pcp)) data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_PREV_CLOSE][0], "");
            else data.putString("1_" + AppConstants.DETAIL_FIELDS[AppConstants.FIELD_PREV_CLOSE][0], pcp);
            return 4;
        } catch (Exception e) {
            return 8;
        }
    }

    /**
     * Runs the retry loop, then parses and reports. bcode stays 5 unless a quote request returns
     * HTTP 200; it then becomes 6, and respStr holds that body with its lines joined without
     * separators.
     */
    private void fetchAndSend() {
        String crumb = "";
        int queryHost;
        int delay;
        Bundle data = new Bundle();
        HttpURLConnection urlConnection = null;
        delay = (int) Math.floor(Math.random() * 600 + 1500);
        // Host 1 or 2, as in fetchCrumb; it is swapped on each pass, so consecutive attempts go to
        // different hosts.
        queryHost = (int) Math.floor(Math.random() * 2 + 1);
        int interval;
        int bcode = 5;
        String respStr = "";

        // At most three passes (interval 0, 1, 2). A success sets interval to 6, and the loop's
        // increment then ends it.
        for (interval = 0; interval <= 2; interval++) {

            // CookieHandler.setDefault is process-wide, so every HttpURLConnection in the app,
            // including those on other threads, uses this pass's CookieManager until it is reset
            // at the end of the pass. Cookies set by the crumb page are therefore sent along with
            // the getcrumb and quote requests.
            CookieHandler.setDefault(null);
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);

            // Fetch crumb token
            crumb = "";
            urlConnection = null;
            try {
                URL url = new URL(AppConstants.CRUMB_PAGE_URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
                urlConnection.setRequestProperty("User-Agent", AppConstants.USER_AGENT);
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String response = "";
                    // Scans the HTML line by line for a trimmed line that starts with the quoted
                    // crumb key. For example, "crumb":"abc", splits on the colon into two parts,
                    // and removing quotes and commas from the second part leaves abc. A line whose
                    // value holds another colon splits into more than two parts and is skipped,
                    // and the scan goes on.
                    while ((response = streamReader.readLine()) != null) {
                        String trimmed = response.trim();
                        if (trimmed.startsWith("\"crumb\"")) {
                            String[] split=trimmed.split(":");
                            if (split.length==2) {
                                response = split[1];
                                response = response.replace("\"", "");
                                response = response.replace(",", "");
                                response = response.trim();
                                crumb = response;
                                break;
                            }
                        }
                    }
                    streamReader.close();
                }
            } catch (Exception e) {
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            // Fetch quote data
            urlConnection = null;
            try {
                delay = (int) Math.floor(Math.random() * 600 + 1300 + interval * 200);
                // The getcrumb endpoint is called on every pass, but its token is used only when
                // the page scan found none; if both are empty, the URL is built with an empty
                // crumb.
                String techToken = fetchCrumb();
                if (crumb.equals("")) crumb = techToken;

                // The host is substituted before it is swapped, so this pass uses the current host
                // and the next pass uses the other one.
                String queryUrlStr = String.format(urlTemplate, queryHost, crumb);
                if (queryHost == 1) queryHost = 2;
                else queryHost = 1;

                URL queryUrl = new URL(queryUrlStr);
                urlConnection = (HttpURLConnection) queryUrl.openConnection();
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setRequestProperty("User-Agent", AppConstants.USER_AGENT);
                // Only a 200 counts as success; any other status leaves bcode at 5, and the loop
                // tries again.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder responseStrBuilder = new StringBuilder();

                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null) {
                        responseStrBuilder.append(inputStr);
                    }
                    streamReader.close();
                    respStr = responseStrBuilder.toString();
                    // ends the retries after this pass's cookie cleanup
                    interval = 6;
                    bcode = 6;
                }
            } catch (Exception e) {
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            // The pause between passes is 2400 to 2999 ms, and this is the value the sleep below
            // uses.
            delay = (int) Math.floor(Math.random() * 600 + 2400);

            // Clears the cookies and unregisters the handler, so the next pass starts with an
            // empty cookie session.
            cookieManager.getCookieStore().removeAll();
            CookieHandler.setDefault(null);
            // Waits before the next pass; a success sets interval to 6, so none follows it.
            if (interval < 2) {
                try {
                    // An interrupt only cuts this pause short; the loop still continues.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
            }
        }

        // what is 1 with the parsed Bundle attached, 8 when parsing failed (no data attached), and
        // 5 when no pass got a 200.
        Message msg = new Message();
        if (bcode == 6) {
            // QueryType is added before parsing, but the Bundle reaches the Handler only when what
            // is 1.
            data.putInt("QueryType", queryType);
            int ecode;
            if (mode == AppConstants.QUOTES_MODE) {
                ecode = parseQuotes(respStr, data);
            } else {
                ecode = parseSingleQuote(respStr, data);
            }
            if (ecode != 3) {
                if (ecode != 8) {
                    msg.what = 1;
                    msg.setData(data);
                }
                else msg.what = 8;
            }
            else msg.what = 3;
        }
        else msg.what = 5;
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        // Every network wait, up to 30 s per connect and per read, runs on this worker thread.
        fetchAndSend();
    }
}
