package teltetec.com.uncommented.passenger.azgo.teltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teltetec.com.uncommented.passenger.azgo.teltetec.registratrion_and_logIn.LogIn;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startOpensLogIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(AbsMethods.storagePermission);
        activity.findViewById(R.id.start_log_in).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogIn.class.getName(), next.getComponent().getClassName());
    }
}
