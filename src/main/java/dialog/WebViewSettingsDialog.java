/*
 * Lets the user choose between a built-in web view and an external browser. The option stored in
 * AppPreferences starts checked. OK writes the choice to preferences and to the static
 * AppConstants.USE_WEB_VIEW flag, then closes. It saves even when the choice is unchanged and
 * notifies no listener. Cancel discards the choice.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrilix.yournstock.R;

import common.AppConstants;
import common.AppPreferences;

public class WebViewSettingsDialog {

	private AppPreferences settings;
	private Dialog dialog;
	private Context context;
	private int theme;
	/**
	 * A string resource id shown in tvMessage through setText(int).
	 */
	private int messageRes;
	
	private RadioGroup modeGroup;
	private Button okButton;
	private Button cancelButton;
	
	public WebViewSettingsDialog(Context ctx, AppPreferences s, int resId, int th) {
		context = ctx;
		settings = s;
		messageRes = resId;
		theme = th;
		createDialog();
	}

	private void createDialog() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (theme == AppConstants.THEME_WHITE) {
			dialog.setContentView(R.layout.webview_settings);
		} else {
			dialog.setContentView(R.layout.webview_settings_black);
		}
		
		TextView messageView = (TextView)dialog.findViewById(R.id.tvMessage);
		messageView.setText(messageRes);
		modeGroup = (RadioGroup) dialog.findViewById(R.id.rgroup);
		okButton = (Button) dialog.findViewById(R.id.btnOK);
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		// The starting check comes from the stored preference, not from AppConstants.USE_WEB_VIEW.
		if (settings.isBuiltInWebView()) {
			RadioButton rb = (RadioButton) dialog.findViewById(R.id.rbBuiltIn);
			rb.setChecked(true);
		} else{
			RadioButton rb = (RadioButton) dialog.findViewById(R.id.rbBrowser);
			rb.setChecked(true);			
		}
		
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
		boolean enabled = false;
		int selId = modeGroup.getCheckedRadioButtonId();
		// Any other id counts as the browser, including -1 when no button is checked, so enabled
		// stays false.
		if(selId == R.id.rbBuiltIn) {
			enabled = true;
		}
		settings.setBuiltInWebView(enabled);
		// Updating the static flag as well means code that reads it sees the new choice in this
		// process without reading preferences again.
		AppConstants.USE_WEB_VIEW = enabled;
		dismissDialog();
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
	
	public void showDialog() {
		try {
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			
		}
	}
}
