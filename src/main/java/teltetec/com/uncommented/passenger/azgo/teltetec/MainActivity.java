/*
 * Runs the passenger's map screen. onCreate loads the app constants, the car lookup tables and,
 * once, the events, then asks for the map. onMapReady stores the map and an empty route table in
 * the static mapBundle and builds the DirectionsBuilder. It draws a flagged booking's route, and
 * only then starts location updates. Each fix moves the passenger's pin and is written to the
 * database; when AbsMethods.onEvent is set, it also draws the route to the event once.
 * setInfoToTripInfo turns the DirectionsBuilder's figures into the trip line, and the button
 * handlers open the other screens or sign out.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import teltetec.com.uncommented.passenger.azgo.teltetec.booking.DriversList;
import teltetec.com.uncommented.passenger.azgo.teltetec.booking.SavedBookingActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.data_update.PassengerDataActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Booking;
import teltetec.com.uncommented.passenger.azgo.teltetec.others.EventsActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DatabaseFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.DirectionsBuilder;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.MapFunctions;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The map screen: the passenger's pin, the route of a started booking or to an event with its
 * distance and price, and the way to every other screen.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Both are set to this activity in onCreate so other classes can reach it; the most recently
     * created instance is the one they hold.
     */
    public static Context mapContxt;
    public static MainActivity mAct;
    /**
     * Holds the map (in a list, at index 0) and the drawn routes by key, for DirectionsBuilder.
     */
    public static Bundle mapBundle = new Bundle();

    /**
     * Stays null until onMapReady; location updates are only started from there, so
     * onLocationChanged can use it without a check.
     */
    private GoogleMap mMap;
    /**
     * Created on the first fix and only moved afterwards.
     */
    private Marker userMarker;
    private LocationManager locationManager;
    /**
     * Built in onMapReady, after mapBundle holds this map and a fresh route table.
     */
    private DirectionsBuilder directionsBuilder;
    private TextView tripInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mapContxt = this;
        mAct = this;
        tripInfo = (TextView) findViewById(R.id.tripInfo);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // These loads run on every create of the screen, unlike the events below.
        Constants.getAppConstants();
        DatabaseFunctions.mapCarMakers();
        DatabaseFunctions.mapCarModels();
        DatabaseFunctions.mapColors();
        // Events are only appended, so they are loaded once.
        if (DatabaseFunctions.eventsKeys.isEmpty())
            DatabaseFunctions.getEvents();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back later, once the map is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The map is wrapped in an ArrayList so the bundle can hold it as a Serializable.
        ArrayList<GoogleMap> maps = new ArrayList<>();
        maps.add(mMap);
        mapBundle.putSerializable(Constants.MAP_BUNDLE_STR, maps);
        // A new, empty route table replaces any left from an earlier map, so stored routes always
        // belong to the current map.
        mapBundle.putSerializable(Constants.MAP_POLYLINE_STR, new HashMap<String, Polyline>());
        // Must come after the bundle is filled, since the bundle carries the map and route table
        // for it.
        directionsBuilder = new DirectionsBuilder(this, true);

        // A started booking draws its own route; an event's route waits for the first fix.
        if (ClientUtility.onBooking && ClientUtility.currentBooking != null) {
            // The flag is cleared first so the booking's route is drawn only once, not again when
            // the map is ready another time.
            ClientUtility.onBooking = false;
            Booking booking = ClientUtility.currentBooking;
            // A booking without a destination draws nothing, and tripInfo stays empty.
            if (Booking.isDestinationSet(booking))
                directionsBuilder.getDirections(toLatLng(booking.getFromLocation()), toLatLng(booking.getToLocation()));
        }
        // Asking only here means no location fix can arrive before mMap is set.
        askPermission();
    }

    /**
     * Bookings keep their points as "lat, lng" text.
     */
    private static LatLng toLatLng(String location) {
        // For example "-25.96, 32.57" splits into "-25.96" and " 32.57", which trim and parse to
        // the two coordinates. Text without a comma throws ArrayIndexOutOfBoundsException, and
        // non-numbers throw NumberFormatException.
        String[] parts = location.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    public void askPermission() {
        // The request is made only when neither permission is held; with either one granted,
        // updates start at once. Request code 1 is the one matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which is the fine-location one in the request's order; if
        // it is refused, updates are not started here.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * The GPS provider needs fine location; with approximate location alone only the network
     * provider is used.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // The last GPS fix, if any, places the pin at once, before the first live update
            // arrives.
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocation != null)
                onLocationChanged(lastKnownLocation);
            // A minimum time and distance of 0 deliver every update the provider reports.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
        // The network provider is requested whenever this runs; both providers feed the same
        // onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One removeUpdates stops both providers, since the same listener was registered for each.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng curLoc = MapFunctions.locationToLatLng(location);
        // The first fix creates the pin and centres the camera at zoom 15; later fixes only move
        // the pin, and the camera does not follow.
        if (userMarker == null) {
            userMarker = mMap.addMarker(new MarkerOptions()
                    .position(curLoc)
                    .title(getString(R.string.your_location))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_pin))));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLoc, 15));
        } else {
            userMarker.setPosition(curLoc);
        }
        // Every fix, from either provider, is written to the database.
        DatabaseFunctions.setUsersLocation(curLoc);
        // The flag is cleared before the request, so the event's route is drawn once, from the
        // first fix after the flag was set.
        if (AbsMethods.onEvent) {
            AbsMethods.onEvent = false;
            directionsBuilder.getDirections(curLoc, AbsMethods.eLatLng);
        }
    }

    /**
     * The provider callbacks are required by LocationListener and need no handling here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Shows the route's distance, expected time when known, and price, with the discounted price
     * when a promotion is set; nothing while there is no price.
     */
    public void setInfoToTripInfo() {
        // A null price means no route has been priced yet, so the line is cleared instead of
        // showing partial figures.
        String price = directionsBuilder.getCalcPrice();
        if (price == null) {
            tripInfo.setText("");
            return;
        }
        // For example, distance "12.4" in "km" with time "19" in "mins" and price p gives "12.4 km
        // | 19 mins | p"; without a time, the middle part is left out.
        String info = directionsBuilder.getDistance() + " " + directionsBuilder.getDistanceUnit();
        if (directionsBuilder.getExpectedTime() != null)
            info += " | " + directionsBuilder.getExpectedTime() + " " + directionsBuilder.getExpectedTimeUnit();
        info += " | " + price;
        // The promotion price is added only while a promotion is set, with "Mt" appended to it.
        if (ClientUtility.currentUserPromotion != null)
            info += " | " + getString(R.string.promo_price) + ": " + directionsBuilder.getPromoPrice() + " Mt";
        tripInfo.setText(info);
    }

    /**
     * The open handlers take a View so they can be bound as click handlers; each one starts its
     * screen on top of the map.
     */
    public void openDriversList(View view) {
        startActivity(new Intent(this, DriversList.class));
    }

    public void openSavedBookings(View view) {
        startActivity(new Intent(this, SavedBookingActivity.class));
    }

    public void openEvents(View view) {
        startActivity(new Intent(this, EventsActivity.class));
    }

    public void openProfile(View view) {
        startActivity(new Intent(this, PassengerDataActivity.class));
    }

    public void signOut(View view) {
        // The database sign-out runs first; the new-task and clear-task flags then drop every open
        // screen, so Back cannot return to the signed-in ones.
        DatabaseFunctions.signOut();
        Intent intent = new Intent(this, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
