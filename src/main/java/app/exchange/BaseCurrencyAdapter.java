/*
 * Builds each row of a base-currency list itself instead of using SimpleAdapter's own binding.
 * Rows are Maps read by the keys "tvName" and "tvCountry". getView inflates a white or black
 * layout by theme, paints the row at selectedPosition in a fixed highlight color and every other
 * row in the theme's plain color, then fills in the name, flag, country and a 1-based row number.
 * Flags come from flagResource, which searches CurrencyData's parallel arrays.
 */
package app.exchange;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import java.util.List;
import java.util.Map;

import common.AppConstants;

public class BaseCurrencyAdapter extends SimpleAdapter {
	
	private LayoutInflater inflater;
	private List items;
	private int theme;
	private int selectedPosition;
	

	public BaseCurrencyAdapter(Context context, List items, int resource, String[] from, int[] to, int theme, int selectedPosition) {
		
		super(context, items, resource, from, to);
		
		this.inflater  = LayoutInflater.from(context);
		
		this.items = items;
		
		this.theme = theme;
		
		this.selectedPosition = selectedPosition;
		
	}
	
	/**
	 * Linear search of CurrencyData.codes after upper-casing, so "usd" matches "USD" at index 16
	 * and returns flagIds[16]; returns -1 when no code matches, and a null key throws
	 * NullPointerException.
	 */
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

		int bgColor = -1;
		
		if(this.theme == AppConstants.THEME_WHITE){
			layout = this.inflater.inflate(R.layout.exchange_rate_base_currency_list, null);
			
			LinearLayout layoutItem = (LinearLayout) layout.findViewById(R.id.layout_base_currency);

			// Only the row equal to selectedPosition gets the highlight color; a selectedPosition
			// outside the list highlights nothing.
			if(position != this.selectedPosition){
				bgColor = Color.WHITE;
			}
			else{
				bgColor = -10965766;
			}
			
			
			layoutItem.setBackgroundColor(bgColor);

		}
		else{
			layout = this.inflater.inflate(R.layout.exchange_rate_base_currency_list_black, null);
			
			LinearLayout layoutItem = (LinearLayout) layout.findViewById(R.id.layout_base_currency);
			
			if(position != this.selectedPosition){
				bgColor = Color.BLACK;
			}
			else{
				bgColor = -16668197;
			}
			
			layoutItem.setBackgroundColor(bgColor);
		}
		
		Map item = (Map) this.items.get(position);
		
		String currencyString = (String) item.get("tvName");
		
		TextView tvName = (TextView) layout.findViewById(R.id.tvName);
		tvName.setText(currencyString);
		
		int flagResourceId = -1;
		
		// The name text doubles as the currency code, so it must be one of CurrencyData.codes for
		// a flag to show; otherwise imgFlag keeps whatever the layout defines.
		flagResourceId = this.flagResource(currencyString);

		if(flagResourceId != -1){
			
			ImageView image = (ImageView) layout.findViewById(R.id.imgFlag);
			image.setBackgroundResource(flagResourceId);
		}
	
		
		String countryString = (String)item.get("tvCountry");
		TextView tvCountry = (TextView) layout.findViewById(R.id.tvCountry);
		tvCountry.setText(countryString);
		
		TextView tvNumber = (TextView) layout.findViewById(R.id.tvNumber);
		// Row numbers are shown from 1, e.g. position 0 displays "1".
		tvNumber.setText(String.valueOf(position + 1));

		return layout;
		}

	
	
	
}
