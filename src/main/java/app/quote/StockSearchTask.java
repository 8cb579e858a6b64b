/*
 * Runs one search request on a background thread, keeps the results that pass an exchange/suffix
 * filter, and posts them to a Handler. run downloads the body, and parseSearch walks the quotes
 * array and asks matchesFilter about each entry. The Message carries a code (1 parsed, 8 parse
 * failure, 5 network failure) and a Bundle of renumbered per-result keys with a StockSize count.
 */
package app.quote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import common.AppConstants;

public class StockSearchTask extends Thread {
    private String url;
    private Handler handler;
    /**
     * Chooses which exchange table matchesFilter uses when filtering is enabled.
     */
    boolean filterByExchange;
    private final String tag ="YaSearch";

    public StockSearchTask(Handler hand, String url, boolean filterByExch) {
        this.handler=hand;
        this.url = url;
        this.filterByExchange = filterByExch;
    }

    /**
     * Kept entries are renumbered from 0 by nres, so rejected ones leave no gaps: with results A
     * kept, B rejected and C kept, C is written under "1_". Returns 1 with StockSize set, or 8
     * with StockSize 0 on any JSON error; keys already written then remain.
     */
    public int parseSearch(String str, Bundle data){
        try {
            JSONObject jsonObm = new JSONObject(str);
            JSONArray myarray=(JSONArray) jsonObm.get("quotes");

            int tot=myarray.length();
            int nres=0;

            String index;
            JSONObject quoteObm;
            for (int i=0; i<tot; i++){
                index=String.valueOf(nres);
                quoteObm=(JSONObject) myarray.get(i);
                // Entries lacking either exchange or symbol are skipped without counting.
                if (quoteObm.has("exchange") && quoteObm.has("symbol")) {
                    // quoteType may be absent; optString gives "" for it instead of ending the parse.
                    if (matchesFilter(quoteObm.getString("exchange"), quoteObm.getString("symbol"), quoteObm.optString("quoteType"))) {
                        data.putString(index + "_t", quoteObm.getString("symbol"));
                        data.putString(index + "_x", quoteObm.getString("exchange"));
                        // The display name falls back from longname to shortname and then to the
                        // symbol itself.
                        if (quoteObm.has("longname")) data.putString(index + "_nq", quoteObm.getString("longname"));
                        else if (quoteObm.has("shortname")) data.putString(index + "_nq", quoteObm.getString("shortname"));
                        else data.putString(index + "_nq", quoteObm.getString("symbol"));
                        // The display type falls back to the exchange code when typeDisp is
                        // absent.
                        if (quoteObm.has("typeDisp")) data.putString(index + "_exchDisp", quoteObm.getString("typeDisp"));
                        else data.putString(index + "_exchDisp", quoteObm.getString("exchange"));

                        nres++;

                    }
                }
            }

            data.putInt("StockSize", nres);
            return 1;
        } catch (Exception e) {
        }
        data.putInt("StockSize", 0);
        return 8;
    }

    /**
     * FILTER_ALL accepts everything. Otherwise a result passes if its exchange equals the first
     * column of a row in the chosen code table, or if its symbol ends with a listed suffix.
     */
    public boolean matchesFilter(String exchange, String symbol, String quoteType) {
        if (AppConstants.FILTER_ALL) return true;

        if (AppConstants.FILTER_ENABLED) {
            if (filterByExchange) {
                for (String[] ec : AppConstants.EXCHANGE_CODES_FILTER)
                    if (ec[0].equals(exchange)) return true;
                for (String sfx : AppConstants.SUFFIXES) {
                    // An empty entry acts as the end of the suffix list, so suffixes after it are
                    // never tried.
                    if (sfx.equals("")) break;
                    if (symbol.endsWith(sfx)) return true;
                }
                return false;
            } else {
                for (String[] ec : AppConstants.EXCHANGE_CODES_DEFAULT)
                    if (ec[0].equals(exchange)) return true;
                for (String sfx : AppConstants.SUFFIXES) {
                    if (sfx.equals("")) break;
                    if (symbol.endsWith(sfx)) return true;
                }
                return false;
            }
        } else {
            // With filtering disabled, the FILTER table is still used and suffixes are checked
            // first; this order does not change the result.
            for (String sfx : AppConstants.SUFFIXES) {
                if (sfx.equals("")) break;
                if (symbol.endsWith(sfx)) return true;
            }
            for (String[] ec : AppConstants.EXCHANGE_CODES_FILTER)
                if (ec[0].equals(exchange)) return true;
            return false;
        }
    }

    @Override
    public void run() {
        int qcode;
        Message msg = new Message();
        Bundle data = new Bundle();

        HttpURLConnection urlConnection = null;

        try
        {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setRequestProperty("User-Agent", AppConstants.USER_AGENT);
            // There is no status check: for an error status getInputStream throws, and the catch
            // turns that into code 5.
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);

            streamReader.close();

            String responseJson = responseStrBuilder.toString();
            qcode=parseSearch(responseJson, data);
        }
        catch (Exception e){
            qcode=5;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        msg.what=qcode;
        // The Bundle is attached on every outcome and is empty after a network failure.
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
