/*
 * Reminder screen whose layout follows the saved theme. Close and OK just finish it. The App
 * button first tries to open a store listing, then finishes. Back presses are ignored, so the user
 * must pick a button.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournstock.R;

import common.AppConstants;
import common.AppPreferences;

public class RemindingActivity extends AppCompatActivity implements
		View.OnClickListener {
	private AppPreferences settings;
	private Button okButton;
	private Button appButton;
	private boolean remindEnabled = true;

	private void openStoreListing() {
		try {
			// Store failures, such as no app handling market: links, are swallowed, and onClick
			// still finishes the activity.
			Uri uri = Uri.parse("market://details?id=com.example.otherapp");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		} catch (Exception ex) {
		}
	}

	private void onCloseClicked(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back press is ignored.
	}

	@Override
	public void onClick(View view) {
		// Only btnOK and btnApp use this listener, so any other id here means the App button.
		if (view.getId() != R.id.btnOK) {
			openStoreListing();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new AppPreferences(this);
		int themeId = settings.getThemeMode();

		// The layout follows the saved theme: the light layout for THEME_WHITE, the black layout
		// otherwise.
		setContentView(themeId == AppConstants.THEME_WHITE ? R.layout.activity_reminding
				: R.layout.activity_reminding_black);
		((Button) findViewById(R.id.btnClose)).setOnClickListener(v -> onCloseClicked(v));

		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);

		appButton = (Button) findViewById(R.id.btnApp);
		appButton.setOnClickListener(this);

		TextView tvMsg4 = (TextView) findViewById(R.id.tvMsg4);
		// Replaces the text of tvMsg4 with a string resource when the screen is created.
		tvMsg4.setText(R.string.str_reminding_thanksgiving1);
	}
}
