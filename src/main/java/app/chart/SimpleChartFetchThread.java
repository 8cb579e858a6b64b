/*
 * Fetches chart JSON on a worker thread and posts it to a Handler with what set to 101 or 102,
 * using the same read-then-parse flow as ChartFetchThread. Here the response's top level is an
 * array whose first element holds the chart object, and the timestamp array is required.
 * Trading-period bounds come only from tradingPeriods, limitUpPrice and limitDownPrice are added
 * to the Bundle, and no User-Agent header is sent. Parsing likewise overwrites the shared static
 * ChartSettings.exchangeTimezone and stores candles under ts_, v_, z_, o_, h_ and l_ keys indexed
 * 0 to size-1.
 */
package app.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleChartFetchThread extends Thread {
   private final String tag = "ChartConnection";
   private Handler handler;
   private String url;

   public SimpleChartFetchThread(Handler handler, String url) {
      this.handler = handler;
      this.url = url;
   }

   // Fills data with the candles and returns 101 on success, 102 on failure
   private int parseChartResponse(String jsonStr, Bundle data) {
      int size = 0;

      try {
         JSONArray arrayA = new JSONArray(jsonStr);
         JSONObject arrayA1 = (JSONObject)arrayA.get(0);
         JSONObject chartData = (JSONObject)arrayA1.get("chart");
         // A missing timestamp key makes get throw here, so the parse ends in the catch with size
         // 0.
         JSONArray timestamps = (JSONArray)chartData.get("timestamp");
         JSONObject indicators = (JSONObject)chartData.get("indicators");
         JSONObject meta = (JSONObject)chartData.get("meta");
         if (meta.has("exchangeTimezoneName")) {
            ChartSettings.exchangeTimezone = meta.getString("exchangeTimezoneName");
         } else {
            ChartSettings.exchangeTimezone = "America/New_York";
         }

         // With no tradingPeriods the Bundle simply lacks tsStart and tsEnd; there is no
         // currentTradingPeriod fallback.
         if (meta.has("tradingPeriods")) {
            JSONArray arrayTradingPeriods = (JSONArray)meta.get("tradingPeriods");
            JSONArray subArrayTradingPeriods = (JSONArray)arrayTradingPeriods.get(0);
            JSONObject obSubArrayTradingPeriods = (JSONObject)subArrayTradingPeriods.get(0);
            // The boxed Long values are unboxed when passed to putLong.
            Long startTs = Long.parseLong(obSubArrayTradingPeriods.getString("start"));
            Long endTs = Long.parseLong(obSubArrayTradingPeriods.getString("end"));
            data.putLong("tsStart", startTs);
            data.putLong("tsEnd", endTs);
         }

         if (meta.has("previousClose")) {
            data.putString("previousClose", meta.getString("previousClose"));
         } else {
            data.putString("previousClose", "-");
         }

         // Missing limits get the same "-" placeholder as previousClose.
         if (meta.has("limitUpPrice")) {
            data.putString("limitUpPrice", meta.getString("limitUpPrice"));
         } else {
            data.putString("limitUpPrice", "-");
         }

         if (meta.has("limitDownPrice")) {
            data.putString("limitDownPrice", meta.getString("limitDownPrice"));
         } else {
            data.putString("limitDownPrice", "-");
         }

         JSONArray arrayYahooVol = (JSONArray)indicators.get("quote");
         JSONObject arrayQuote = (JSONObject)arrayYahooVol.get(0);
         if (!arrayQuote.has("close")) {
            // This return and the length check below give 102 without writing size, so the Bundle
            // holds only the meta fields. Only the catch path sets size to 0.
            return 102;
         }

         JSONArray arrayClose = (JSONArray)arrayQuote.get("close");
         JSONArray arrayVolume = (JSONArray)arrayQuote.get("volume");
         JSONArray arrayHigh = (JSONArray)arrayQuote.get("high");
         JSONArray arrayLow = (JSONArray)arrayQuote.get("low");
         JSONArray arrayOpen = (JSONArray)arrayQuote.get("open");
         int arrayCloseSize = timestamps.length();
         // Only the timestamp and close lengths are compared. A shorter array among the others
         // throws inside the loop.
         if (arrayCloseSize != arrayClose.length()) {
            return 102;
         }

         size = 0;

         for(int i = 0; i < arrayCloseSize; ++i) {
            String closeStr = arrayClose.getString(i);
            String volumeStr = arrayVolume.getString(i);
            String highStr = arrayHigh.getString(i);
            String lowStr = arrayLow.getString(i);
            String openStr = arrayOpen.getString(i);
            // Rows with a null close are dropped and later rows move down, so size can be smaller
            // than the input length. For example, 4 timestamps with one null close give size 3.
            if (!"null".equals(closeStr)) {
               float z = Float.parseFloat(closeStr);
               Long v = Long.parseLong(volumeStr);
               float h = Float.parseFloat(highStr);
               float l = Float.parseFloat(lowStr);
               float o = Float.parseFloat(openStr);
               Long ts = Long.parseLong(timestamps.getString(i));
               data.putLong("ts_" + size, ts);
               data.putLong("v_" + size, v);
               data.putFloat("z_" + size, z);
               data.putFloat("o_" + size, o);
               data.putFloat("h_" + size, h);
               data.putFloat("l_" + size, l);
               ++size;
            }
         }

         data.putInt("size", size);
         return 101;
      } catch (Exception e) {
         // Keys written before the failure remain in the Bundle.
         data.putInt("size", 0);
         return 102;
      }
   }

   @Override
   public void run() {
      int status = 101;
      HttpURLConnection con = null;

      String lines;
      try {
         URL url = new URL(this.url);
         con = (HttpURLConnection)url.openConnection();
         // Connecting and reading are each capped at 30 seconds; a timeout lands in the catch as
         // 102.
         con.setConnectTimeout(30000);
         con.setReadTimeout(30000);
         // No request headers are set before the stream is opened. HTTP error responses throw here
         // and become 102.
         BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
         StringBuilder builder = new StringBuilder();

         while(true) {
            String line;
            if ((line = reader.readLine()) == null) {
               reader.close();
               lines = builder.toString();
               break;
            }

            // Each line is followed by ';' where readLine removed the break.
            builder.append(line).append(";");
         }
      } catch (Exception e) {
         lines = "";
         status = 102;
      } finally {
         if (con != null) {
            con.disconnect();
         }

      }

      Message msg = new Message();
      Bundle data = new Bundle();
      if (status == 101) {
         // Parsing runs only after a complete read, so a failed download posts an empty Bundle.
         status = this.parseChartResponse(lines, data);
      }

      msg.setData(data);
      msg.what = status;
      // The Message is handled on the Handler's thread, not this one.
      this.handler.sendMessage(msg);
   }
}
