/*
 * Screen for editing eight group names stored in AppPreferences. onCreate picks the layout from
 * the saved theme, fills each field with its stored name and hides the subscribe button. Save
 * writes the names, returns RESULT_GROUP_CHANGED and closes, but only when no field is blank;
 * otherwise a warning names the first blank group and nothing is written. Cancel closes without
 * saving.
 */
package com.lorrilix.yourstock;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yournstock.R;

import common.AppConstants;
import common.AppPreferences;
import androidx.activity.result.contract.ActivityResultContracts;

public class EditGroupActivity extends AppCompatActivity {
	private AppPreferences prefs;
	/**
	 * Array position is the group index passed to getGroupName and setGroupName, so group1 is
	 * index 0 and group8 is index 7.
	 */
	private int[] groupEditTextIds = new int[] {
			R.id.group1,
			R.id.group2,
			R.id.group3,
			R.id.group4,
			R.id.group5,
			R.id.group6,
			R.id.group7,
			R.id.group8 };
	/**
	 * Registered as a field initializer so it exists before the activity starts, as the Activity
	 * Result API requires; every result is passed to onSubscribeResult.
	 */
	ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> {
				onSubscribeResult(result);
			});

	/**
	 * Needs prefs set and the layout inflated first, since it reads stored names and looks up
	 * views; onCreate keeps that order.
	 */
	private void setupViews() {
		for (int index = 0; index < groupEditTextIds.length; ++index) {
			EditText editText = (EditText) findViewById(groupEditTextIds[index]);
			editText.setText(prefs.getGroupName(index));
			editText.setEnabled(true);
			editText.setTextColor(Color.BLACK);
		}

		((Button) findViewById(R.id.btnCancel))
				.setOnClickListener(v -> onCancelClicked(v));

		((Button) findViewById(R.id.btnSave))
				.setOnClickListener(v -> onSaveClicked(v));

	}

	private void onCancelClicked(View v) {
		finish();
	}

	private void onSaveClicked(View v) {
		// -1 means every field holds text after trimming; if group3 alone is blank, this is 2.
		int index = findFirstEmptyGroup();
		if (index == -1) {
			saveGroups();
			Toast.makeText(this, getString(R.string.group_save_ok),
					Toast.LENGTH_SHORT).show();
			setResult(AppConstants.RESULT_GROUP_CHANGED);
			finish();
		} else {
			// Adds one to turn the zero-based index into the group number, so a blank group3 shows
			// 3 in the warning.
			Toast.makeText(this, String.format(getString(R.string.group_empty_warning),
									index + 1), 
							 Toast.LENGTH_SHORT).show();			
		}
	}

	/**
	 * Only RESULT_SUBSCRIBED changes anything. The fields are re-enabled with black text only when
	 * AppConstants.groupsLocked is false.
	 */
	private void onSubscribeResult(ActivityResult result) {
		if (result.getResultCode() == AppConstants.RESULT_SUBSCRIBED) {
			hideSubscribeButton();
			if (!AppConstants.groupsLocked) {
				((Button) findViewById(R.id.btnSubscribe))
						.setVisibility(Button.GONE);
				for (int index = 0; index < groupEditTextIds.length; index++) {
					EditText editText = (EditText) findViewById(groupEditTextIds[index]);
					editText.setEnabled(true);
					editText.setTextColor(Color.BLACK);
				}
			}
		}
	}

	private void hideSubscribeButton() {
		Button btnSb = (Button) findViewById(R.id.btnSubscribe);
		btnSb.setVisibility(Button.GONE);
	}

	public int findFirstEmptyGroup() {
		int index;

		// Trimming makes a whitespace-only name count as empty. Fields are checked in array order
		// and the first blank one wins.
		for (index = 0; index < groupEditTextIds.length; ++index) {
			EditText eTxt = (EditText) findViewById(groupEditTextIds[index]);
			String det = eTxt.getText().toString().trim();

			if ("".equals(det) || det.length() == 0) {
				return index;
			}
		}

		return -1;
	}

	public void saveGroups() {
		for (int index = 0; index < groupEditTextIds.length; ++index) {
			EditText eTxt = (EditText) findViewById(groupEditTextIds[index]);
			String det = eTxt.getText().toString().trim();
			// Blank fields are skipped so they never overwrite a stored name. When reached from
			// Save, no field is blank, so all eight are written.
			if ("".equals(det) || det.length() == 0) {
				continue;
			} else {
				prefs.setGroupName(index, det);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new AppPreferences(this);
		// The layout follows the saved theme: the light layout for THEME_WHITE, the black layout
		// for any other value.
		setContentView(prefs.getThemeMode() == AppConstants.THEME_WHITE ? R.layout.activity_edit_group
				: R.layout.activity_edit_group_black);
		// Must follow setContentView, because findViewById returns views only from the inflated
		// layout.
		setupViews();
		hideSubscribeButton();
	}
}
