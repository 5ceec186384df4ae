/*
 * Base for the app's Robolectric tests. Before each test it resets the backing services and the
 * app's static fields, so no test sees what an earlier one left behind. Subclasses seed accounts
 * and records with addUser, run queued callbacks with idle, and read stored values with read. They
 * poll for results produced on other threads with waitFor, and check user messages through toast.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import teltetec.com.uncommented.passenger.azgo.teltetec.booking.DriversList;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

/**
 * Starts each test on fresh services and a signed-out app, and seeds records through the
 * services' own calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The app keeps its session, lookups and flags in static fields. A test would otherwise see
     * values left over from an earlier test.
     */
    @Before
    public void freshState() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseStorage.reset();
        ClientUtility.restart();
        DriversList.pickedDriver = null;
        AbsMethods.storagePermission = true;
        AbsMethods.onEvent = false;
        DatabaseFunctions.makerMap.clear();
        DatabaseFunctions.modelMap.clear();
        DatabaseFunctions.colorMap.clear();
        DatabaseFunctions.dbEvents.clear();
        DatabaseFunctions.eventsKeys.clear();
        DatabaseFunctions.proPics.clear();
    }

    /**
     * Runs the tasks queued on the main looper, so listeners and callbacks posted by the code
     * under test fire before the test checks anything.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; routes are fetched on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s. Each pass idles the looper and then sleeps 10 ms so that
        // background work can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a deadline passed without it
        // holding fails the test here.
        assertTrue(condition.call());
    }

    /**
     * Returns the text of the most recent toast, or null when none has been shown.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The value at a location, read as the app reads it. */
    protected static Object read(DatabaseReference ref) {
        // A one-element array holds the result, because the anonymous listener can only write
        // through an effectively final variable.
        final Object[] value = new Object[1];
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
                // The listener removes itself after the first value, so later writes to the
                // location do not overwrite the returned value.
                dataSnapshot.getRef().removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling delivers the value. If it never arrives, or the read is cancelled, value[0] stays
        // null.
        idle();
        return value[0];
    }

    /** An account on the sign-in service with its user record; nobody stays signed in. */
    protected static User addUser(String email, String password, RoleKey role, String name) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        User user = new User();
        // The record's key is the sign-in service's uid, so a later sign-in can find this user
        // record by the signed-in uid.
        user.setKey(auth.createUserWithEmailAndPassword(email, password).getResult().getUser().getUid());
        // Creating an account signs it in. Signing out leaves the test to choose who is signed in.
        auth.signOut();
        user.setEmail(email);
        user.setPassword(password);
        user.setName(name);
        user.setPhoneNumber("841234567");
        user.setRoleKey(role.getKey());
        user.setActive(true);
        FirebaseReferences.getUsersReference().child(user.getKey()).setValue(user);
        return user;
    }
}
