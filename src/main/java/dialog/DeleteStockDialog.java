/*
 * Wraps a title-less Dialog that shows a caller-supplied message with OK and Cancel buttons, and
 * reports OK to a ConfirmListener. The constructor builds the whole view, so showDialog,
 * dismissDialog and isDialogShowing can be used right after construction. Cancel only closes the
 * dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import common.AppConstants;

public class DeleteStockDialog {

	/**
	 * Called with no arguments each time OK is pressed.
	 */
	public interface ConfirmListener {
		public void onConfirm();
	}

	private Dialog dialog;
	private Context context;
	private ConfirmListener listener;
	private String message;
	private int theme;
	
	private Button okButton;
	private Button cancelButton;
	
	public DeleteStockDialog(Context ctx, ConfirmListener l, String msg, int th) {
		context = ctx;
		message = msg;
		theme = th;
		listener = l;
		// createDialog reads context, message and theme, so it must run after all four fields are
		// assigned.
		createDialog();
	}

	private void createDialog() {
		dialog = new Dialog(context);
		// Android requires window features to be requested before setContentView adds content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The white theme uses the layout without the black suffix and any other theme uses the
		// black one; both layouts need tvMsg, btnOK and btnCancel.
		if (theme == AppConstants.THEME_WHITE) {
			dialog.setContentView(R.layout.delete_stock_dialog);
		} else {
			dialog.setContentView(R.layout.delete_stock_dialog_black);
		}
		TextView msg = (TextView)dialog.findViewById(R.id.tvMsg);
		msg.setText(message);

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
		// OK does not close the dialog; it stays showing until dismissDialog is called.
		listener.onConfirm();
	}
	
	private void onCancelClicked(View v) {
		dismissDialog();
	}
	
	public void dismissDialog() {
		try {
			// The isShowing check makes dismissing a hidden dialog a no-op, and any exception from
			// dismiss is swallowed.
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
		// False also when no dialog exists.
		return false;
	}
	
	public void showDialog() {
		try {
			if (dialog != null) {
				// Any exception from show is swallowed, so a failed show is silent.
				dialog.show();
			}
		} catch (Exception e) {
		}
	}
}
