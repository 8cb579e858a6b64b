/*
 * Checks how the multiple-permissions contract turns a result Intent into a permission-to-granted
 * map, and when it can answer without launching a request. The first test builds the request
 * Intent with the contract itself, adds grant results, and parses it under several result codes.
 * The second grants permissions on the Robolectric application one at a time and asks for a
 * synchronous result after each step.
 */
package app.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestMultiplePermissionsContractTest {

    private final RequestMultiplePermissionsContract contract = new RequestMultiplePermissionsContract();
    /**
     * The order matters: the grant results added in the first test pair with these entries by
     * position.
     */
    private final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};

    @Test
    public void parsesTheGrantResultsOfTheRequestIntent() {
        // The values 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, so
        // CAMERA is granted and READ_CONTACTS is denied.
        Intent result = contract.createIntent(RuntimeEnvironment.getApplication(), (Object) permissions)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[] {0, -1});

        Map<String, Boolean> granted = contract.parseResult(Activity.RESULT_OK, result);
        // The expected string fixes the entry order, so the parsed map must iterate in the order
        // the permissions were requested.
        assertEquals("{android.permission.CAMERA=true, android.permission.READ_CONTACTS=false}", granted.toString());
        // A cancelled result, a null Intent and an Intent without the grant extra each give an
        // empty map, not null.
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, result).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, null).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, new Intent()).isEmpty());
    }

    @Test
    public void answersAtOnceOnlyWhenEveryPermissionIsHeld() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(((Map<?, ?>) contract.getSynchronousResult(app, (Object) new String[0]).getValue()).isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With only CAMERA held, null means the contract cannot answer at once and the request has
        // to be launched.
        assertNull(contract.getSynchronousResult(app, (Object) permissions));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // CAMERA is requested twice, but the result holds one entry per permission.
        String[] twice = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA};
        assertEquals("{android.permission.CAMERA=true, android.permission.READ_CONTACTS=true}",
                contract.getSynchronousResult(app, (Object) twice).getValue().toString());
    }
}
