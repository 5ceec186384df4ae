/*
 * Drives the sign-in screen against seeded accounts. signIn fills both fields and calls the submit
 * handler directly, then idles so the service answers arrive. One test checks a passenger's
 * successful sign-in: the session, the online log, the day's history entry, the stored device
 * token and the move to the map. Other tests check the message for each refused sign-in, the back
 * key, and a session restored when the screen opens while an account is already signed in.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Map;

import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.TaxiLog;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.registratrion_and_logIn.LogIn;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

public class LogInTest extends AppTestCase {

    private LogIn signIn(String email, String password) {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) logIn.findViewById(R.id.userEmail)).setText(email);
        ((EditText) logIn.findViewById(R.id.userPassword)).setText(password);
        // The submit handler is called with a null view, as a button click would call it without
        // needing the button.
        logIn.collectData(null);
        idle();
        return logIn;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void passengerSignInLoadsTheSessionAndOpensTheMap() {
        User passenger = addUser("ana@azgo.co.mz", "segredo1", RoleKey.PASSENGER, "Ana Macuacua");

        LogIn logIn = signIn("ana@azgo.co.mz", "segredo1");

        assertEquals(passenger.getKey(), ClientUtility.getCurrentUser().getKey());
        TaxiLog log = ClientUtility.getCurrentUserLog();
        assertTrue(log.isOnline());
        Map<String, Object> tree = (Map<String, Object>) read(FirebaseReferences.getRootDatabaseReference());
        assertTrue(((Map<String, Object>) tree.get("logs")).containsKey(passenger.getKey()));
        Map<String, Object> history = (Map<String, Object>) tree.get("logHistory");
        Calendar today = Calendar.getInstance();
        // The stored date is day/month/year with no zero padding. Calendar months count from 0, so
        // 1 is added. For example, the 5th of March gives "5/3/" followed by the year.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
                ((Map<String, Object>) history.values().iterator().next()).get("date"));
        Map<String, Object> record = (Map<String, Object>) ((Map<String, Object>) tree.get("users")).get(passenger.getKey());
        assertNotNull(record.get("deviceToken"));
        Intent next = shadowOf(logIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedSignInsSayWhy() {
        addUser("ana@azgo.co.mz", "segredo1", RoleKey.PASSENGER, "Ana Macuacua");
        addUser("rui@azgo.co.mz", "segredo2", RoleKey.DRIVER, "Rui Nhaca");
        // An account on the sign-in service with no user record. Creating it signs it in, so the
        // next line signs it out.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sem@azgo.co.mz", "segredo3");
        FirebaseAuth.getInstance().signOut();

        // An empty email is refused before any service call, with the fill-fields message.
        LogIn logIn = signIn("", "segredo1");
        assertEquals(logIn.getString(R.string.fill_fields), toast());

        signIn("ana@azgo.co.mz", "errada99");
        // A wrong password shows the error prefix followed by the service's own text. That text is
        // not fixed here, so only the prefix is compared.
        assertTrue(toast().startsWith(logIn.getString(R.string.error) + ": "));
        assertNull(ClientUtility.getCurrentUser());

        signIn("sem@azgo.co.mz", "segredo3");
        assertEquals(logIn.getString(R.string.error) + ": " + logIn.getString(R.string.no_user_registry), toast());

        // A driver account is refused. Both the service session and the app's current user must
        // end up empty.
        signIn("rui@azgo.co.mz", "segredo2");
        assertEquals(logIn.getString(R.string.limited_for_drivers), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(ClientUtility.getCurrentUser());
    }

    @Test
    public void backGoesToStart() {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        logIn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(StartActivity.class.getName(), shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedSessionIsRestoredWhenTheScreenOpens() {
        User passenger = addUser("ana@azgo.co.mz", "segredo1", RoleKey.PASSENGER, "Ana Macuacua");
        // The stored log starts offline, so the assertion below shows that opening the screen set
        // it online.
        new TaxiLog(passenger.getKey(), false).save();
        // Signing in before the screen opens makes the screen find an active session instead of
        // waiting for a submit.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@azgo.co.mz", "segredo1");

        Robolectric.buildActivity(LogIn.class).setup();
        idle();

        assertEquals(passenger.getKey(), ClientUtility.getCurrentUser().getKey());
        assertTrue(ClientUtility.getCurrentUserLog().isOnline());
    }
}
