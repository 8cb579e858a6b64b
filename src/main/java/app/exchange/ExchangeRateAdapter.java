/*
 * Renders exchange-rate rows, each a Map whose "tvName" holds a pair such as "USD/JPY" and whose
 * "tvRate" holds either "-" or a numeric string. getView splits the pair on "/", shows the second
 * code as the name and uses it for the flag lookup. It formats the rate as "1 USD=151.2000 JPY"
 * with exactly decimalPlaces fraction digits. The theme only chooses which layout to inflate.
 */
package app.exchange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import common.AppConstants;

public class ExchangeRateAdapter extends SimpleAdapter {
	private LayoutInflater inflater;
	private List items;
	private double rate;
	private int decimalPlaces = 4;
	private NumberFormat formatter;
	private int theme;

	public ExchangeRateAdapter(Context context, List items, int resource, String[] from, int[] to, String rate, int theme, int decimalPlaces) {
		
		super(context, items, resource, from, to);
		
		this.inflater  = LayoutInflater.from(context);
		
		this.items = items;
		
		try{
		 
			// Any unparsable or null string falls back to -1.0 instead of failing construction.
			this.rate  = Double.parseDouble(rate);
		}
		catch(Exception e){
		
			this.rate = -1.0;
		
		}
			
		
		this.decimalPlaces = decimalPlaces;
		
		
		
		this.formatter = NumberFormat.getInstance();
		
		// Setting both limits to the same value fixes the digit count: with 4, 1.5 formats as
		// "1.5000" and 1.234567 as "1.2346", using the default locale's separators.
		this.formatter.setMaximumFractionDigits(this.decimalPlaces);
		this.formatter.setMinimumFractionDigits(this.decimalPlaces);
		
		
		this.theme = theme;
		
		
	}
	
	private int flagResource(String key){
		
		int arrayLength = CurrencyData.codes.length;
		
		int flagId = -1;

		String upperCaseKey = key.toUpperCase();
		
		for(int i = 0; i < arrayLength; i++){

			if(upperCaseKey.equals(CurrencyData.codes[i])){
				flagId = CurrencyData.flagIds[i];
				break;
			}
		}
		

		return flagId;
		
		
	}
	

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View layout = null;

		if(this.theme == AppConstants.THEME_WHITE){
			layout = this.inflater.inflate(R.layout.exchange_rate_list_item, null);
		}
		else{
			layout = this.inflater.inflate(R.layout.exchange_rate_list_item_black, null);
		}
		
		Map item = (Map) this.items.get(position);
		
		String nameString = (String) item.get("tvName");
		// A name without "/" yields one element, which leaves the name blank and skips the flag.
		String[] names = nameString.split("/");
		
		String displayCurrencyString = "";
		
		if(names.length > 1)
			displayCurrencyString = names[1];
		
		TextView tvName = (TextView) layout.findViewById(R.id.tvName);
		tvName.setText(displayCurrencyString);
		
		String countryString = (String)item.get("tvCountry");
		TextView tvCountry = (TextView) layout.findViewById(R.id.tvCountry);
		tvCountry.setText(countryString);
		
		
		int imageId = -1;
		
		if(names.length > 1)
			imageId = this.flagResource(names[1]);
		
		if(imageId != -1){
			
			ImageView image = (ImageView) layout.findViewById(R.id.imgFlag);
			image.setBackgroundResource(imageId);
		}
		
		String rateString = "";
		
		// Each item needs a non-null "tvRate"; "-" means no rate, shown as "N/A" for a real pair
		// and as blank otherwise.
		if(((String)item.get("tvRate")).equals("-")){
			
			TextView tvRate = (TextView) layout.findViewById(R.id.tvRate);

			if(names.length > 1){
				 tvRate.setText("N/A");
			}
			else{
				tvRate.setText("");
			}
			 
		}
		else{
			String rateString2 = (String) item.get("tvRate");
			double rateValue = -1.0;
			
			try{
				rateValue = Double.parseDouble(rateString2);
				String rateValueString = this.formatter.format(rateValue);
				 // A name lacking "/" makes names[1] throw here, so a numeric rate on such a row
				 // also ends up as "N/A" through the catch.
				 rateString = "1 " + names[0] + "=" + rateValueString + " " + names[1];
		
				
			}
			catch(Exception e){
				rateString = "N/A";
				
			}
			
			
			TextView tvRate = (TextView) layout.findViewById(R.id.tvRate);
			tvRate.setText(rateString);

		} 
		
		

		return layout;
		}

	
	
	
}
