/*
 * Tests the launcher screen's storage permission handling. This class does not extend the shared
 * base, so the static permission flag is not reset before each test. Each test therefore sets up
 * its own case and asserts the flag. One test grants the permission in advance, sees the flag set
 * and opens sign-in from the button. The other leaves the permission missing, checks that it is
 * requested, and answers through the activity's result callback.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import teltetec.com.uncommented.passenger.azgo.teltetec.registratrion_and_logIn.LogIn;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startOpensLogIn() {
        // Granting before the activity is built makes its start-up check find the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(AbsMethods.storagePermission);
        activity.findViewById(R.id.start_log_in).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogIn.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void missingPermissionIsAskedForAndTheAnswerKept() {
        // With nothing granted, the screen must request the permission and leave the flag false
        // until an answer arrives.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(AbsMethods.storagePermission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // The request's own code and permissions are passed back, so the activity treats this as
        // the answer to its request, with each result granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(AbsMethods.storagePermission);
    }
}
