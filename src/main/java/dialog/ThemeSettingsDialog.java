/*
 * Lets the user switch between the white and black themes with two radio buttons. The theme passed
 * in chooses the layout and the button that starts checked. OK saves a changed choice through
 * AppPreferences.setTheme and calls ThemeChangeListener.onChanged, then closes. Cancel only
 * closes.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorrilix.yournstock.R;

import common.AppConstants;
import common.AppPreferences;

public class ThemeSettingsDialog {

	/**
	 * Called only after the new theme has been saved, and only when it differs from the theme
	 * given at construction.
	 */
	public interface ThemeChangeListener {
		public void onChanged();
	}

	private AppPreferences settings;
	private Dialog dialog;
	private Context context;
	/**
	 * Holds the theme given at construction and is never updated after a save.
	 */
	private int theme;
	private ThemeChangeListener listener;
	
	private RadioGroup themeGroup;	
	private Button okButton;
	private Button cancelButton;
	
	public ThemeSettingsDialog(Context ctx, AppPreferences s, ThemeChangeListener l, int th) {
		context = ctx;
		settings = s;
		listener = l;
		theme = th;
		createDialog();
	}

	private void createDialog() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (theme == AppConstants.THEME_WHITE) {
			dialog.setContentView(R.layout.theme_settings_dialog);
		} else {
			dialog.setContentView(R.layout.theme_settings_dialog_black);
		}	

		themeGroup = (RadioGroup) dialog.findViewById(R.id.rgroup);
		okButton = (Button) dialog.findViewById(R.id.btnOK);
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);

		// The radio button for the current theme is checked at first.
		if(theme == AppConstants.THEME_WHITE){
			RadioButton rb=(RadioButton) dialog.findViewById(R.id.rbWhiteTheme);
			rb.setChecked(true);
		} else{
			// rbWhiteBlack is the black option. It is also checked when theme matches neither
			// constant; in that case OK saves nothing for either choice, since each branch needs
			// theme to equal one specific constant.
			RadioButton rb=(RadioButton) dialog.findViewById(R.id.rbWhiteBlack);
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
		int selId = themeGroup.getCheckedRadioButtonId();
		// rbWhiteTheme stores THEME_WHITE and rbWhiteBlack stores THEME_BLACK. Each branch requires
		// the opposite current theme, so choosing the current theme saves nothing.
		if(selId==R.id.rbWhiteTheme && theme==AppConstants.THEME_BLACK){
			settings.setTheme(AppConstants.THEME_WHITE);
			// setTheme runs first, so a listener that reads the preferences sees the new theme.
			listener.onChanged();
		}else if(selId==R.id.rbWhiteBlack && theme==AppConstants.THEME_WHITE){
			settings.setTheme(AppConstants.THEME_BLACK);
			listener.onChanged();
		}		
		// Runs whether or not anything was saved, so OK always closes the dialog.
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
