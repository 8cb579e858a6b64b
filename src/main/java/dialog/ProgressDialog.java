/*
 * Shows a title-less progress dialog with a fixed stock-quote reading message that the user cannot
 * cancel. Only dismissDialog closes it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

public class ProgressDialog {

	/**
	 * The Dialog is static and shared by all instances, so each new ProgressDialog replaces it.
	 * Calls on any instance then act on the newest dialog.
	 */
	private static Dialog dialog;
	private TextView messageView;
	private Context context;
	
	public ProgressDialog(Context ctx) {
		context = ctx;
		createDialog();
	}

	private void createDialog() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_bar);
		messageView = (TextView)dialog.findViewById(R.id.tvMessage);		
		messageView.setText(R.string.str_read_stock_quote);
		// With both flags off, neither an outside tap nor the back key closes the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	public void dismissDialog() {
		try {
			// There is no isShowing check here, unlike in the other dialogs; exceptions from
			// dismiss are swallowed.
			if (dialog != null) {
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
