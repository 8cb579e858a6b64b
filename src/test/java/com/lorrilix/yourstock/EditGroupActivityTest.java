/*
 * Launches EditGroupActivity and checks its save and cancel buttons against the group names in
 * AppPreferences. Save with a blank name shows a toast naming that group, stays open and stores
 * nothing. Once every name is filled, save stores them, sets RESULT_GROUP_CHANGED and finishes,
 * and cancel finishes without storing.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.lorrilix.yournstock.R;

import common.AppConstants;
import common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditGroupActivityTest {
    /**
     * Reads the same application preferences the activity writes. Group indexes are 0-based, so
     * getGroupName(1) belongs to the field group2.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void saveWarnsOfAnEmptyNameThenStoresTheNames() {
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class).setup().get();
        EditText second = edit.findViewById(R.id.group2), third = edit.findViewById(R.id.group3);
        // A fresh run shows the default name before any edit.
        assertEquals("Group 2", second.getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.btnSubscribe).getVisibility());
        second.setText("Tech");
        // A name of only spaces counts as empty, and the toast numbers the groups from 1.
        third.setText("  ");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Group 3 has no name", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The second name is still the default, which shows the failed save stored nothing.
        assertEquals("Group 2", prefs.getGroupName(1));

        third.setText("Energy");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(edit.getString(R.string.group_save_ok), ShadowToast.getTextOfLatestToast());
        // The result code lets the caller know the names changed.
        assertEquals(AppConstants.RESULT_GROUP_CHANGED, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        assertEquals("Tech", prefs.getGroupName(1));
        assertEquals("Energy", prefs.getGroupName(2));
    }

    @Test
    public void cancelLeavesTheNames() {
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.group1)).setText("Changed");
        edit.findViewById(R.id.btnCancel).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Group 1", prefs.getGroupName(0));
    }
}
