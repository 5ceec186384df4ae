/*
 * Tests the map screen for a signed-in passenger. Each test starts a local directions server and
 * points the app's directions URL at it. It seeds a passenger and signs that account in, and stops
 * the server afterwards. Simulated GPS fixes move the passenger. The map and the drawn route are
 * read back from MainActivity's static bundle. Further tests cover the screen's buttons, location
 * updates with only coarse permission, and the route, distance and price text for bookings and
 * event rides.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import directions.DirectionsServer;
import teltetec.com.uncommented.passenger.azgo.teltetec.booking.DriversList;
import teltetec.com.uncommented.passenger.azgo.teltetec.booking.SavedBookingActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.data_update.PassengerDataActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Booking;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DbEvents;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverCar;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Maker;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Promo;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.RoleKey;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.User;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.UserPromotion;
import teltetec.com.uncommented.passenger.azgo.teltetec.others.EventsActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

public class MainActivityTest extends AppTestCase {

    /**
     * These coordinates match the "-25.9692, 32.5732" origin string used in startBookingTo, so a
     * route from that origin starts at this point.
     */
    private static final LatLng MAPUTO = new LatLng(-25.9692, 32.5732);
    private DirectionsServer directions;
    private User passenger;

    @Before
    public void signedInWithDirections() throws Exception {
        directions = DirectionsServer.start();
        Constants.DIRECTIONS_URL = directions.getBaseUrl();
        passenger = addUser("ana@azgo.co.mz", "segredo1", RoleKey.PASSENGER, "Ana Macuacua");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@azgo.co.mz", "segredo1");
        // The current user is set directly, so the map opens as if the sign-in screen had already
        // run.
        ClientUtility.setCurrentUser(passenger);
    }

    @After
    public void stopDirections() {
        directions.stop();
    }

    private MainActivity openMap() {
        // Fine location is granted before the activity is built, so the screen can register for
        // GPS updates when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return map;
    }

    private static void moveTo(LatLng position) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setTime(System.currentTimeMillis());
        // The fix is handed to every listener registered for the GPS provider. Idling then runs
        // what the screen does with it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    @SuppressWarnings("unchecked")
    private static GoogleMap map() {
        // The map is taken from the activity's static bundle, as the first element of the stored
        // list.
        return ((List<GoogleMap>) MainActivity.mapBundle.getSerializable(Constants.MAP_BUNDLE_STR)).get(0);
    }

    @SuppressWarnings("unchecked")
    private static Polyline route() {
        // Returns null while no route polyline has been stored under the route key.
        return ((HashMap<String, Polyline>) MainActivity.mapBundle.getSerializable(Constants.MAP_POLYLINE_STR)).get(Constants.ROUTE_STR);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void mapShowsThePassengerStoresTheLocationAndLoadsTheLookups() {
        Maker maker = new Maker();
        maker.setKey("mk1");
        maker.setName("Toyota");
        FirebaseReferences.getMakerReference().child("mk1").setValue(maker);
        new DriverCar("mk1", "Corolla").save();
        DbEvents event = new DbEvents();
        event.setKey("ev1");
        event.setDate("20/12/2026");
        event.setActive(true);
        FirebaseReferences.getEventsReference().child("ev1").setValue(event);

        // The lookups are seeded before the screen opens so that they are present when it loads
        // them.
        openMap();
        moveTo(MAPUTO);

        assertEquals(MAPUTO, map().getMarkers().get(0).getPosition());
        Map<String, Object> stored = (Map<String, Object>) read(FirebaseReferences.getUsersLocationReference().child(passenger.getKey()));
        // The stored location keeps its coordinates under "l" as a [latitude, longitude] list.
        assertEquals(Arrays.asList(MAPUTO.latitude, MAPUTO.longitude), stored.get("l"));
        assertEquals("Toyota", DatabaseFunctions.makerMap.get("mk1"));
        assertTrue(DatabaseFunctions.modelMap.containsValue("Corolla"));
        assertEquals(Arrays.asList("ev1"), DatabaseFunctions.eventsKeys);
    }

    @Test
    public void buttonsOpenTheirScreensAndSignOutEndsTheSession() {
        MainActivity map = openMap();
        int[] buttons = {R.id.m_book, R.id.m_bookings, R.id.m_events, R.id.m_profile, R.id.m_sign_out};
        Class<?>[] screens = {DriversList.class, SavedBookingActivity.class, EventsActivity.class,
                PassengerDataActivity.class, StartActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen opened by its own click. Sign-out comes last, so the checks after the loop
            // see the ended session.
            map.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(ClientUtility.getCurrentUser());
        assertEquals(map.getString(R.string.signed_out), toast());
    }

    @Test
    public void approximateLocationUsesTheNetworkAndUpdatesEndWithTheMap() {
        // Only coarse location is granted here, and openMap is not used because it would grant
        // fine location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // With coarse access alone, the activity itself is the only network listener, and nothing
        // listens on GPS.
        assertEquals(Arrays.asList(map.get()), locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));
        map.destroy();
        // Destroying the activity must unregister it from every provider.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /** The map opened to start a booking from Maputo to the given point. */
    private MainActivity startBookingTo(String destination) {
        // The flag and the current booking make the opening map draw this booking's route instead
        // of waiting for a location fix.
        ClientUtility.onBooking = true;
        ClientUtility.currentBooking = new Booking(passenger.getKey(), "driver", "-25.9692, 32.5732", destination, "20/12/2026", "10:00", "Not Defined");
        return openMap();
    }

    private static String tripInfo(MainActivity map) {
        return ((TextView) map.findViewById(R.id.tripInfo)).getText().toString();
    }

    @Test
    public void startedBookingShowsItsRouteDistanceAndPrice() throws Exception {
        final MainActivity map = startBookingTo("-25.9, 32.6");
        // Routes are fetched off the main thread, so the test polls until a polyline appears.
        waitFor(() -> route() != null);

        List<LatLng> points = route().getPoints();
        assertEquals(MAPUTO, points.get(0));
        assertEquals(new LatLng(-25.9, 32.6), points.get(points.size() - 1));
        // 8.1 km at 66.67 Mt a km, with the time the directions service answered
        waitFor(() -> tripInfo(map).equals("8.1 km | 12 mins | 540.03 Mt"));
        // The screen clears the booking flag once it has handled the booking.
        assertFalse(ClientUtility.onBooking);
    }

    @Test
    public void routeShorterThanTheSearchDistanceIsNotDrawnAndCostsTheMinimum() throws Exception {
        final MainActivity map = startBookingTo("-25.96, 32.58");
        // 1.2 km at 66.67 Mt a km would be 80.00 Mt, below the 130.0 Mt shown, so the minimum
        // price applies. No polyline is stored for this short route.
        waitFor(() -> tripInfo(map).equals("1.2 km | 130.0 Mt"));
        assertNull(route());
    }

    @Test
    public void longRouteIsPricedWithoutTheThousandsSeparator() throws Exception {
        final MainActivity map = startBookingTo("-33.9249, 18.4241");
        // 1622.6 km × 66.67 = 108178.74 Mt, written without a grouping comma. Only the ends of the
        // text are compared, because the travel time in the middle is whatever the directions
        // service returns.
        waitFor(() -> tripInfo(map).startsWith("1622.6 km") && tripInfo(map).endsWith(" | 108178.74 Mt"));
    }

    @Test
    public void eventRideShowsTheRouteFromThePassengerWithTheDiscount() throws Exception {
        Promo promo = new Promo();
        promo.setDiscontP(10);
        // A 10 percent discount: 540.03 Mt less 10 percent is 486.03 Mt, the promo price checked
        // below.
        ClientUtility.currentUserPromo = promo;
        ClientUtility.currentUserPromotion = new UserPromotion(passenger.getKey(), "none", 1);
        AbsMethods.onEvent = true;
        // With the event flag set, the route runs to this event point from the passenger's
        // location, so the passenger must first be moved to it.
        AbsMethods.eLatLng = new LatLng(-25.9, 32.6);

        final MainActivity map = openMap();
        moveTo(MAPUTO);
        waitFor(() -> route() != null);

        assertEquals(MAPUTO, route().getPoints().get(0));
        waitFor(() -> tripInfo(map).equals("8.1 km | 12 mins | 540.03 Mt | " + map.getString(R.string.promo_price) + ": 486.03 Mt"));
    }
}
