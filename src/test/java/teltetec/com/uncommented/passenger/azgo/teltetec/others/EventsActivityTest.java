/*
 * Robolectric tests of EventsActivity. addEvent writes DbEvents records with a fixed time, place,
 * 15% discount and coordinates, varying only key, name, date and active flag.
 * DatabaseFunctions.getEvents loads them before the screen is built, and the list shows the events
 * that verifyEvent accepts. The tests open an event's details dialog and its ride button, which
 * sets the passenger's promo and event location before MainActivity, and check the message shown
 * when no events are loaded.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import teltetec.com.uncommented.passenger.azgo.teltetec.AppTestCase;
import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DbEvents;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

public class EventsActivityTest extends AppTestCase {

    /**
     * Coordinates are written as strings; the ride button later turns them into the LatLng
     * (-25.93, 32.62).
     */
    private static void addEvent(String key, String name, String date, boolean active) {
        DbEvents event = new DbEvents();
        event.setKey(key);
        event.setName(name);
        event.setDate(date);
        event.setTime("20:00");
        event.setLocation("Costa do Sol");
        event.setDescription("Concerto na praia");
        event.setDiscount(15);
        event.seteLat("-25.93");
        event.seteLong("32.62");
        event.setActive(active);
        FirebaseReferences.getEventsReference().child(key).setValue(event);
    }

    /** Opens the details of the row and returns the dialog. */
    private static Dialog details(ListView list, int position) {
        // Builds a fresh row view and clicks its e_more view; the dialog that opens is taken as
        // the newest one ShadowDialog has seen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.e_more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eventDetailsAndRideSetTheDiscountAndOpenTheMap() {
        ClientUtility.setCurrentUser(addUser("ana@azgo.co.mz", "segredo1", RoleKey.PASSENGER, "Ana Macuacua"));
        // Of these three, ev1 (active, with a date) and ev2 (inactive but with the unreadable date
        // "em breve") pass verifyEvent, and ev3 (inactive, with a date) does not, so two rows are
        // expected.
        addEvent("ev1", "Festival", "20/12/2026", true);
        addEvent("ev2", "Feira", "em breve", false);
        addEvent("ev3", "Passado", "01/01/2026", false);
        // Events are loaded before the screen is built, and no idle() follows building it, so the
        // screen is expected to use what getEvents loaded.
        DatabaseFunctions.getEvents();
        idle();

        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        assertEquals(View.GONE, events.findViewById(R.id.no_events).getVisibility());
        ListView list = (ListView) events.findViewById(R.id.eventsList);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is Festival, so row 1 is the inactive Feira, whose ride button is disabled.
        assertFalse(details(list, 1).findViewById(R.id.e_azgo).isEnabled());
        Dialog dialog = details(list, 0);
        assertEquals("Festival", ((TextView) dialog.findViewById(R.id.e_title)).getText().toString());
        // The discount of 15 is shown as a decimal with a percent sign, "15.0%".
        assertEquals("15.0%", ((TextView) dialog.findViewById(R.id.e_discount)).getText().toString());
        // The ride button sets the current promo to the event's 15% and marks
        // ClientUtility.currentUserPromotion. It also sets AbsMethods.onEvent and eLatLng before
        // opening MainActivity.
        dialog.findViewById(R.id.e_azgo).performClick();

        assertEquals(15, ClientUtility.currentUserPromo.getDiscontP(), 0);
        assertTrue(ClientUtility.currentUserPromotion != null);
        assertTrue(AbsMethods.onEvent);
        assertEquals(new LatLng(-25.93, 32.62), AbsMethods.eLatLng);
        assertEquals(MainActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutEventsAMessageShows() {
        // No events are loaded in this test, so the message shows and the list is hidden.
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        assertEquals(View.VISIBLE, events.findViewById(R.id.no_events).getVisibility());
        assertEquals(View.GONE, events.findViewById(R.id.eventsList).getVisibility());
    }
}
