/*
 * Runs the passenger's booking screen: it shows a map with the passenger's position and a
 * destination, collects a date and time, then saves a Booking for the driver chosen earlier. Setup
 * runs onCreate, then the async map callback onMapReady, then askPermission, which starts the
 * location updates that feed onLocationChanged and updateLocation. The markers map holds at most
 * one user pin and one destination pin, which addPin moves rather than re-adds. Both pickers fill
 * pckDate/pckTime and their flags, which verifyFields needs before buildDescriptionDialog lets
 * buildBook save and record the booking in the ClientUtility collections.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.booking;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import teltetec.com.uncommented.passenger.azgo.teltetec.MainActivity;
import teltetec.com.uncommented.passenger.azgo.teltetec.R;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.Booking;
import teltetec.com.uncommented.passenger.azgo.teltetec.model.DriverSpec;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.AbsMethods;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ClientUtility;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.MapFunctions;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.ThrowMessages;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.TimePickerFragment;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BookingActivity extends  FragmentActivity implements OnMapReadyCallback, LocationListener,
        TimePickerDialog.OnTimeSetListener, GoogleMap.OnMapLongClickListener {

    //UI references
    private GoogleMap mMap;
    /**
     * Keyed by Constants.USER_MARKER_STR and Constants.DEST_MARKER_STR; addPin moves a stored
     * marker instead of adding a second one under the same key.
     */
    HashMap<String, Marker> markers;
    FloatingActionButton timePck, datePck;
    /**
     * Pin images decoded once in initVars and reused each time addPin creates a marker.
     */
    Bitmap uPin, dPin;
    AutocompleteFilter autocompleteFilter;
    private PlaceAutocompleteFragment placeAutocompleteFragment;
    //Dialog references
    ProgressDialog pDialog;
    //initial camera position
    boolean moveCamera = true;
    //Location variables
    LatLng curLoc, destination;
    /**
     * curLocL keeps the latest fix as a Location; lastKnownLocation is the GPS provider's cached
     * fix, shown before any live update arrives.
     */
    Location curLocL, lastKnownLocation;
    LocationManager locationManager;
    /**
     * Set only by the pickers; verifyFields checks both before verifyDate parses pckDate and
     * pckTime, which are null until picked.
     */
    boolean isDateSet = false, isTimeSet = false;

    /**
     * True until the first fix, which jumps the camera to zoom 15; later fixes only animate at the
     * zoom the user has.
     */
    boolean onStart = true;
    /**
     * pckDate is built as day/month/year and pckTime as hour:minute, the forms verifyDate splits
     * and parses.
     */
    private String pckDate, pckTime;
    private String TAG = "DEBUG";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {

                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);//Get the last known location
                if (lastKnownLocation != null)
                    updateLocation(lastKnownLocation);
                // minTime 0 and minDistance 0 ask for every fix the provider produces.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this); //updates for the location are requested to GpsProvider
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);//updates for the location are requested to NetworkProvider
                Log.i("INSIDE PERMISSION CHECK", "LOATION_MANAGER_ACTIVATED");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // initVars creates locationManager, which askPermission needs once onMapReady fires.
        mapFragment.getMapAsync(this);
        initVars();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)  {

        mMap = googleMap;
        // A long press sets the destination.
        mMap.setOnMapLongClickListener(this);
        // Runs only once mMap is set, so onLocationChanged can always move the camera.
        askPermission();
    }

    /**
     * Shared by the first setup and any later call; the request's result comes back through
     * onRequestPermissionsResult.
     */
    public void askPermission() {
        // Permission is requested only when neither fine nor coarse is granted; if either one is
        // held, the else branch runs. The GPS provider needs fine location, so with approximate
        // location alone only the network provider is used.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        } else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);//Get the last known location
                if (lastKnownLocation != null) {
                    updateLocation(lastKnownLocation);
                    Log.d(TAG + "[last_location]", lastKnownLocation.toString());
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this); //updates for the location are requested to GpsProvider
            }
            // Reached with fine or coarse location, so network fixes are asked for in both cases.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);//updates for the location are requested to NetworkProvider
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates asked for in askPermission or onRequestPermissionsResult end with
        // the screen.
        locationManager.removeUpdates(this);
    }

    /**
     * Loads the pins, buttons, marker map and LocationManager, and wires the place search; the
     * autocomplete widget is a platform fragment, so it is looked up with getFragmentManager, not
     * the support manager.
     */
    public void initVars() {
        uPin = BitmapFactory.decodeResource(getResources(), R.drawable.user_pin);
        dPin = BitmapFactory.decodeResource(getResources(), R.drawable.destination_pin);
        timePck = findViewById(R.id.time_pick);
        datePck = findViewById(R.id.date_pick);
        markers = new HashMap<>();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        placeAutocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.b_place_autocomplete_fragment);
        // Autocomplete suggestions are limited to addresses in country code "MZ".
        autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).setCountry("MZ").build();
        placeAutocompleteFragment.setFilter(autocompleteFilter);
        placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                LatLng loc = place.getLatLng();
                MapFunctions.latLngToLocation(loc);

                Log.i("LOCATION[SELECTED]", place.getLatLng().toString());
                //handle the d pin item
                destination = loc;
                // A fresh destination marker is created only the first time; later picks move the
                // stored marker, and addPin returns null, which addToHash ignores because the key
                // is already present.
                Marker d = addPin(destination, getString(R.string.destiny), dPin, false);
                addToHash(Constants.DEST_MARKER_STR, d);
                // Centres on the new destination at the current zoom.
                moveCamera(destination);

            }
            @Override
            public void onError(Status status) {
                // Search errors are only shown as a toast; destination stays as it was.
                Toast.makeText(BookingActivity.this, "" + status.toString(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // curLoc must be set before updateLocation, because addPin moves an existing user marker
        // to curLoc rather than to its argument.
        curLoc = MapFunctions.locationToLatLng(location);
        curLocL = location;
        if(onStart) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLoc, 15));
        }
        onStart = false;
        updateLocation(location);
    }

    /**
     * Also called with lastKnownLocation before any live fix, when curLoc may not be set yet; the
     * first call creates the user marker at the given location, later calls move it.
     */
    public void updateLocation(Location location){
        Marker m1 = addPin(MapFunctions.locationToLatLng(location), getString(R.string.your_location), uPin, false);
        addToHash(Constants.USER_MARKER_STR, m1);

        // The camera follows curLoc, not the argument.
        if (!AbsMethods.checkNull(curLoc))
            moveCamera(curLoc);
    }

    public void moveCamera(LatLng location) {
        // The current zoom is reused so only the centre changes, keeping the zoom the user chose.
        float zoom = mMap.getCameraPosition().zoom;
        CameraPosition cameraPosition =
                new CameraPosition.Builder()
                        .target(location)      // Sets the center of the map to location user
                        .zoom(zoom)                 // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition((cameraPosition));
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * Returns a new marker only when one is created; moving an existing user or destination pin,
     * or finding both pins already present, returns null. Titles are matched case-insensitively
     * against the your_location and destiny strings. Example: the first fix creates and returns
     * the user marker; the second finds USER_MARKER_STR, moves that marker to curLoc and returns
     * null.
     */
    public Marker addPin(LatLng loc, String title, Bitmap pin, boolean selected) {
        Marker m = null;
        try {
            if(markers.containsKey(Constants.USER_MARKER_STR) && title.equalsIgnoreCase(getString(R.string.your_location))) {
                markers.get(Constants.USER_MARKER_STR).setPosition(curLoc);
            } else if (markers.containsKey(Constants.DEST_MARKER_STR) && title.equalsIgnoreCase(getString(R.string.destiny))) {
                markers.get(Constants.DEST_MARKER_STR).setPosition(loc);
            } else {
                // Reached when the title matches neither stored pin, or the matching pin is not
                // stored yet; with both pins stored nothing is added.
                if (markers.containsKey(Constants.USER_MARKER_STR) && markers.containsKey(Constants.DEST_MARKER_STR))
                    return null;
                m = mMap.addMarker(new MarkerOptions()
                        .position(loc)
                        .title(title)
                        .icon(BitmapDescriptorFactory.fromBitmap(pin)));
                // The tag carries the selected flag; each caller shown passes false.
                m.setTag(selected);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Keeps the first value stored under a key, so the null that addPin returns when it moves a
     * pin never replaces the stored marker.
     */
    public void addToHash(String key, Marker value) {
        if(!markers.containsKey(key))
            markers.put(key, value);
    }

    /**
     * Takes the marker off the map and out of the hash, so a later addPin for that key creates a
     * new one.
     */
    public void removeMarker(String k) throws NullPointerException{
        Log.i("DEBUG:", "Removing Marker");
        Marker m = markers.get(k);
        if(m != null) {
            m.remove();
            markers.remove(k);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast; verifyDate comes last
     * because it parses pckDate and pckTime, which must both be set.
     */
    public boolean verifyFields() {
        if (!isDateSet) {
            ThrowMessages.long_tst(this, getString(R.string.date_not_def));
            return false;
        }
        if (!isTimeSet) {
            ThrowMessages.long_tst(this, getString(R.string.time_not_def));
            return false;
        }
        if (!verifyDate())
            return false;
        return true;
    }

    /**
     * The dialog is built each time, but it is shown only when verifyFields passes; submitting
     * turns a blank description into Constants.NOT_DEFINED and then calls buildBook.
     */
    public void buildDescriptionDialog(View v) {
        final Dialog dialog = new Dialog(this, R.style.myRateDialogStyle);
        dialog.setContentView(R.layout.description_popout);
        Button submit = dialog.findViewById(R.id.submitBooking);
        final EditText description = dialog.findViewById(R.id.descriptionInfo);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = "";
                //Verify user input
                try {
                    desc = description.getText().toString().trim();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                //if user doesnt type anything on the description field
                if (desc.equals("") || desc == null)
                    desc = Constants.NOT_DEFINED;
                //method for building the book itself
                buildBook(desc);
                dialog.dismiss();
            }
        });
        if (verifyFields())
            dialog.show();
    }

    /**
     * Reads the driver's spec under the given user key and stores it in ClientUtility.dDriverSpect
     * under the booking key; the listener is removed after its first callback, whether or not data
     * exists, so it acts as a one-time read.
     */
    public void getDriverSpect(String u_key, final String bookK){
        final DatabaseReference fire = FirebaseReferences.getDriverSpecReference().child(u_key);
        fire.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    DriverSpec driverSpec = dataSnapshot.getValue(DriverSpec.class);
                    if (!ClientUtility.dDriverSpect.containsKey(driverSpec.getUserKey()))
                        ClientUtility.dDriverSpect.put(bookK, driverSpec);
                    dataSnapshot.getRef().removeEventListener(this);
                    fire.removeEventListener(this);
                }
                fire.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                fire.removeEventListener(this);
            }
        });
    }

    //CONSTRUCT BOOK AND SAVE THE BOOK
    public void buildBook(String desc) {
        // The progress dialog stays up until dismissDlg runs on either exit path below.
        buildPDlg();
        pDialog.show();
        String driver_key = DriversList.pickedDriver.getKey();
        String user_key = ClientUtility.getCurrentUser().getKey();
        String origin, destination;
        String notDef = Constants.NOT_DEFINED;
        // Without a position fix nothing is saved; the user gets an error and the dialog closes.
        if (AbsMethods.checkNull(curLoc)) {
            ThrowMessages.long_tst(this, getString(R.string.booking_sending_error));
            dismissDlg();
            return;
        }
        // Coordinates are stored as "lat, lng" text; for example latitude -25.9 and longitude 32.6
        // become "-25.9, 32.6". With no destination picked, Constants.NOT_DEFINED is stored
        // instead.
        origin = curLoc.latitude + ", " + curLoc.longitude;
        destination = (this.destination != null) ? this.destination.latitude + ", " + this.destination.longitude : notDef;
        String time = pckTime;
        String date = pckDate;
        Booking b = new Booking(user_key, driver_key,origin, destination, date, time, desc);
        b.setDeviceToken(DriversList.pickedDriver.getDeviceToken());
        // The token is a random double as text, such as "0.734...".
        b.setBookToken(String.valueOf(Math.random()));
        if (ClientUtility.currentUserPromotion != null)
            b.setdPerc(ClientUtility.currentUserPromo.getDiscontP());
        b.save();
        ClientUtility.getCurrentUserLog().setBookings(b.getId_driver()); //updating the local variables
        // startActivity only queues the launch, so the local caches below are filled before
        // MainActivity is created.
        startActivity(new Intent(this, MainActivity.class));
        ClientUtility.userBookings.put(b.getKey(), b);
        ClientUtility.userBookingsArr.add(b);
        ClientUtility.booRelToUser.put(b.getKey(), DriversList.pickedDriver);
        ClientUtility.userUserBooking.put(b.getKey(), DriversList.pickedDriver);
        // Fetches the picked driver's spec and ties it to this booking's key.
        getDriverSpect(DriversList.pickedDriver.getKey(), b.getKey());
        ThrowMessages.long_tst(this, getString(R.string.bookings));
        dismissDlg();
    }

    /**
     * The dialog cannot be cancelled by the user and is kept in the field so dismissDlg can close
     * it.
     */
    public void buildPDlg() {
        ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setTitle(getString(R.string.book));
        pDialog.setMessage(getString(R.string.bookingProc));
        pDialog.show();
        this.pDialog = pDialog;
    }

    /**
     * Safe to call before buildPDlg or more than once, since it checks for a dialog that is still
     * showing.
     */
    public void dismissDlg() {
        if (pDialog != null)
            if (pDialog.isShowing())
                pDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the driver list; super still runs, so the usual back handling follows.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, DriversList.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * getColor(int) needs API 23, which is why each caller checks SDK_INT first; the grey marks
     * the date or time as chosen.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void changeButtonColor(FloatingActionButton fab) {
        fab.setColorNormal(getColor(R.color.grey));
    }

    public void pickDate(View v) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        //Getting the date variables from the current date
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, the same form DatePickerDialog takes and returns.
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        Log.i("DEBUG[DATE]", day + "/" + month + "/" + year);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's zero-based month is shifted by one, so month index 2 becomes 3 in
                // the text.
                pckDate = AbsMethods.formatNumbers(dayOfMonth) + "/" + AbsMethods.formatNumbers((month+1)) + "/" + AbsMethods.formatNumbers(year);
                isDateSet = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    changeButtonColor(datePck);
                }
            }
        }, year, month, day);
        dialog.show();
    }

    /**
     * Builds the chosen moment from pckDate plus pckTime and requires it to be at least 30 minutes
     * after now. Parsing sets midnight of that day, so seconds and milliseconds are zero.
     * TimeUnit.convert truncates: 29 minutes 59 seconds ahead gives 29 and is rejected, while
     * exactly 30 minutes passes; a past time gives a negative value and is rejected.
     */
    public boolean verifyDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            date = sdf.parse(pckDate);
        } catch (ParseException e) {
            e.printStackTrace();
            ThrowMessages.long_tst(getApplicationContext(), getString(R.string.date_rendering_problems));
            return false;
        }

        // Expects "hour:minute" as built by onTimeSet.
        String[] timeArray = pckTime.split(":");
        int hr = Integer.parseInt(timeArray[0]);
        int min = Integer.parseInt(timeArray[1]);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, hr);
        cal.set(Calendar.MINUTE,min);
        Date targetDate = cal.getTime();
        Date currentDate = new Date();

        long timeDiff = targetDate.getTime() - currentDate.getTime();

        // Bookings must be at least 30 minutes ahead
        if(TimeUnit.MINUTES.convert(timeDiff, TimeUnit.MILLISECONDS) >= 30L)
            return true;
        ThrowMessages.long_tst(this, getString(R.string.booking_only_for_after));
        return false;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Callback for the time chosen in the time picker; it fills pckTime and marks the time as
        // set.
        pckTime =  AbsMethods.formatNumbers(hourOfDay) + ":" + AbsMethods.formatNumbers(minute);
        isTimeSet = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            changeButtonColor(timePck);
    }

    //After the pick button it comes here witch pops up a fragemnt for  placing a time
    public void pickTime(View v) {
        // The fragment shows the clock dialog; "Time picker" is only its tag in the fragment
        // manager.
        DialogFragment timeFrag = new TimePickerFragment();
        timeFrag.show(getSupportFragmentManager(), "Time picker");
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Works like the autocomplete pick, placing or moving the destination pin, but leaves the
        // camera where it is.
        destination = latLng;
        Marker d = addPin(destination, getString(R.string.destiny), dPin, false);
        addToHash(Constants.DEST_MARKER_STR, d);
    }
}
