package com.lorrilix.yourstock.currency;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background task that fetches quotes and writes each matched price into the passed stock maps
 * under "tvRate". The same list is returned, and onPostExecute reports only success (1) or failure
 * (2) to the handler.
 */
public class ExchangeRateReader extends AsyncTask<String, String, List> {

    private final String tag = "ExchangeRateReader";
    private Context context;
    private ExchangeRateActivity.RateHandler resultHandler;
    private List stocks;
    private ArrayList names;
    private ArrayList prices;
    /**
     * Starts at 1, but fetchQuotes sets it to 2 before any attempt. It returns to 1 only after a
     * 200 response has been read and parsed.
     */
    private int status = 1; //1: 정상, 2: 데이터를 가져오는 동안 오류 발생
    private int matchCount = 0; //데이터 갯수

    public ExchangeRateReader(List stocks, Context context, ExchangeRateActivity.RateHandler resultHandler) {
        names = new ArrayList();
        prices = new ArrayList();
        this.context = context;
        this.resultHandler = resultHandler;
        this.stocks = stocks;
    }

    // Yahoo Finance의 getcrumb 주소에서 Crumb 값을 읽어온다.
    private String fetchCrumb() {
        String result = "";
        HttpURLConnection crumbConn = null;
        // Math.random() * 2 lies in [0, 2), so adding 1 and truncating gives only 1 or 2.
        int i = (int) ((Math.random() * 2) + 1); //query1 또는 query2 서버를 임의로 선택

        try {
            String urlStr = String.format("https://query" + i + ".finance.yahoo.com/v1/test/getcrumb");
            URL urlCrumb = new URL(urlStr);
            crumbConn = (HttpURLConnection) urlCrumb.openConnection();
            crumbConn.setConnectTimeout(30000); //30초 동안 연결이 안 될 경우 타임아웃이 발생한다.
            crumbConn.setReadTimeout(30000); //30초 동안 읽기가 없을 경우 타임아웃이 발생한다.
            crumbConn.setRequestProperty("User-Agent", AppConstants.USER_AGENT);
            
            // On a non-200 response, an empty body or any exception the result stays "".
            if (crumbConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(crumbConn.getInputStream()));
                result = reader.readLine();
                if (result == null) result = "";
                reader.close(); //Crumb 찾음
            }
        } catch (Exception e) {

        } finally {
            if (crumbConn != null) {
                crumbConn.disconnect();
            }
        }

        return result;
    }

    //TV Quote JSON 데이터 분석하기
    private void parseQuoteResponse(String pResult) {

        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        
        try {
            // Response Data JSON 파싱
            JSONObject orgObject = new JSONObject(pResult);
            // Any missing or mistyped field throws and ends the loop. The error goes on to
            // fetchQuotes, which marks the attempt failed.
            JSONObject resultObj = (JSONObject) orgObject.get("quoteResponse");
            JSONArray resultArray = (JSONArray) resultObj.get("result");
            int arrayLength = resultArray.length();
            String shortName;
            String rawPrice;
            for (int i = 0; i < arrayLength; i++) {
                JSONObject quoteObject = (JSONObject) resultArray.get(i);
                // 이름 가져오기
                shortName = quoteObject.getString("shortName");
                // 가격 가져오기
                JSONObject marketPriceObj = (JSONObject) quoteObject.get("regularMarketPrice"); //raw 속성 가져오기
                // The price is kept as the raw string. No number formatting is applied to it.
                rawPrice = marketPriceObj.getString("raw");
                // 값 넣기
                names.add(shortName);
                prices.add(rawPrice);
            }
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }

    }

    //HTTP GET의 결과를 도출
    protected List fetchQuotes(String... uri) {
        int i = (int) ((Math.random() * 2) + 1); //query1 또는 query2 서버를 임의로 선택
        int sleepRandom = (int) Math.floor(Math.random() * 600 + 1500); //Math.floor는 소숫점 이하를 버림한다.

        // Marked as failed up front, so if all three attempts fail the status is still 2 at the
        // end.
        status = 2;

        HttpURLConnection urlConnection = null;
        String pushBookUrlStr = "";
        //Yahoo Finance 접속을 최대 3번 시도하는 부분
        for (int j = 0; j <= 2; j++) {
            //쿠키 클린업
            CookieHandler.setDefault(null); //기존 쿠키 핸들러 해제
            // A fresh CookieManager is installed as the process-wide default for each attempt.
            // Cookies set by the crumb page are then sent with the quote request in the same
            // attempt.
            CookieManager manager = new CookieManager(); //manager를 만들어 쿠키를 관리한다.
            manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL); //모든 쿠키를 허용한다.
            CookieHandler.setDefault(manager); //쿠키매니저가 쿠키를 처리하도록

            HttpURLConnection crumbConn = null; //finally에서 crumbConn을 사용하므로 초기화 해준다.
            String crumb = "";

            //Crumb값을 읽어와서 만들어주는 부분
            try {
                // Yahoo Finance URL에 접속하기
                URL urlCrumb = new URL(AppConstants.CRUMB_PAGE_URL);
                crumbConn = (HttpURLConnection) urlCrumb.openConnection();
                crumbConn.setConnectTimeout(30000); //30초 동안 연결이 안 될 경우 타임아웃이 발생한다.
                crumbConn.setReadTimeout(30000); //30초 동안 읽기가 없을 경우 타임아웃이 발생한다.
                crumbConn.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
                crumbConn.setRequestProperty("User-Agent", AppConstants.USER_AGENT);

                if (crumbConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(crumbConn.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        line = line.trim();

                        // Expects a trimmed line such as "crumb":"abc",. Splitting on ':' must
                        // give exactly two parts, so a crumb that contains ':' is never taken.
                        if (line.startsWith("\"crumb\"")) {
                            String[] crumbStrArray = line.split(":");

                            if (crumbStrArray.length == 2) {
                                //따옴표와 쉼표를 없애서 crumb 값만 남긴다.
                                crumb = crumbStrArray[1];
                                crumb = crumb.replace("\"", "");
                                crumb = crumb.replace(",", "");
                                crumb = crumb.trim();
                                break;
                            }
                        }
                    }
                    reader.close();
                }
            } catch (Exception e) {

            } finally {
                if (crumbConn != null) {
                    crumbConn.disconnect();
                }
            }

            //GET json 데이터 가져오는 부분
            try {
                sleepRandom = (int) Math.floor(Math.random() * 600 + 1300 + (j * 200)); //Math.floor는 소숫점 이하를 버림

                // Called on every attempt, even when the page already supplied a crumb. Its value
                // is used only when the page crumb is empty.
                String encodedCrumb = fetchCrumb(); //페이지에서 Crumb값을 얻지 못했을 때 대신 쓴다.

                if (crumb.equals("")) {
                    crumb = encodedCrumb;
                }

                // uri[0] must be a format string that takes the server number first and the crumb
                // second.
                pushBookUrlStr = String.format(uri[0], i, crumb);

                //다음 시도에서는 다른 서버를 쓴다.
                if (i == 1) {
                    i = 2;
                } else {
                    i = 1;
                }

                URL urlPush = new URL(pushBookUrlStr);
                urlConnection = (HttpURLConnection) urlPush.openConnection();
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setRequestProperty("User-Agent", AppConstants.USER_AGENT);
                // 결과를 읽기 위한 BufferedReader
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                //이름과 가격을 clear 해준다.
                names.clear();
                prices.clear();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder builder = new StringBuilder();

                    while (true) {
                        String line1 = reader.readLine();

                        if (line1 == null) {
                            break;
                        }
                        //현재 JSON으로 받아오는 부분
                        builder.append(line1);
                    }

                    reader.close();
                    //여기서 JSON 파싱을 해준다.
                    parseQuoteResponse(builder.toString());
                    status = 1; //데이터 처리 완료

                    j = 6; //성공했으므로 더 시도하지 않는다.
                }

            } catch (Exception e) {
                status = 2; //에러발생
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            sleepRandom = (int) Math.floor(Math.random() * 600 + 2400);
            // Cookies are dropped and the default handler unset after every attempt, so nothing
            // carries over to the next attempt or to other code.
            manager.getCookieStore().removeAll();//모든 쿠키를 삭제한다.
            CookieHandler.setDefault(null);//쿠키 핸들러를 해제한다.
            // Waits before the next attempt; a success sets j to 6, so none follows it.
            if (j < 2) {
                try {
                    Thread.sleep(sleepRandom);
                } catch (InterruptedException e) {
                }
            }
        }

        // 제이슨 값을 분석후, 이름이 일치하는 종목의 가격(tvRate)을 갱신해준다.
        if (status == 1) {
            // For each quote, only the first stock whose "tvName" equals its shortName is updated.
            // Stocks with no match keep their old "tvRate".
            int size = this.stocks.size();
            matchCount = this.names.size();
            String tvNameByPage;

            for(int l = 0; l < matchCount; l++) { //실시간 데이터의 갯수만큼 반복
                for(int k = 0; k < size; k++) {  //넘겨 받은 종목 수만큼 반복
                    Map stock = (Map)stocks.get(k);
                    tvNameByPage = (String)stock.get("tvName"); //종목의 tvName 가져오기

                    if (tvNameByPage.equals(names.get(l))) { //정해진 종목과 일치하는 것이 있다면
                        stock.put("tvRate",prices.get(l)); //해당 종목의 가격을 넣어준다.
                        break;
                    }
                }
            }
        }

        return stocks;
    }

    // 결과를 UI로 넘기기
    protected void notifyResult(List list) {
        // what is 1 on success and 2 on failure. The result list is not attached to the message.
        Message msg = new Message();

        if (status == 1) {
            msg.what = 1;
        } else {
            msg.what = 2;
        }

        resultHandler.sendMessage(msg);
    }
//AsyncTask override methods
    @Override
    protected List doInBackground(String... pStr) {
        return fetchQuotes(pStr);
    }
    @Override
    protected void onPostExecute(List tvStockList) {
        notifyResult(tvStockList);
    }


}
