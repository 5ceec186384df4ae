/*
 * Robolectric tests of SavedBookingActivity, the list of the current passenger's saved bookings.
 * The @Before step saves one booking between a passenger and a driver from
 * DriversListTest.addDriver. It also fills ClientUtility's static structures the screen reads:
 * userBookingsArr, plus the driver and the driver spec keyed by booking key. The tests check a
 * row's fields and buttons, the empty-list message, and the cancel-then-back sequence that removes
 * the booking on both sides.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import teltetec.com.uncommented.passenger.azgo.teltetec.AppTestCase;
import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Booking;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverSpec;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

public class SavedBookingActivityTest extends AppTestCase {

    private User passenger;
    private User driver;
    private Booking booking;

    /** A booking saved as BookingActivity saves it, with the local lists it fills. */
    @Before
    public void passengerHasABooking() {
        passenger = addUser("ana@azgo.co.mz", "segredo1", RoleKey.PASSENGER, "Ana Macuacua");
        // The passenger becomes ClientUtility's current user before any screen is opened.
        ClientUtility.setCurrentUser(passenger);
        driver = DriversListTest.addDriver("rui@azgo.co.mz", "Rui Nhaca");
        // With "Not Defined" as the drop point, the row is expected to hide its dropPoint view,
        // and "09:05" is the time the row shows.
        booking = new Booking(passenger.getKey(), driver.getKey(), "-25.9692, 32.5732", "Not Defined", "20/12/2026", "09:05", "Porta azul");
        booking.setBookToken("0.25");
        booking.save();
        ClientUtility.userBookingsArr.add(booking);
        // booRelToUser and dDriverSpect are keyed by the booking key, which only exists after
        // save() above.
        ClientUtility.booRelToUser.put(booking.getKey(), driver);
        ClientUtility.dDriverSpect.put(booking.getKey(),
                new DriverSpec(driver.getKey(), DatabaseFunctions.rev_modelMap.get("Corolla"), "c1", "mk1", "ABC-123"));
    }

    /**
     * Builds the adapter's first row detached, with a null convertView, so each call gives a fresh
     * view.
     */
    private View firstRow(SavedBookingActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.bookingList);
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bookingsAreListedAndCanBeCalledOrStarted() {
        SavedBookingActivity screen = Robolectric.buildActivity(SavedBookingActivity.class).setup().get();
        // With one booking in userBookingsArr the empty message stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.noBookingMsg).getVisibility());
        View row = firstRow(screen);
        assertEquals("Rui Nhaca", text(row, R.id.driver_name));
        assertEquals("Toyota", text(row, R.id.makerInfo));
        assertEquals("Corolla", text(row, R.id.modelInfo));
        assertEquals("Branco", text(row, R.id.colorInfo));
        assertEquals("ABC-123", text(row, R.id.registrationInfo));
        assertEquals("09:05", text(row, R.id.timeInfo));
        assertEquals(View.GONE, row.findViewById(R.id.dropPoint).getVisibility());

        // The call button opens the dialer with ACTION_DIAL and the driver's number rather than
        // placing the call.
        row.findViewById(R.id.b_call_button).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:841234567", call.getData().toString());

        // Starting the trip marks ClientUtility.onBooking and stores this same Booking object, not
        // a copy, as currentBooking before MainActivity opens.
        row.findViewById(R.id.b_start_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ClientUtility.onBooking);
        assertSame(booking, ClientUtility.currentBooking);
    }

    @Test
    public void withoutBookingsAMessageLeadsToTheDrivers() {
        // Emptying the list before the screen is built is what makes it show the message instead
        // of the list.
        ClientUtility.userBookingsArr.clear();
        SavedBookingActivity screen = Robolectric.buildActivity(SavedBookingActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.bookingList).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noBookingMsg).getVisibility());
        // Called directly with a null view, where the button's onClick would pass the view.
        screen.goToBookings(null);
        assertEquals(DriversList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void cancelKeepsACopyAndBackDeletesTheBookingOnBothSides() {
        SavedBookingActivity screen = Robolectric.buildActivity(SavedBookingActivity.class).setup().get();
        View row = firstRow(screen);
        // Cancelling stores a copy under the canceled-bookings reference and sets canceled on the
        // booking under both the driver's and the passenger's key; idle() lets those writes land.
        row.findViewById(R.id.b_cancel_button).performClick();
        idle();

        // The copy is checked through the first child, since the test does not address it by key.
        Map<String, Object> copies = (Map<String, Object>) read(FirebaseReferences.getCanceledBookingReference());
        assertEquals(true, ((Map<String, Object>) copies.values().iterator().next()).get("canceled"));
        assertEquals(true, read(FirebaseReferences.getBookingReference().child(driver.getKey()).child(booking.getKey()).child("canceled")));
        assertEquals(true, read(FirebaseReferences.getBookingReference().child(passenger.getKey()).child(booking.getKey()).child("canceled")));
        // After cancelling, the row's cancel and start buttons are both disabled.
        assertFalse(row.findViewById(R.id.b_cancel_button).isEnabled());
        assertFalse(row.findViewById(R.id.b_start_button).isEnabled());

        // Back is sent straight to onKeyDown; after a cancel it deletes the whole bookings tree,
        // empties userBookingsArr and returns to MainActivity.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();

        assertNull(read(FirebaseReferences.getBookingReference()));
        assertTrue(ClientUtility.userBookingsArr.isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
