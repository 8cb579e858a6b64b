package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yournstock.R;

import java.text.NumberFormat;

import common.AppConstants;

/**
 * Collects quantity and price; the listener only receives values that pass validation.
 */
public class EditPortfolioDialog {

	public interface PortfolioEditListener {
		public void onSave(String q, String p);
	}

	private Dialog dialog;
	private Context context;
	private String title;
	private String quantity;
	private String price;
	private int theme;
	private NumberFormat numberFormat;
	private PortfolioEditListener listener;
	
	private Button okButton;
	private Button cancelButton;
	private EditText quantityInput;
	private EditText priceInput;
	
	public EditPortfolioDialog(Context ctx, PortfolioEditListener listener, int th, String ti, String q, String p, NumberFormat format) {
		context = ctx;
		this.listener = listener;
		theme = th;
		title = ti;
		quantity = q;
		price = p;
		numberFormat = format;
		createDialog();
	}

	/**
	 * Quantity is checked first, so one toast reports the first problem only. A zero or negative
	 * quantity is rejected, and a parsed price of zero or below is accepted.
	 */
	private boolean validateInput(String q, String p) {
		long intQ;
		float floatP;
		String toastMessage = null;
		
		intQ = parseQuantity(q);
		if (intQ == -1) {
			toastMessage = context.getString(R.string.str_enter_number_of_units_purchased);
		} else if (intQ == -2) {
			toastMessage = context.getString(R.string.str_enter_correct_number_of_units_purchased);
		} else if (intQ == 0) {
			toastMessage = context.getString(R.string.str_number_of_units_purchased_is_zero);
		} else {
			// A price that parses to exactly -1 or -2 is taken as empty or unparseable input.
			floatP = parsePrice(p);
			if (floatP == -1) {
				toastMessage = context.getString(R.string.str_enter_purchase_price_per_unit);
			} else if (floatP == -2) {
				toastMessage = context.getString(R.string.str_enter_correct_purchase_price_per_unit);
			}
		}
		if (toastMessage == null) {
			return true;
		}
		final Toast toast = Toast.makeText(context, toastMessage, 
				Toast.LENGTH_SHORT);
		toast.show();
		return false;
	
	}
	
	// -1 for empty input, -2 for input that cannot be parsed
	private float parsePrice(String p) {
		float price = -2;
		try{
			if (p != null && p.length() != 0) {
				// The whole text must be one number, so "12abc" is refused; parse errors leave
				// -2.
				java.text.ParsePosition end = new java.text.ParsePosition(0);
				price = numberFormat.parse(p, end).floatValue();
				if (end.getIndex() != p.length()) price = -2;
			} else {
				price = -1;
			}
		} catch(Exception e) {
		}
		return price;
	}
	
	// -1 for empty input, -2 for input that cannot be parsed
	private long parseQuantity(String q) {
		long quantity;
		try{
			if (q != null && q.length() != 0) {
				// Integer.parseInt limits quantity to int range; larger values, decimals or
				// negatives give -2.
				quantity = Integer.parseInt(q);
				if (quantity < 0) quantity = -2;
			} else {
				quantity = -1;
			}
		} catch(Exception e) {
			quantity = -2;
		}
		return quantity;
	}
	
	private void createDialog() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The white theme uses the layout without the black suffix, as in the other dialogs.
		if (theme == AppConstants.THEME_WHITE) {
			dialog.setContentView(R.layout.stock_portfolios_edit_dialog);
		} else {
			dialog.setContentView(R.layout.stock_portfolios_edit_dialog_black);
		}

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		dialogTitle.setText(title);
		quantityInput = (EditText)dialog.findViewById(R.id.dialogEditTextQty);
		priceInput = (EditText)dialog.findViewById(R.id.dialogEditTextPrice);
		quantityInput.setText(quantity);
		priceInput.setText(price);
		
		okButton = (Button) dialog.findViewById(R.id.btnOK);
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		
		okButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onOkClicked(v);
			}
		});
		
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onCancelClicked(v);
			}
		});
	}
	
	private void onOkClicked(View v) {
		String q = quantityInput.getText().toString().trim();
		String p = priceInput.getText().toString().trim();
		
		// Grouping separators of the number format are stripped before validation, so "1,234.5"
		// (en-US) passes and reaches the listener as "1234.5". Quantity is only trimmed.
		if (p.length() > 0) {
			p = p.replace(String.valueOf(((java.text.DecimalFormat) numberFormat).getDecimalFormatSymbols().getGroupingSeparator()), "");
		}
		
		boolean ok = validateInput(q, p);
		if (ok) {
			// Stays open on success; the listener is expected to dismiss it.
			listener.onSave(q, p);
		}
	}
	
	private void onCancelClicked(View v) {
		dismissDialog();
	}
	
	public void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			
		}
	}
	
	public boolean isDialogShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}
	
	public void showDialog() {
		try {
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			
		}
	}
}
