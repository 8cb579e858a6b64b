/*
 * Downloads chart JSON on a worker thread and hands the outcome to a Handler as a Message whose
 * what is 101 on success or 102 on failure. run reads the whole body first. Only if that read
 * succeeded does it pass the text to parseChartResponse, which copies the meta fields and the
 * candles into the Message's Bundle. Candles are stored under indexed keys ts_, v_, z_, o_, h_ and
 * l_, running from 0 to size-1. Each parse also overwrites the static
 * ChartSettings.exchangeTimezone, which all charts share.
 */
package app.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import common.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartFetchThread extends Thread {
   private final String tag = "ChartConnection";
   private Handler handler;
   private String url;

   /**
    * Only stores its arguments; no request is made until start() runs run on the new thread.
    */
   public ChartFetchThread(Handler handler, String url) {
      this.handler = handler;
      this.url = url;
   }

   // Fills data with the candles and returns 101 on success, 102 on failure
   private int parseChartResponse(String jsonStr, Bundle data) {
      int size = 0;

      try {
         // The expected path is chart.result[0]. A missing key or a value of another type throws
         // into the catch, which gives 102.
         JSONObject json = new JSONObject(jsonStr);
         JSONObject secondLevel = (JSONObject)json.get("chart");
         JSONArray arrayA = (JSONArray)secondLevel.get("result");
         JSONObject result = (JSONObject)arrayA.get(0);
         JSONArray timestamps;
         // A missing timestamp array is only recorded here. The meta fields below are therefore
         // still written to the Bundle before the null check further down returns 102.
         if (result.has("timestamp")) {
            timestamps = (JSONArray)result.get("timestamp");
         } else {
            timestamps = null;
         }

         JSONObject indicators = (JSONObject)result.get("indicators");
         JSONObject meta = (JSONObject)result.get("meta");
         // This writes a static field shared by every chart, so the last response parsed sets the
         // timezone. A response without the name resets it to the default.
         if (meta.has("exchangeTimezoneName")) {
            ChartSettings.exchangeTimezone = meta.getString("exchangeTimezoneName");
         } else {
            ChartSettings.exchangeTimezone = "America/New_York";
         }

         if (meta.has("previousClose")) {
            data.putString("previousClose", meta.getString("previousClose"));
         } else {
            // The "-" placeholder is one of the strings NumberParser.parseNumber maps to its
            // -100000 sentinel.
            data.putString("previousClose", "-");
         }

         JSONArray arrayYahooVol;
         // The bounds come from the first entry of the first tradingPeriods group, else from
         // currentTradingPeriod.regular. With neither present, tsStart and tsEnd are left out of
         // the Bundle.
         if (meta.has("tradingPeriods")) {
            arrayYahooVol = (JSONArray)meta.get("tradingPeriods");
            JSONArray subArrayTradingPeriods = (JSONArray)arrayYahooVol.get(0);
            JSONObject obSubArrayTradingPeriods = (JSONObject)subArrayTradingPeriods.get(0);
            long startTs = Long.parseLong(obSubArrayTradingPeriods.getString("start"));
            long endTs = Long.parseLong(obSubArrayTradingPeriods.getString("end"));
            data.putLong("tsStart", startTs);
            data.putLong("tsEnd", endTs);
         } else if (meta.has("currentTradingPeriod")) {
            JSONObject currentTradingPeriod = (JSONObject)meta.get("currentTradingPeriod");
            JSONObject currentTradingPeriodRegular = (JSONObject)currentTradingPeriod.get("regular");
            long startTs = Long.parseLong(currentTradingPeriodRegular.getString("start"));
            long endTs = Long.parseLong(currentTradingPeriodRegular.getString("end"));
            data.putLong("tsStart", startTs);
            data.putLong("tsEnd", endTs);
         }

         arrayYahooVol = (JSONArray)indicators.get("quote");
         JSONObject arrayQuote = (JSONObject)arrayYahooVol.get(0);
         if (!arrayQuote.has("close")) {
            data.putInt("size", 0);
            return 102;
         }

         if (timestamps == null) {
            data.putInt("size", 0);
            return 102;
         }

         JSONArray arrayClose = (JSONArray)arrayQuote.get("close");
         JSONArray arrayVolume = (JSONArray)arrayQuote.get("volume");
         JSONArray arrayHigh = (JSONArray)arrayQuote.get("high");
         JSONArray arrayLow = (JSONArray)arrayQuote.get("low");
         JSONArray arrayOpen = (JSONArray)arrayQuote.get("open");
         // Only the timestamp and close lengths are compared. A shorter volume, high, low or open
         // array makes getString throw inside the loop, which fails the whole parse.
         int arrayCloseSize = timestamps.length();
         if (arrayCloseSize != arrayClose.length()) {
            data.putInt("size", 0);
            return 102;
         }

         size = 0;

         for(int i = 0; i < arrayCloseSize; ++i) {
            String closeStr = arrayClose.getString(i);
            String volumeStr = arrayVolume.getString(i);
            String highStr = arrayHigh.getString(i);
            String lowStr = arrayLow.getString(i);
            String openStr = arrayOpen.getString(i);
            // A JSON null close reads back as the string "null", and that row is skipped so later
            // rows shift down. For example, closes 1.5, null, 2.0 store indexes 0 and 1 with size
            // 2, and ts_1 holds the third timestamp. A null in any other field of a kept row
            // throws and fails the parse.
            if (!"null".equals(closeStr)) {
               float z = Float.parseFloat(closeStr);
               long v = Long.parseLong(volumeStr);
               float h = Float.parseFloat(highStr);
               float l = Float.parseFloat(lowStr);
               float o = Float.parseFloat(openStr);
               long ts = Long.parseLong(timestamps.getString(i));
               data.putLong("ts_" + size, ts);
               data.putLong("v_" + size, v);
               data.putFloat("z_" + size, z);
               data.putFloat("o_" + size, o);
               data.putFloat("h_" + size, h);
               data.putFloat("l_" + size, l);
               ++size;
            }
         }

         // size counts stored rows, not input rows, and is the bound a reader must iterate to.
         data.putInt("size", size);
         return 101;
      } catch (Exception e) {
         // Keys written before the exception stay in the Bundle; only size is reset to 0.
         data.putInt("size", 0);
         return 102;
      }
   }

   @Override
   public void run() {
      // Stays 101 unless reading fails; after a good read, the parser decides the final code.
      int status = 101;
      HttpURLConnection con = null;

      String lines;
      try {
         URL url = new URL(this.url);
         con = (HttpURLConnection)url.openConnection();
         // Both waits are capped at 30 seconds. A timeout throws into the catch below and yields
         // 102.
         con.setConnectTimeout(30000);
         con.setReadTimeout(30000);
         con.setRequestProperty("User-Agent", AppConstants.USER_AGENT);
         // getInputStream throws for HTTP error responses, so those also end as 102. The body is
         // decoded with the platform default charset.
         BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
         StringBuilder builder = new StringBuilder();

         while(true) {
            String line;
            if ((line = reader.readLine()) == null) {
               reader.close();
               lines = builder.toString();
               break;
            }

            // readLine drops line breaks, so each line is appended followed by ';' in their place.
            builder.append(line).append(";");
         }
      } catch (Exception e) {
         lines = "";
         status = 102;
      } finally {
         // Runs on success and failure alike, releasing the connection either way.
         if (con != null) {
            con.disconnect();
         }

      }

      Message msg = new Message();
      // On a download failure this Bundle is sent empty, without even a size key.
      Bundle data = new Bundle();
      if (status == 101) {
         status = this.parseChartResponse(lines, data);
      }

      msg.setData(data);
      msg.what = status;
      // sendMessage queues the Message for the Handler's own thread, so the receiver never runs on
      // this worker.
      this.handler.sendMessage(msg);
   }
}
