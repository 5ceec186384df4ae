/*
 * Tests the booking screen after a passenger has picked a driver and received a GPS fix. A
 * destination comes from the place search or from a long press on the map. The date and time come
 * from their dialogs. The description dialog submits the booking, and the test then reads what was
 * saved under the driver's key and the passenger's key. Further tests cover refusals for a missing
 * date, a missing time or too little notice, approximate location handling, and a blank
 * description.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import teltetec.com.uncommented.passenger.azgo.teltetec.AppTestCase;
import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Booking;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.TaxiLog;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

public class BookingActivityTest extends AppTestCase {

    private User passenger;
    private User driver;
    private BookingActivity booking;

    @Before
    public void passengerPicksADriverAndIsLocated() {
        passenger = addUser("ana@azgo.co.mz", "segredo1", RoleKey.PASSENGER, "Ana Macuacua");
        ClientUtility.setCurrentUser(passenger);
        // The passenger's log is set online directly, as a completed sign-in would leave it.
        ClientUtility.setCurrentUserLog(new TaxiLog(passenger.getKey(), true));
        driver = DriversListTest.addDriver("rui@azgo.co.mz", "Rui Nhaca");
        // The screen books with whichever driver is stored in this static field.
        DriversList.pickedDriver = driver;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
        idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-25.9692);
        here.setLongitude(32.5732);
        here.setTime(System.currentTimeMillis());
        // This fix at the same coordinates becomes the booking's origin, saved as "-25.9692,
        // 32.5732".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        idle();
    }

    private void pick(Calendar when, boolean date, boolean time) {
        if (date) {
            booking.findViewById(R.id.date_pick).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
            // Pressing the positive button delivers the chosen date to the dialog's listener, as a
            // user's OK would.
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        }
        if (time) {
            booking.findViewById(R.id.time_pick).performClick();
            // The time dialog is fetched only after idling, so that it has been shown.
            idle();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** Opens the description dialog and sends it; false when a check kept it closed. */
    private boolean describe(String description) {
        Dialog before = ShadowDialog.getLatestDialog();
        // The handler is called with a null view. The latest dialog is compared before and after,
        // so a refusal that opens no dialog returns false.
        booking.buildDescriptionDialog(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == before || !dialog.isShowing()) {
            return false;
        }
        ((EditText) dialog.findViewById(R.id.descriptionInfo)).setText(description);
        dialog.findViewById(R.id.submitBooking).performClick();
        idle();
        return true;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> bookingsOf(User user) {
        // Returns null when nothing is stored under this user's key.
        return (Map<String, Object>) read(FirebaseReferences.getBookingReference().child(user.getKey()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void searchedDestinationDateAndTimeMakeABookingForDriverAndPassenger() {
        // The search fragment's view is an EditText. Setting its text and sending the done action
        // submits the typed place.
        EditText search = (EditText) booking.getFragmentManager().findFragmentById(R.id.b_place_autocomplete_fragment).getView();
        search.setText("-25.9, 32.6");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow at 09:05 is always more than thirty minutes ahead, so the notice check passes.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 5);
        pick(tomorrow, true, true);

        assertTrue(describe("Porta azul"));

        Map<String, Object> saved = (Map<String, Object>) bookingsOf(driver).values().iterator().next();
        assertEquals("-25.9692, 32.5732", saved.get("fromLocation"));
        assertEquals("-25.9, 32.6", saved.get("toLocation"));
        // Time and date are zero-padded: 09:05, and day and month as two digits each, unlike the
        // date in the sign-in history.
        assertEquals("09:05", saved.get("pickUpTime"));
        assertEquals(String.format("%02d/%02d/%d", tomorrow.get(Calendar.DAY_OF_MONTH), tomorrow.get(Calendar.MONTH) + 1,
                tomorrow.get(Calendar.YEAR)), saved.get("date"));
        assertEquals("Porta azul", saved.get("description"));
        Booking local = ClientUtility.userBookingsArr.get(0);
        // The passenger's branch holds exactly the key of the locally kept booking, so both copies
        // share one key.
        assertEquals(Collections.singleton(local.getKey()), bookingsOf(passenger).keySet());
        assertEquals(driver.getKey(), ClientUtility.booRelToUser.get(local.getKey()).getKey());
        // The licence number comes from the car of the driver seeded in setup.
        assertEquals("ABC-123", ClientUtility.dDriverSpect.get(local.getKey()).getLicenseNumber());
        assertEquals(MainActivity.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookingNeedsADateATimeAndThirtyMinutesNotice() {
        Calendar soon = Calendar.getInstance();
        // Ten minutes ahead is inside the thirty-minute notice, so the last check refuses the
        // booking.
        soon.add(Calendar.MINUTE, 10);

        // Each call checks the next missing item in order: date, then time, then notice. Each
        // refusal is identified by its toast.
        assertTrue(!describe("x"));
        assertEquals(booking.getString(R.string.date_not_def), toast());
        pick(soon, true, false);
        assertTrue(!describe("x"));
        assertEquals(booking.getString(R.string.time_not_def), toast());
        pick(soon, false, true);
        assertTrue(!describe("x"));
        assertEquals(booking.getString(R.string.booking_only_for_after), toast());
        // No refusal writes anything, so the whole bookings location is still empty.
        assertEquals(null, read(FirebaseReferences.getBookingReference()));
    }

    @Test
    public void approximateLocationUsesTheNetworkAndUpdatesEndWithTheScreen() {
        // Fine location is denied here and coarse is granted, so this second screen uses the
        // network provider.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        ActivityController<BookingActivity> screen = Robolectric.buildActivity(BookingActivity.class).setup();
        idle();

        // The screen built in setup is still registered with GPS, so membership is checked only
        // for this screen, not for the whole list.
        assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(screen.get()));
        assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(screen.get()));
        screen.destroy();
        assertFalse(locations.getLocationUpdateListeners().contains(screen.get()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void longPressSetsTheDestinationAndAnEmptyDescriptionIsNotDefined() {
        // A long press places the destination marker at the pressed point. Its coordinates are
        // later saved as "latitude, longitude".
        booking.onMapLongClick(new LatLng(-25.95, 32.59));
        assertEquals(new LatLng(-25.95, 32.59), booking.markers.get(Constants.DEST_MARKER_STR).getPosition());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The time picked is tomorrow's current hour and minute, a full day ahead, so the notice
        // check passes.
        pick(tomorrow, true, true);

        // A whitespace-only description is accepted, and the booking stores the not-defined
        // constant in its place.
        assertTrue(describe(" "));

        Map<String, Object> saved = (Map<String, Object>) bookingsOf(passenger).values().iterator().next();
        assertEquals("-25.95, 32.59", saved.get("toLocation"));
        assertEquals(Constants.NOT_DEFINED, saved.get("description"));
    }
}
