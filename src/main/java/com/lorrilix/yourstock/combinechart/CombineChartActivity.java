/*
 * Shows a stock's price history as either a line chart with a running-average line or a
 * candlestick chart, with a volume bar chart beneath and a detail panel for the selected point.
 * onCreate reads the stock from the intent extras and configures the three charts. It then checks
 * the line-chart radio button, which fires the kind listener and triggers the first loadChart.
 * loadChart builds a URL from the stored range index and starts a fetch thread that posts its
 * result to ChartHandler. The handler picks renderLineChart or renderCombinedChart, which fill the
 * parallel point lists read by showDetailsAt and the axis formatter.
 */
package com.lorrilix.yourstock.combinechart;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournstock.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import ads.AdController;

import app.chart.ChartFetchThread;
import app.chart.ChartSettings;
import app.chart.SimpleChartFetchThread;

import common.AppConstants;
import common.AppPreferences;

import dialog.ProgressDialog;

//用來秀折線圖與k線圖
public class CombineChartActivity extends AppCompatActivity
{
	/**
	 * Persists the chosen range index and supplies the theme mode; updateRangeButtons, setCharMode
	 * and loadChart read and write the range through it.
	 */
	private AppPreferences settings;
	/**
	 * The line chart and the combined chart share one area, and loadChart makes exactly one of
	 * them visible; the bar chart below always shows volume.
	 */
	private LineChart lineChart;
	private BarChart barChart;
	private CombinedChart combinedChart;

	/**
	 * Range index 0 to 7, matching the positions in rangeButtonIds; 0 is the one-day view, which
	 * uses minute offsets as x values instead of list positions.
	 */
	private int rangeIndex;
	/**
	 * 0 draws the line chart and 1 the candlestick chart, set by the radio group; in the one-day
	 * range the line chart is used whichever mode is chosen.
	 */
	private int chartMode;

	private String stockNumber;
	private String stockName;
	private String stockType;
	private long tsStart;
	/**
	 * Previous close from the intent; it drives the change figures and the y-axis padding in
	 * renderLineChart.
	 */
	private float yesterdayPrice;   // 昨收
	/**
	 * Reference close shown in the detail panel; a value of -1 or less shows "-" there.
	 */
	private float referencePrice;   // 參考昨收
	private float strikePrice;   // 成交
	private long lastUpdate;

	/**
	 * Position in this array is the range index that is saved to settings, so the order must match
	 * the cases in buildChartUrl and the formatters.
	 */
	private int[] rangeButtonIds = {R.id.btn1d, R.id.btn5d, R.id.btn1mo, R.id.btn3mo, R.id.btn6mo, R.id.btn1y, R.id.btn3y, R.id.btn5y};
	private int[] rangeLabelIds = {R.string.str_chart_1d, R.string.str_chart_5d, R.string.str_chart_1m, R.string.str_chart_3m, R.string.str_chart_6m, R.string.str_chart_1y, R.string.str_chart_3y, R.string.str_chart_5y};

	// 價格與時間資料
	private ArrayList linePoints = new ArrayList();         // 折線圖使用的 (x:index , y:價格)
	/**
	 * The lists from linePoints through averageValues, except volumeEntries and candleEntries, are
	 * filled in step, one element per data point in fetch order. showDetailsAt reads them all with
	 * the same position, so they must stay the same length.
	 */
	private ArrayList averagePoints = new ArrayList();      // 平均分佈  (x:index , y:平均)

	private ArrayList unusedPoints = new ArrayList();       // 未使用

	/**
	 * In the one-day range this holds one bar per minute of the session rather than one per data
	 * point, so its size can differ from the other lists.
	 */
	private ArrayList volumeEntries = new ArrayList();      // 量資料 (X:index, Y:量)
	private ArrayList candleEntries = new ArrayList();      // K線圖因為有close、high、low、open 使用陣列保留每次資料存入
	private ArrayList timestamps = new ArrayList();         // 時間格式資料
	/**
	 * Holds the x value used for each point: the minute offset from tsStart in the one-day range,
	 * otherwise the point's position; findTimestampIndex maps an x back to a list position through
	 * it.
	 */
	private ArrayList indexTimes = new ArrayList();         // index

	private ArrayList openValues = new ArrayList();         // 保留每筆開盤價
	private ArrayList highValues = new ArrayList();         // 保留每筆最高價
	private ArrayList lowValues = new ArrayList();          // 保留每筆最低價
	private ArrayList volumes = new ArrayList();            // 保留每筆得到量
	private ArrayList averageValues = new ArrayList();      // 保留每筆平均價格

	private boolean adsEnabled = AppConstants.ADS_ENABLED;
	private AdController adManager;
	private int theme;
	private ProgressDialog loadingDialog;

	private NumberFormat priceFormat;
	private NumberFormat volumeFormat;
	private NumberFormat strikeFormat;

	private ChartHandler chartHandler;
	/**
	 * Registered as a field initializer so the launcher exists before the activity is started; a
	 * returned result is routed to handleAdResult.
	 */
	ActivityResultLauncher adLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAdLaunchResult(this, result));

	/**
	 * True from showLoading until hideLoading, and setCharMode ignores taps while it is set so
	 * that a second fetch does not start over the first.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		settings = new AppPreferences(this);
		theme = settings.getThemeMode();
		// The layout depends on the stored theme, and updateRangeButtons uses the same theme to
		// choose button text colors.
		setContentView(theme == AppConstants.THEME_WHITE ? R.layout.activity_combine_chart : R.layout.activity_combine_chart_black);
		Bundle extras = getIntent().getExtras();

		// The extras and the stockNumber entry must be present, since trim is called on the value
		// directly.
		stockNumber = extras.getString("stockNumber").trim();
		stockName = extras.getString("stockName");
		stockType = extras.getString("stockType");
		yesterdayPrice = extras.getFloat("mYesterdayPrice");
		strikePrice = extras.getFloat("tvStrikePrice");
		lastUpdate = 0;

		((TextView) findViewById(R.id.tvChartTitle)).setText(stockName);
		chartHandler = new ChartHandler(this);
		referencePrice = yesterdayPrice;

		priceFormat = NumberFormat.getInstance();
		priceFormat.setMinimumFractionDigits(2);
		priceFormat.setMaximumFractionDigits(2);

		volumeFormat = NumberFormat.getInstance();
		strikeFormat = NumberFormat.getInstance();

		// The order below matters: the charts must exist before setupChartKindSelector, because
		// checking the line radio button there runs loadChart, which touches lineChart and
		// combinedChart.
		initReferencePrice();
		updatePriceChange();
		updateRangeButtons(true);

		setupLineChart();
		setupBarChart();
		setupCombinedChart();
		setupChartKindSelector();
		hideSubscribeButton();

		if(adsEnabled)
		{
			adManager = new AdController(this);
			adManager.loadAd();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Reports RESULT_OK to whichever activity started this one on every back press.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * Click handler for the range buttons: it finds the tapped button's position in
	 * rangeButtonIds, saves it, refreshes the button states and reloads. A view whose id is not in
	 * the array falls back to index 2.
	 */
	public void setCharMode(View view)
	{
		if(loading)
			return;

		int id = view.getId();
		int length = rangeButtonIds.length;
		int index = 2;

		for(int i = 0; i < length; i++)
		{
			if(id == rangeButtonIds[i])
			{
				index = i;
				break;
			}
		}

		settings.setChartRange(index);
		updateRangeButtons(true);
		loadChart();
	}

	@Override
	public void onDestroy()
	{
		if(adsEnabled && adManager != null)
			adManager.destroy();

		super.onDestroy();
		// Dismisses any loading dialog still showing when the activity goes away.
		hideLoading();
	}

	@Override
	public void onPause()
	{
		if(adsEnabled && adManager != null)
			adManager.pause();

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(adsEnabled && adManager != null)
			adManager.resume();
	}

	/**
	 * Reads the saved range and clamps anything outside 0 to 7 to 2. The selected range's button
	 * is disabled and grayed so that it cannot be tapped again, and every other button is enabled
	 * in the theme's text color.
	 */
	private void updateRangeButtons(boolean enabled)
	{
		int length = rangeButtonIds.length;
		rangeIndex = settings.getChartRange();

		if(rangeIndex < 0 || rangeIndex >= rangeButtonIds.length)
			rangeIndex = 2;


		for(int a = 0; a < length; a++)
		{
			Button button = (Button) findViewById(rangeButtonIds[a]);
			if(rangeIndex == a)
			{
				button.setEnabled(false);
				button.setTextColor(Color.GRAY);
			} else
			{
				button.setTextColor(theme == AppConstants.THEME_WHITE ? Color.BLACK : Color.WHITE);
				button.setEnabled(true);
			}
		}
	}

	/**
	 * Fills the price, change and percent fields from strikePrice and yesterdayPrice, and does
	 * nothing unless both are positive. The change is always shown as a magnitude with a sign and
	 * arrow; for example, strike 95 and close 100 give f = -5, which is flipped to 5, so the
	 * fields read the down triangle with 5.00 and "(-5.00%)" in red.
	 */
	private void updatePriceChange()
	{
		if(!(strikePrice > 0 && yesterdayPrice > 0))
			return;

		float f = strikePrice - yesterdayPrice;
		String priceFlag = "+";
		int i = 0;
		char arrow;

		// This local TextView hides the field of the same name, so the numeric field is reached
		// through this.strikePrice below.
		TextView strikePrice = (TextView) findViewById(R.id.tvStrike);
		TextView textViewDiff = (TextView) findViewById(R.id.tvDiff);
		TextView textViewPercent = (TextView) findViewById(R.id.tvPercent);

		if(f > 0.0f)
		{
			i = Color.parseColor("#008000");
			priceFlag = "+";
			arrow = '\u25B3';
		}
		else if(f < 0.0f)
		{
			i =  Color.parseColor("#ff0000");
			priceFlag = "-";
			arrow = '\u25BD';
			f = yesterdayPrice - this.strikePrice;
		}
		else
		{
			i = Color.BLACK;
			arrow = '\u25B3';
		}

		strikePrice.setTextColor(Color.BLACK);
		strikePrice.setText(strikeFormat.format(this.strikePrice));
		textViewDiff.setTextColor(i);
		textViewDiff.setText(arrow + priceFormat.format(f));

		// The percent uses the absolute difference; for example, 5 / 100 * 100 gives 5.00.
		float newPercent = (f * 100) / yesterdayPrice;
		textViewPercent.setTextColor(i);
		textViewPercent.setText("(" + priceFlag + priceFormat.format(newPercent) + "%)");
	}

	/**
	 * Leaves referencePrice as it is between 07:00 and 09:00 Taipei time; at other times a
	 * negative value is reset to yesterdayPrice. Formatting and then parsing the current time
	 * keeps only the time of day, so all three dates fall on the same day and compare by clock
	 * time.
	 */
	private void initReferencePrice()
	{
		try
		{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
			Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
			Date preMarketStart = simpleDateFormat.parse("07:00:00");
			Date marketOpen = simpleDateFormat.parse("09:00:00");

			if(currentDate != null)
			{
				if(currentDate.after(preMarketStart) && currentDate.before(marketOpen))
					return;

				if(referencePrice < 0.0f)
					referencePrice = yesterdayPrice;
			}
		} catch(Exception e)
		{
			// A parse failure marks the reference as unknown, and showDetailsAt then shows "-" for
			// it.
			referencePrice = -1;
		}
	}

	private void setupChartKindSelector()
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgChartKind);
		// Any change of the checked button reloads the chart with the new mode, including the
		// programmatic check below.
		radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
			if(checkedId == R.id.rbLineChart)
				chartMode = 0; //分時
			else if(checkedId == R.id.rbKChart)
				chartMode = 1; //K線圖

			loadChart();
		});

		((RadioButton) findViewById(R.id.rbLineChart)).setChecked(true);

		// K線圖功能
		RadioButton kChartRadio = (RadioButton) findViewById(R.id.rbKChart);
		kChartRadio.setTextColor(0xffc30088);
		kChartRadio.setEnabled(true);
	}

	private void hideSubscribeButton()
	{
		Button subscribeButton = (Button) findViewById(R.id.btnSubscribe);
		subscribeButton.setVisibility(View.GONE);
	}

	/**
	 * On RESULT_OK the subscribe button is hidden. When ads are turned off in AppConstants, the ad
	 * container is also hidden and the candlestick option is enabled and recolored.
	 */
	private void handleAdResult(ActivityResult result)
	{
		if(result.getResultCode() == RESULT_OK)
		{
			hideSubscribeButton();

			if(!AppConstants.ADS_ENABLED)
			{
				LinearLayout adContainer = (LinearLayout) findViewById(R.id.llAdView);
				adContainer.setVisibility(View.GONE);

				RadioButton kChartRadio = (RadioButton) findViewById(R.id.rbKChart);
				kChartRadio.setEnabled(true);
				kChartRadio.setTextColor(0xffc30088);

				Button subscribeButton = (Button) findViewById(R.id.btnSubscribe);
				subscribeButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static bridge used by the launcher's lambda to pass the result to the given activity
	 * instance.
	 */
	public static void onAdLaunchResult(CombineChartActivity activity, ActivityResult result)
	{
		activity.handleAdResult(result);
	}

	/**
	 * Sets the loading flag and replaces any dialog already showing, so only one progress dialog
	 * is open at a time.
	 */
	private void showLoading(String message)
	{
		loading = true;

		if(loadingDialog != null && loadingDialog.isDialogShowing())
			loadingDialog.dismissDialog();

		loadingDialog = new ProgressDialog(this);
		loadingDialog.showDialog();
	}

	public void hideLoading()
	{
		if(loadingDialog != null)
			loadingDialog.dismissDialog();

		loading = false;
	}

	private void loadChart()
	{
		// The dialog stays up until ChartHandler handles the fetch thread's message and calls
		// hideLoading.
		showLoading(getString(R.string.str_read_stock_quote));
		updateRangeButtons(false);

		Thread thread;
		rangeIndex = settings.getChartRange();

		// When ChartSettings.enabled is set and the one-day range is chosen, the day-chart URL is
		// filled with the current time in milliseconds and the stock number and fetched by
		// SimpleChartFetchThread. Every other case uses buildChartUrl and ChartFetchThread.
		if(ChartSettings.enabled && rangeIndex == 0)
		{
			String timestamp = String.valueOf(System.currentTimeMillis());
			String url = String.format(getString(R.string.ya_day_chart), timestamp, stockNumber);

			// The formatters and showDetailsAt read ChartSettings.chartRange, so it is set here;
			// on the other path buildChartUrl sets it.
			ChartSettings.chartRange = rangeIndex;
			combinedChart.setVisibility(View.GONE);
			lineChart.setVisibility(View.VISIBLE);
			thread = new SimpleChartFetchThread(chartHandler, url);
		}
		else
		{
			String url = buildChartUrl(rangeIndex, stockNumber);
			// This choice must match the one in ChartHandler, which draws the line chart under the
			// same condition, or data would go to a hidden chart.
			if(chartMode == 0 || rangeIndex == 0)
			{
				combinedChart.setVisibility(View.GONE);
				lineChart.setVisibility(View.VISIBLE);
			}
			else
			{
				combinedChart.setVisibility(View.VISIBLE);
				lineChart.setVisibility(View.GONE);
			}
			thread = new ChartFetchThread(chartHandler, url);
		}
		thread.start();
	}

	/**
	 * Shows dashes in the detail panel for a point that has neither a price nor a volume.
	 */
	private void showEmptyQuote()
	{
		TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
		TextView tvLast = (TextView) findViewById(R.id.tvLast);
		TextView tvVolume = (TextView) findViewById(R.id.tvVolume);
		TextView tvOpen = (TextView) findViewById(R.id.tvOpen);
		TextView tvHigh = (TextView) findViewById(R.id.tvHigh);
		TextView tvLow = (TextView) findViewById(R.id.tvLow);

		tvDateTime.setText("");
		tvLast.setText("-");
		tvVolume.setText("-");
		tvOpen.setText("-");
		tvHigh.setText("-");
		tvLow.setText("-");
	}

	/**
	 * Empties both charts and every point list, and blanks the detail panel. The render methods
	 * only append, so they call this first or the new data would be added after the old.
	 */
	private void clearViews()
	{
		combinedChart.clear();
		lineChart.clear();
		barChart.clear();
		candleEntries.clear();
		timestamps.clear();
		linePoints.clear();
		volumeEntries.clear();
		averagePoints.clear();
		unusedPoints.clear();
		openValues.clear();
		highValues.clear();
		lowValues.clear();
		volumes.clear();
		indexTimes.clear();
		averageValues.clear();

		TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
		TextView tvLast = (TextView) findViewById(R.id.tvLast);
		TextView tvVolume = (TextView) findViewById(R.id.tvVolume);
		TextView tvTotalVolume = (TextView) findViewById(R.id.tvTotalVolume);
		TextView tvOpen = (TextView) findViewById(R.id.tvOpen);
		TextView tvHigh = (TextView) findViewById(R.id.tvHigh);
		TextView tvLow = (TextView) findViewById(R.id.tvLow);
		TextView textViewAverage = (TextView) findViewById(R.id.tvAverage);

		tvDateTime.setText("");
		tvLast.setText("");
		tvVolume.setText("");
		tvTotalVolume.setText("");
		tvOpen.setText("");
		tvHigh.setText("");
		tvLow.setText("");
		textViewAverage.setText("");
	}

	/**
	 * Fills the detail panel for an x value taken from the chart. In the one-day range the x is a
	 * minute offset and is mapped to a list position through findTimestampIndex; otherwise it is
	 * used as the position after a bounds check. Any exception, such as a null list element, is
	 * swallowed and leaves the panel partly filled.
	 */
	private void showDetailsAt(int index)
	{
		try
		{
			// 時刻轉換
			TimeZone timeZone = TimeZone.getTimeZone(ChartSettings.exchangeTimezone);
			SimpleDateFormat timeFormat;
			int targetIndex = index;

			if(rangeIndex == 0)
			{
				targetIndex = findTimestampIndex(index);
				if(targetIndex == -1)
					return;
			}
			else if(targetIndex < 0 || targetIndex >= timestamps.size() || timestamps.size() <= 0)
			{
				return;
			}

			// Ranges 0 and 1 show time of day and the longer ranges show the date only; all of
			// them are formatted in the exchange time zone from ChartSettings.
			switch(ChartSettings.chartRange)
			{
				case 0: // 1日
				case 1:  // 5日
					timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					break;

				case 2:  // 一個月
				case 3:
				case 4:
				case 5: //1年
				case 6: //3年
				case 7:  // 5年
					timeFormat = new SimpleDateFormat("yyyy/MM/dd");
					break;

				default:
					timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					break;
			}

			timeFormat.setTimeZone(timeZone);

			// 取得表格資料
			TextView textViewDateTime = (TextView) findViewById(R.id.tvDateTime);
			TextView textViewLast = (TextView) findViewById(R.id.tvLast);
			TextView textViewVolume = (TextView) findViewById(R.id.tvVolume);
			TextView textViewOpen = (TextView) findViewById(R.id.tvOpen);
			TextView textViewHigh = (TextView) findViewById(R.id.tvHigh);
			TextView textViewLow = (TextView) findViewById(R.id.tvLow);
			TextView textViewAverage = (TextView) findViewById(R.id.tvAverage);
			TextView textViewYesterday = (TextView) findViewById(R.id.tvYesterday);

			// 時間戳記為秒，轉成毫秒
			long timeInMillis = (Long) timestamps.get(targetIndex) * 1000;
			Timestamp timestamp = new Timestamp(timeInMillis);

			textViewDateTime.setText(timeFormat.format(timestamp));

			// 取得量
			long volume = (Long) volumes.get(targetIndex);
			float price = ((Entry) linePoints.get(targetIndex)).getY();

			if(volume <= 0 && price <= 0)
			{
				showEmptyQuote();
				return;
			}

			// The raw volume is shown only for the enabled one-day feed; otherwise it is divided
			// by 1000 with two decimals, so 25000 is shown as 25.00.
			if(volume <= 0)
				textViewVolume.setText("-");
			else
				textViewVolume.setText(ChartSettings.enabled && rangeIndex == 0 ? volumeFormat.format(volume) : priceFormat.format((float) volume / 1000));

			// 取得最新
			textViewLast.setText(priceFormat.format(price));

			// 取得開盤
			float openValue = (Float) openValues.get(targetIndex);
			textViewOpen.setText(priceFormat.format(openValue));

			// 取得最高
			float highValue = (Float) highValues.get(targetIndex);
			textViewHigh.setText(priceFormat.format(highValue));

			// 取得最低
			float lowValue = (Float) lowValues.get(targetIndex);
			textViewLow.setText(priceFormat.format(lowValue));

			// 取得平均
			float averageValue = (Float) averageValues.get(targetIndex);
			textViewAverage.setText(priceFormat.format(averageValue));
			textViewAverage.setTextColor(0xfff8784c);

			// 昨收
			if(referencePrice > 0)
				textViewYesterday.setText(strikeFormat.format(referencePrice));
			else
				textViewYesterday.setText("-");

		} catch(Exception ignored) { }
	}

	/**
	 * Maps a range index to the range and interval strings put into the chart URL template
	 * together with the stock code. For example, index 3 gives "3mo" and "1d", and index 6 gives
	 * "2y" and "1wk"; index 0 or any unlisted value keeps "1d" and "2m".
	 */
	private String buildChartUrl(int rangeIndex, String stockCode)
	{
		String urlTemplate = getString(R.string.str_yahoo_stock_chart);
		String range = "1d";
		String interval = "2m";
		ChartSettings.chartRange = rangeIndex;

		switch(rangeIndex)
		{
			case 1:
				range = "5d";
				interval = "15m";
				break;

			case 2:
				range = "1mo";
				interval = "1d";
				break;

			case 3:
				range = "3mo";
				interval = "1d";
				break;

			case 4:
				range = "6mo";
				interval = "1d";
				break;

			case 5:
				range = "1y";
				interval = "1wk";
				break;

			case 6:
				range = "2y";
				interval = "1wk";
				break;

			case 7:
				range = "5y";
				interval = "1mo";
				break;
		}

		return String.format(urlTemplate, stockCode, range, interval);
	}

	/**
	 * Builds the candlestick chart for ranges other than one day. Each point's x is its position,
	 * and its z_ price is used both as the candle close and for the running average line. The
	 * volume bars are set on the bar chart, the panel shows the last point, and any exception
	 * clears everything.
	 */
	private void renderCombinedChart(Bundle data)
	{
		try
		{
			clearViews();
			int dataSize = data.getInt("size");
			if(dataSize <= 0)
				return;

			tsStart = data.getLong("tsStart");
			data.getLong("tsEnd");

			double averageSum = 0.0;
			float averageValue = 0.0f;

			float maxHigh = 0.0F;
			float minLow = 0.0F;
			long maxVolume = 0;
			int index;

			for(index = 0; index < dataSize; ++index)
			{
				Long timeStamp = data.getLong("ts_" + index);
				float priceValue = data.getFloat("z_" + index);
				Long volumeValue = data.getLong("v_" + index);
				Float openPrice = data.getFloat("o_" + index);
				Float highPrice = data.getFloat("h_" + index);
				Float lowPrice = data.getFloat("l_" + index);

				timestamps.add(timeStamp);
				linePoints.add(new Entry(index, priceValue));
				indexTimes.add((long) index);
				volumeEntries.add(new BarEntry(index, volumeValue.longValue()));
				volumes.add(volumeValue);
				openValues.add(openPrice);
				highValues.add(highPrice);
				lowValues.add(lowPrice);
				// Running mean of the z_ prices so far; for example, 10, 12 and 14 give averages
				// of 10, 11 and 12.
				averageSum = averageSum + priceValue;
				averageValue = (float) averageSum / (float) (index + 1);
				averagePoints.add(new Entry(index, averageValue));
				averageValues.add(averageValue);
				candleEntries.add(new CandleEntry(index, highPrice, lowPrice, openPrice.floatValue(), priceValue, null));

				if(index == 0)
				{
					maxHigh = highPrice;
					minLow = lowPrice;
					maxVolume = volumeValue;
				}
				else
				{
					if(highPrice > maxHigh)
						maxHigh = highPrice;

					if(lowPrice < minLow)
						minLow = lowPrice;

					if(volumeValue > maxVolume)
						maxVolume = volumeValue;
				}
			}

			CandleDataSet candleDataSet = new CandleDataSet(candleEntries, "");
			candleDataSet.setDrawIcons(false);
			candleDataSet.setDrawValues(false);
			candleDataSet.setHighLightColor(0xffe207de);
			candleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			candleDataSet.setShadowColor(Color.DKGRAY);
			candleDataSet.setShadowWidth(0.7f);
			candleDataSet.setDecreasingColor(Color.RED);
			candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
			candleDataSet.setIncreasingColor(0xff029f76);
			candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
			candleDataSet.setNeutralColor(Color.BLACK);

			LineDataSet avgDataSet = new LineDataSet(averagePoints, "");
			avgDataSet.setDrawIcons(false);
			avgDataSet.setDrawCircles(false);
			avgDataSet.setDrawCircleHole(false);
			avgDataSet.setLineWidth(0.8F);
			avgDataSet.setColor(0xfff8784c);
			avgDataSet.setCircleColor(0xff58fa58);
			avgDataSet.setDrawValues(false);
			avgDataSet.setHighlightEnabled(false);

			LineData avgLineData = new LineData(avgDataSet);
			CandleData candleData = new CandleData(candleDataSet);

			CombinedData combinedData = new CombinedData();
			combinedData.setData(candleData);
			combinedData.setData(avgLineData);

			AxisBase leftAxis = barChart.getAxisLeft();
			leftAxis.resetAxisMaximum();
			leftAxis.resetAxisMinimum();
			leftAxis.setAxisMinimum(0L);

			AxisBase topAxis = barChart.getXAxis();
			topAxis.resetAxisMaximum();
			topAxis.resetAxisMinimum();
			BarDataSet bar = new BarDataSet(volumeEntries, "Bar 1");
			bar.setColor(Color.rgb(60, 220, 78));
			bar.setValueTextColor(Color.rgb(60, 220, 78));
			bar.setValueTextSize(10.0F);
			bar.setDrawValues(false);
			bar.setHighlightEnabled(false);
			bar.setAxisDependency(YAxis.AxisDependency.RIGHT);

			// A positive bar is green when it is larger than the previous positive bar and red
			// when it is not, and a zero bar is white. For example, 100, 150, 120, 0 and 130 give
			// green, green, red, white and green, because the zero does not reset the value
			// compared against.
			int[] colors = new int[volumeEntries.size()];
			float lastMaxValue = 0.0F;
			dataSize = volumeEntries.size();

			for(index = 0; index < dataSize; ++index)
			{
				float barValue = ((BarEntry) volumeEntries.get(index)).getY();

				if(barValue > 0)
				{
					if(barValue > lastMaxValue)
						colors[index] = Color.GREEN;
					else
						colors[index] = Color.RED;

					lastMaxValue = barValue;
				}
				else
				{
					colors[index] = Color.WHITE;
				}
			}

			bar.setColors(colors);
			BarData barData = new BarData(bar);

			// The last point's x, which equals its position here, so the panel opens on the most
			// recent point.
			dataSize = (int) ((Entry) linePoints.get(linePoints.size() - 1)).getX();
			showDetailsAt(dataSize);

			combinedChart.setData(combinedData);
			combinedChart.invalidate();

			barChart.setData(barData);
			barChart.invalidate();
		} catch(Exception e)
		{
			clearViews();
		}
	}

	/**
	 * Builds the line chart with its average line and the volume bars. In the one-day range, x is
	 * the whole number of minutes after tsStart and the x axis spans the full session. In other
	 * ranges x is the point's position. An exception during the build clears all views.
	 */
	private void renderLineChart(Bundle data)
	{
		try
		{
			clearViews();
			int size = data.getInt("size");
			if(size <= 0)
				return;

			int index;

			tsStart = data.getLong("tsStart");
			// Session length in whole minutes from tsStart to tsEnd, used as the x-axis maximum
			// and as the upper bound of the volume buckets.
			long rangeMinutes = (data.getLong("tsEnd") - tsStart) / 60;

			float maxHigh = 0.0f;
			float minLow = 0.0f;
			long maxVolume = 0;
			double averageSum = 0.0;
			float averageValue = 0.0f;

			if (rangeIndex == 0)
			{
				// 1日
				for (index = 0; index < size; ++index)
				{
					Long timeStamp = data.getLong("ts_" + index);
					float priceValue = data.getFloat("z_" + index);
					Long volumeValue = data.getLong("v_" + index);
					Float openPrice = data.getFloat("o_" + index);
					Float highPrice = data.getFloat("h_" + index);
					Float lowPrice = data.getFloat("l_" + index);
					// X 軸為距開始時間的分鐘數
					long xIndex = (timeStamp - tsStart) / 60;

					timestamps.add(timeStamp);
					linePoints.add(new Entry(xIndex, priceValue));
					indexTimes.add(xIndex);
					openValues.add(openPrice);
					highValues.add(highPrice);
					lowValues.add(lowPrice);
					volumes.add(volumeValue);

					if (index == 0)
					{
						maxHigh = highPrice;
						minLow = lowPrice;
						maxVolume = volumeValue;
					}
					else
					{
						if (highPrice > maxHigh)
							maxHigh = highPrice;

						if (lowPrice < minLow)
							minLow = lowPrice;

						if (volumeValue > maxVolume)
							maxVolume = volumeValue;
					}

					averageSum = averageSum + priceValue;
					averageValue = (float) averageSum / (float) (index + 1);
					averagePoints.add(new Entry(xIndex, averageValue));
					averageValues.add(averageValue);
				}

				// Makes one bar for each minute from 0 to rangeMinutes so that the bars line up
				// with the minute-based x axis. Each minute scans all points, so the work is
				// minutes times points. A minute with no point gets a zero bar, and a minute
				// shared by two points gets two bars.
				for (long minuteIndex = 0; minuteIndex <= rangeMinutes; minuteIndex++)
				{
					boolean foundVolume = false;

					for (index = 0; index < size; ++index)
					{
						long timeStamp = data.getLong("ts_" + index);
						long xIndex = (timeStamp - tsStart) / 60;

						if (minuteIndex == xIndex)
						{
							Long volumeValue = data.getLong("v_" + index);
							volumeEntries.add(new BarEntry(minuteIndex, volumeValue.longValue()));
							foundVolume = true;
						}
					}

					if (!foundVolume)
					{
						volumeEntries.add(new BarEntry(minuteIndex, 0));
					}
				}
			}
			else
			{
				// 5日 1月 3月 6月 1年 3年 5年
				for (index = 0; index < size; ++index)
				{
					Long timeStamp = data.getLong("ts_" + index);
					float priceValue = data.getFloat("z_" + index);
					Long volumeValue = data.getLong("v_" + index);
					Float openPrice = data.getFloat("o_" + index);
					Float highPrice = data.getFloat("h_" + index);
					Float lowPrice = data.getFloat("l_" + index);

					timestamps.add(timeStamp);
					linePoints.add(new Entry(index, priceValue));
					indexTimes.add((long) index);
					volumeEntries.add(new BarEntry(index, volumeValue.longValue()));
					volumes.add(volumeValue);
					openValues.add(openPrice);
					highValues.add(highPrice);
					lowValues.add(lowPrice);
					averageSum = averageSum + priceValue;
					averageValue = (float) averageSum / (float) (index + 1);
					averagePoints.add(new Entry(index, averageValue));
					averageValues.add(averageValue);

					if (index == 0)
					{
						maxHigh = highPrice;
						minLow = lowPrice;
						maxVolume = volumeValue;
					} else
					{
						if (highPrice > maxHigh)
							maxHigh = highPrice;

						if (lowPrice < minLow)
							minLow = lowPrice;

						if (volumeValue > maxVolume)
							maxVolume = volumeValue;
					}
				}
			}

			AxisBase xAxis = lineChart.getXAxis();
			xAxis.resetAxisMaximum();
			xAxis.resetAxisMinimum();
			// Only the one-day range fixes the x span to the whole session, so the line stops
			// partway across until the session is over; other ranges fit the data.
			if (rangeIndex == 0)
			{
				xAxis.setAxisMinimum(0.0F);
				xAxis.setAxisMaximum(rangeMinutes);
			}

			ArrayList lineDataSets = new ArrayList();
			LineDataSet lineDataSet = new LineDataSet(linePoints, "");
			lineDataSet.setDrawIcons(false);
			lineDataSet.disableDashedLine();
			lineDataSet.setColor(0xff16d7ff);
			lineDataSet.setCircleColor(0xffff2314);
			lineDataSet.setDrawValues(false);
			lineDataSet.setHighLightColor(0xffff00ff);
			lineDataSet.setLineWidth(1.0f);
			lineDataSet.setDrawCircles(false);
			lineDataSet.setDrawCircleHole(false);
			lineDataSet.setFormLineWidth(1.0F);
			lineDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10.0F, 5.0F}, 0.0F));
			lineDataSet.setFormSize(15.0F);
			lineDataSet.setDrawFilled(true);
			lineDataSet.setFillColor(0xffa5efff);
			lineDataSets.add(lineDataSet);

			LineDataSet avgDataSet = new LineDataSet(averagePoints, "");
			avgDataSet.setDrawIcons(false);
			avgDataSet.setDrawCircles(false);
			avgDataSet.setDrawCircleHole(false);
			avgDataSet.setLineWidth(0.8F);
			avgDataSet.setColor(0xfff8784c);
			avgDataSet.setCircleColor(0xff58fa58);
			avgDataSet.setDrawValues(false);
			avgDataSet.setHighlightEnabled(false);
			lineDataSets.add(avgDataSet);

			// The y-axis range is padded by half a percent of the previous close, with a floor of
			// 0.01. For example, a close of 50 gives 0.25 and a close of 1 gives 0.01; the lower
			// bound is not allowed below zero.
			float padding = yesterdayPrice * 0.005f;
			if (padding < .01F)
				padding = .01F;

			float paddedMaxHigh = maxHigh + padding;
			float paddedMinLow = minLow - padding;

			if (paddedMinLow < 0.0F)
				paddedMinLow = 0.0f;

			AxisBase leftAxis = lineChart.getAxisLeft();
			leftAxis.resetAxisMaximum();
			leftAxis.resetAxisMinimum();
			leftAxis.setAxisMinimum(paddedMinLow);
			leftAxis.setAxisMaximum(paddedMaxHigh);

			LineData lineData = new LineData(lineDataSets);

			AxisBase barLeftAxis = barChart.getAxisLeft();
			barLeftAxis.resetAxisMaximum();
			barLeftAxis.resetAxisMinimum();
			barLeftAxis.setAxisMinimum(0L);

			AxisBase barTopAxis = barChart.getXAxis();
			barTopAxis.resetAxisMaximum();
			barTopAxis.resetAxisMinimum();

			BarDataSet bar = new BarDataSet(volumeEntries, "Bar 1");
			bar.setColor(Color.rgb(60, 220, 78));
			bar.setValueTextColor(Color.rgb(60, 220, 78));
			bar.setValueTextSize(10.0F);
			bar.setDrawValues(false);
			bar.setHighlightEnabled(false);
			bar.setAxisDependency(YAxis.AxisDependency.RIGHT);

			int[] colors = new int[volumeEntries.size()];
			float maxValue = 0.0F;
			size = volumeEntries.size();

			for (index = 0; index < size; ++index)
			{
				float barValue = ((BarEntry) volumeEntries.get(index)).getY();

				if (barValue > 0)
				{
					if (barValue > maxValue)
						colors[index] = Color.GREEN;
					else
						colors[index] = Color.RED;

					maxValue = barValue;
				}
				else
				{
					colors[index] = Color.WHITE;
				}
			}

			bar.setColors(colors);
			BarData barData = new BarData(bar);

			// In the one-day range this is a minute offset, which showDetailsAt maps back through
			// indexTimes.
			size = (int) ((Entry) linePoints.get(linePoints.size() - 1)).getX();

			// Only the enabled one-day feed refreshes the change fields after drawing.
			if (ChartSettings.enabled && rangeIndex == 0)
				updatePriceChange();

			showDetailsAt(size);
			lineChart.setData(lineData);
			lineChart.invalidate();

			barChart.setData(barData);
			barChart.invalidate();
		} catch (Exception e)
		{
			clearViews();
		}
	}

	/**
	 * 在 index 清單中找出對應位置，找不到回傳 -1
	 */
	private int findTimestampIndex(long timestamp)
	{
		int listSize = indexTimes.size();

		for (int a = 0; a < listSize; a++)
		{
			long targetTime = ((Long) indexTimes.get(a)).longValue();

			if (timestamp == targetTime)
				return a;
		}

		return -1;
	}

	/**
	 * 初始化折線圖
	 */
	private void setupLineChart()
	{
		lineChart = (LineChart) findViewById(R.id.lineChart);

		lineChart.setNoDataText("");
		lineChart.setTouchEnabled(true);
		lineChart.getDescription().setEnabled(false);
		lineChart.setBorderColor(0xffadadad);
		lineChart.animateXY(100, 100);
		lineChart.setDragEnabled(true);
		lineChart.setScaleEnabled(true);
		lineChart.setPinchZoom(true);
		lineChart.getLegend().setEnabled(false);
		lineChart.setDrawBorders(true);
		lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
		{
			@Override
			public void onNothingSelected()
			{
			}

			@Override
			public void onValueSelected(Entry value, Highlight highlight)
			{
				// In the one-day range this x is a minute offset, and in other ranges it is the
				// list position; showDetailsAt handles both cases.
				int index = (int) value.getX();
				showDetailsAt(index);
			}
		});

		XAxis topAxis = lineChart.getXAxis();
		topAxis.resetAxisMaximum();
		topAxis.resetAxisMinimum();
		topAxis.setDrawGridLines(false);
		topAxis.setEnabled(false);

		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.setLabelCount(5, true);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

		lineChart.getAxisRight().setEnabled(false);
	}

	/**
	 * 初始化成交量長條圖
	 */
	private void setupBarChart()
	{
		barChart = (BarChart) findViewById(R.id.barChart);

		barChart.setNoDataText(""); // 沒有數據顯示
		barChart.animateXY(100, 100);
		barChart.getDescription().setEnabled(false);
		barChart.setPinchZoom(true);
		barChart.setDragEnabled(false);
		barChart.setTouchEnabled(false);

		XAxis topAxis = barChart.getXAxis();
		topAxis.setDrawGridLines(false);
		topAxis.setGranularity(1);
		topAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		topAxis.setLabelCount(5, true);
		topAxis.setTextSize(9.0f);
		// Labels each x value with a time. In the one-day range the label is computed as tsStart
		// plus x minutes, so it also works for minutes with no point. In other ranges x is a list
		// position, and a value outside the list gives an empty label.
		topAxis.setValueFormatter(new ValueFormatter()
		{
			@Override
			public String getFormattedValue(float value)
			{
				try
				{
					int index = (int) value;
					Timestamp timestamp;

					if (rangeIndex == 0) // 1日
					{
						// Seconds are used here; for example, x = 30 gives tsStart + 1800, which
						// is then turned into milliseconds.
						long timeInMillis = tsStart + (index * 60);
						timestamp = new Timestamp(timeInMillis * 1000);
					}
					else
					{
						int listSize = timestamps.size();

						if (index >= listSize || listSize <= 0)
							return "";

						timestamp = new Timestamp(((Long) timestamps.get(index)).longValue() * 1000);
					}

					SimpleDateFormat sdf;

					switch (ChartSettings.chartRange)
					{
						case 0:  // 1天
							sdf = new SimpleDateFormat("HH:mm");
							break;

						case 1:  // 5天
							sdf = new SimpleDateFormat("EEE");
							break;

						case 2:  // 1mo
						case 3:  // 3mo
						case 4:  // 6mo
						case 5:  // 1y
							sdf = new SimpleDateFormat("MMM dd");
							break;

						case 6:  // 2y
						case 7:  // 5y
							sdf = new SimpleDateFormat("yy‘ MMM");
							break;

						default:
							sdf = new SimpleDateFormat("HH:mm");
							break;
					}

					sdf.setTimeZone(TimeZone.getTimeZone(ChartSettings.exchangeTimezone));
					return sdf.format(timestamp);

				} catch (Exception e)
				{
					return "";
				}
			}
		});

		barChart.getAxisRight().setEnabled(false);

		YAxis leftAxis = barChart.getAxisLeft();
		leftAxis.setLabelCount(4, true);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setAxisMinimum(0.0f);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

		leftAxis.setValueFormatter(new ValueFormatter()
		{
			@Override
			public String getFormattedValue(float value)
			{
				// The fractional part is dropped and the value is shown in thousands, so 2500 is
				// labeled 2.50.
				return priceFormat.format((float) ((long) value) / 1000);
			}
		});

		barChart.getLegend().setEnabled(false);
	}

	/**
	 * Receives messages from the fetch threads. It is created in onCreate without a Looper
	 * argument, so it runs on the main thread and can touch the views. The weak reference stops
	 * handling once the activity has been collected.
	 */
	private class ChartHandler extends Handler
	{
		private final WeakReference activityRef;

		public ChartHandler(CombineChartActivity activity)
		{
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message message)
		{
			CombineChartActivity activity = (CombineChartActivity) activityRef.get();

			if(activity != null)
			{
				switch(message.what)
				{
					// 101 carries the fetched data in the message Bundle and 102 clears the views;
					// any message, known or not, ends with the loading dialog dismissed.
					case 101:
					{
						if(chartMode == 0 || rangeIndex == 0)
							renderLineChart(message.getData());
						else
							renderCombinedChart(message.getData());
						break;
					}

					case 102:
						clearViews();
						break;
				}

				hideLoading();
			}
		}
	}

	private void setupCombinedChart()
	{
		combinedChart = (CombinedChart) findViewById(R.id.combineChart);

		combinedChart.setNoDataText(""); // If no data is available use that text
		combinedChart.setTouchEnabled(true);
		combinedChart.getDescription().setEnabled(false);
		combinedChart.setBorderColor(0xffadadad);
		combinedChart.animateXY(100, 100);
		combinedChart.setDragEnabled(true);
		combinedChart.setScaleEnabled(true);
		combinedChart.setPinchZoom(true);
		combinedChart.getLegend().setEnabled(false);
		combinedChart.setDrawBorders(true);
		combinedChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
		{
			@Override
			public void onNothingSelected()
			{
			}

			@Override
			public void onValueSelected(Entry value, Highlight highlight)
			{
				try
				{
					// The combined chart is only built for ranges other than one day, where x is
					// the list position.
					int index = (int) value.getX(); // 直接取得 index
					showDetailsAt(index);

				} catch(Exception ignored)
				{
				}
			}
		});

		XAxis topAxis = combinedChart.getXAxis();
		topAxis.resetAxisMaximum();
		topAxis.resetAxisMinimum();
		topAxis.setDrawGridLines(false);
		topAxis.setEnabled(false);

		YAxis leftAxis = combinedChart.getAxisLeft();
		leftAxis.setLabelCount(5, true);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
		combinedChart.getAxisRight().setEnabled(false);
	}
}
