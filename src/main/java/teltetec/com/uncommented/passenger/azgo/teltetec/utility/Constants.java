/*
 * Holds the app's tunable values as mutable static fields that other code reads directly, each
 * starting from a compiled default. getAppConstants attaches a listener to the constants node from
 * FirebaseReferences. It copies up to 100 child entries into a private string map, then calls
 * setTheVariables. That method overlays each listed field whose name appears as a key. Until that
 * asynchronous read arrives, and for any key the database lacks, readers see the defaults below,
 * and fields not named in setTheVariables are left untouched by the fetch.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class Constants {

    //Request Constants
    public static String NOT_DEFINED = "Not Defined";
    public static int REQ_WIDTH = 50;
    public static int REQ_HEIGHT = 50;

    //firsrebase references
    public static String WAITING_TIMER_KEY = "waiting_timer";

    //App key and name
    public static String APP_NAME = "AZGO";
    public static String CANCELED = "Cancelado";
    public static String API_KEY = "YOUR_API_KEY";
    /**
     * Base address of the Directions service that DirectionsBuilder asks for routes.
     */
    public static String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/";


    //time constants
    public static int AUTO_LOGIN_WAIT_TIME = 60000;
    /**
     * 300,000, which is five minutes if counted in milliseconds, and 300 times the 1000 interval
     * on the next line.
     */
    public static int DEFAULT_REQ_WAITING_TIME = 5 * 60 * 1000;
    public static int DEFAULT_REQ_COUNTDOWN_INTERVAL = 1000;

    //save data
    public static String SAVED_REQ_KEY = "RequestKey";
    /**
     * The SAVED_* keys are not read by setTheVariables, so the database cannot replace them.
     */
    public static String SAVED_ACCETPTED_DRIVER = "acceptedDriver";
    public static String SAVED_PASS_LOC = "passengerLocation";
    public static String SAVED_TRIP_DST_STR = "tripDestination";
    /**
     * 120 MiB, or 125,829,120 bytes, computed in int and then widened to long; setTheVariables
     * assigns a fixed 40 MiB whenever the fetched map is non-empty, whatever the map holds.
     */
    public static long MAX_PICTURE_BYTES = 1024 * 1024 * 120;
    public static int MT_TO_ADDRESS = 3000;
    public static String SAVED_LOCATIONS = "savedLocations";
    public static String SAVED_PAYLOAD = "savedPayload";
    public static String SAVED_DIR_STR = "location";

    //locations
    public static double MD_TO_SEARCH = 2;
    /**
     * These thresholds are doubles, so setTheVariables parses them with Double.parseDouble and
     * they may carry decimals, unlike the int fields above, which need whole-number text.
     */
    public static double MD_NEW_DIRECTION_ONTRIP = 100;
    public static double MD_TO_SUBMIT_LOCATION = 100;
    public static double MD_TO_DESTINATION = 100;
    public static double MD_TO_DRIVER_ARRIVED = 100;
    public static double PRICE_PR_KM = 66.67;
    public static double  DEF_MIN_PRICE = 130;
    public static double  DEFAULT_SEARCH_PERIMETER = 100;
    public static String HAS_DIRECTIONS_STR = "directions";

    //call back strings
    public static String USER_MARKER_STR = "userMarker";
    public static String DEST_MARKER_STR = "destinationMarker";
    public static String PASSENGER_MARKER_STR = "passengerMarker";
    public static String DESTINATION_ROUTE_STR = "destination_route";
    public static String PASSENGER_ROUTE_STR = "passenger_route";
    public static String DRIVER_MARKER_STR = "driverMarker";

    //Call Back Answer

    public static String ACCEPT_ANSWER = "accepted";
    public static String REJECT_ANSWER = "rejected";
    public static String DONE_ANSWER = "done";
    public static String NOT_DONE_ANSWER = "not_done";

    //storage
    public static String PROFILE_PIC_NAME = "Profile";
    public static String PIC_DIR_NAME = "Pictures";


    //keys for last trip data
    public static String LAST_Driver = "ultimo condutor";
    public static String LAST_TRIP = "ultima viagem";
    public static String ACCEPTED_DRIVER_ID_STR = "acceptedDriverId";
    public static String LAST_TRIP_DONE = "lastTripDone";
    public static String LAST_PASSENGER_KEY = "lastPassKey";
    public static String LAST_REQUEST  = "lastRequest";
    public static String LAST_TRIP_REQ_KEY = "lastRequestKey";
    public static String DISCOUNT_NOTIFIED = "discount_notified";

    /**
     * Plain int tags for three activities; setTheVariables never fetches or replaces them.
     */
    public static int MAP_ACTIVITY_CONTEXT = 0;
    public static int NOTIFICATION_ACTIVITY_CONTEXT = 1;
    public static int BOOKING_ACTIVITY_CONTEXT = 2;
    public static String TOOL_BAR_SIZE = "toolBarSize";

    public static String ON_TRIP_REQ_KEY = "onTripReqKey";
    public static String ON_TRIP = "onTrip";
    public static String MAP_BUNDLE_STR = "map";
    public static String MAP_POLYLINE_STR = "poylines";
    /**
     * Starts equal to DESTINATION_ROUTE_STR, but setTheVariables replaces only that field, so the
     * two can differ after a fetch.
     */
    public static String ROUTE_STR = "destination_route";


    /**
     * Filled by getAppConstants and read only by setTheVariables; entries are never removed, so a
     * later fetch adds keys or replaces earlier values but never drops them.
     */
    private static HashMap<String, String> constantsTransfere = new HashMap<>();

    /**
     * Starts an asynchronous read of the constants node and returns at once, so the fields keep
     * their defaults until onDataChange runs. The listener copies the children of the first
     * snapshot in which the node exists, applies them through setTheVariables and then detaches
     * itself, which makes the fetch one-shot.
     */
    public static void getAppConstants() {
        final DatabaseReference dbRef = FirebaseReferences.getConstantsReference();
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node leaves the listener attached, so the copy happens on the first
                // later change that makes the node exist.
                if (dataSnapshot.exists()) {
                    int count = 0;
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // String.valueOf turns each value into text: a whole number comes back
                        // from Firebase as a Long and becomes "300000", while a fractional one
                        // comes back as a Double and becomes "2.5".
                        constantsTransfere.put(data.getKey(), String.valueOf(data.getValue()));
                        count++;
                        // Only the first 100 children in the snapshot's order are copied; a key
                        // beyond that never reaches the map, so its field keeps its current value.
                        if (count >= 100)
                            break;
                    }
                    setTheVariables();
                    // The listener is detached both through dbRef and through the snapshot's own
                    // reference.
                    dbRef.removeEventListener(this);
                    dataSnapshot.getRef().removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancellation nothing is copied and every field keeps its current value.
                dbRef.removeEventListener(this);
            }
        });
    }

    /**
     * Each listed field takes the map value stored under its own name, parsed to the field's type,
     * or else keeps its current value. For example, the key DEFAULT_REQ_WAITING_TIME mapped to
     * "120000" sets that field to 120000. An empty map returns at once, so a call before any fetch
     * changes nothing.
     */
    public static void setTheVariables() {
        if (constantsTransfere.isEmpty()) {
            return;
        }
        // parseInt accepts only whole-number text, so a value such as "2.5" throws
        // NumberFormatException, and every assignment after the failing line is skipped.
        DEFAULT_REQ_WAITING_TIME = constantsTransfere.get("DEFAULT_REQ_WAITING_TIME")!= null ? Integer.parseInt(constantsTransfere.get("DEFAULT_REQ_WAITING_TIME")) : DEFAULT_REQ_WAITING_TIME;
        DEFAULT_REQ_COUNTDOWN_INTERVAL = constantsTransfere.get("DEFAULT_REQ_COUNTDOWN_INTERVAL") != null ? Integer.parseInt(constantsTransfere.get("DEFAULT_REQ_COUNTDOWN_INTERVAL")) : DEFAULT_REQ_COUNTDOWN_INTERVAL;
        MT_TO_ADDRESS = constantsTransfere.get("MT_TO_ADDRESS") != null ? Integer.parseInt(constantsTransfere.get("MT_TO_ADDRESS")) : MT_TO_ADDRESS;
        AUTO_LOGIN_WAIT_TIME = constantsTransfere.get("AUTO_LOGIN_WAIT_TIME") != null ? Integer.parseInt(constantsTransfere.get("AUTO_LOGIN_WAIT_TIME")) : AUTO_LOGIN_WAIT_TIME;
        REQ_WIDTH = constantsTransfere.get("REQ_WIDTH") != null ? Integer.parseInt(constantsTransfere.get("REQ_WIDTH")) : REQ_WIDTH;
        REQ_HEIGHT = constantsTransfere.get("REQ_HEIGHT") != null ? Integer.parseInt(constantsTransfere.get("REQ_HEIGHT")) : REQ_HEIGHT;
        MAX_PICTURE_BYTES = 1024 * 1024 * 40;
        MD_TO_SEARCH = constantsTransfere.get("MD_TO_SEARCH") != null ? Double.parseDouble(constantsTransfere.get("MD_TO_SEARCH")) : MD_TO_SEARCH;
        MD_NEW_DIRECTION_ONTRIP = constantsTransfere.get("MD_NEW_DIRECTION_ONTRIP") != null ? Double.parseDouble(constantsTransfere.get("MD_NEW_DIRECTION_ONTRIP")) : MD_NEW_DIRECTION_ONTRIP;
        MD_TO_SUBMIT_LOCATION = constantsTransfere.get("MD_TO_SUBMIT_LOCATION") != null ? Double.parseDouble(constantsTransfere.get("MD_TO_SUBMIT_LOCATION")) : MD_TO_SUBMIT_LOCATION;
        MD_TO_DESTINATION = constantsTransfere.get("MD_TO_DESTINATION") != null ? Double.parseDouble(constantsTransfere.get("MD_TO_DESTINATION")) : MD_TO_DESTINATION;
        DEFAULT_SEARCH_PERIMETER = constantsTransfere.get("DEFAULT_SEARCH_PERIMETER") != null ? Double.parseDouble(constantsTransfere.get("DEFAULT_SEARCH_PERIMETER")) : DEFAULT_SEARCH_PERIMETER;
        MD_TO_DRIVER_ARRIVED = constantsTransfere.get("MD_TO_DRIVER_ARRIVED") != null ? Double.parseDouble(constantsTransfere.get("MD_TO_DRIVER_ARRIVED")) : MD_TO_DRIVER_ARRIVED;
        PRICE_PR_KM = constantsTransfere.get("PRICE_PR_KM") != null ? Double.parseDouble(constantsTransfere.get("PRICE_PR_KM")) : PRICE_PR_KM;
        DEF_MIN_PRICE = constantsTransfere.get("DEF_MIN_PRICE") != null ? Double.parseDouble(constantsTransfere.get("DEF_MIN_PRICE")) : DEF_MIN_PRICE;
        // String fields take the map value as it is, with no parsing, so any text from the
        // database is accepted.
        USER_MARKER_STR = constantsTransfere.get("USER_MARKER_STR") != null ? constantsTransfere.get("USER_MARKER_STR") : USER_MARKER_STR;
        DEST_MARKER_STR = constantsTransfere.get("DEST_MARKER_STR") != null ? constantsTransfere.get("DEST_MARKER_STR") : DEST_MARKER_STR;
        PASSENGER_MARKER_STR = constantsTransfere.get("PASSENGER_MARKER_STR") != null ? constantsTransfere.get("PASSENGER_MARKER_STR") : PASSENGER_MARKER_STR;
        DESTINATION_ROUTE_STR = constantsTransfere.get("DESTINATION_ROUTE_STR") != null ? constantsTransfere.get("DESTINATION_ROUTE_STR") : DESTINATION_ROUTE_STR;
        PASSENGER_ROUTE_STR = constantsTransfere.get("PASSENGER_ROUTE_STR") != null ? constantsTransfere.get("PASSENGER_ROUTE_STR") : PASSENGER_ROUTE_STR;
        DRIVER_MARKER_STR = constantsTransfere.get("DRIVER_MARKER_STR") != null ? constantsTransfere.get("DRIVER_MARKER_STR") : DRIVER_MARKER_STR;
        NOT_DEFINED = constantsTransfere.get("NOT_DEFINED") != null ? constantsTransfere.get("NOT_DEFINED") : NOT_DEFINED;
        WAITING_TIMER_KEY = constantsTransfere.get("WAITING_TIMER_KEY") != null ? constantsTransfere.get("WAITING_TIMER_KEY") : WAITING_TIMER_KEY;
        APP_NAME = constantsTransfere.get("APP_NAME") != null ? constantsTransfere.get("APP_NAME") : APP_NAME;
        CANCELED = constantsTransfere.get("CANCELED") != null ? constantsTransfere.get("CANCELED") : CANCELED;
        PROFILE_PIC_NAME = constantsTransfere.get("PROFILE_PIC_NAME") != null ? constantsTransfere.get("PROFILE_PIC_NAME") : PROFILE_PIC_NAME;
        LAST_TRIP_REQ_KEY = constantsTransfere.get("LAST_TRIP_REQ_KEY") != null ? constantsTransfere.get("LAST_TRIP_REQ_KEY"): LAST_TRIP_REQ_KEY;
        LAST_PASSENGER_KEY = constantsTransfere.get("LAST_PASSENGER_KEY") != null ? constantsTransfere.get("LAST_PASSENGER_KEY") : LAST_PASSENGER_KEY;
        LAST_TRIP_DONE = constantsTransfere.get("LAST_TRIP_DONE") != null ? constantsTransfere.get("LAST_TRIP_DONE") : LAST_TRIP_DONE;
        NOT_DONE_ANSWER = constantsTransfere.get("NOT_DONE_ANSWER") != null ? constantsTransfere.get("NOT_DONE_ANSWER") : NOT_DONE_ANSWER;
        LAST_REQUEST = constantsTransfere.get("LAST_REQUEST") != null ? constantsTransfere.get("LAST_REQUEST") : LAST_REQUEST;
        DISCOUNT_NOTIFIED = constantsTransfere.get("DISCOUNT_NOTIFIED") != null ? constantsTransfere.get("DISCOUNT_NOTIFIED") : DISCOUNT_NOTIFIED;
        ACCEPT_ANSWER = constantsTransfere.get("ACCEPT_ANSWER") != null ? constantsTransfere.get("ACCEPT_ANSWER") : ACCEPT_ANSWER;
        REJECT_ANSWER = constantsTransfere.get("REJECT_ANSWER") != null ? constantsTransfere.get("REJECT_ANSWER") : REJECT_ANSWER;
        DONE_ANSWER = constantsTransfere.get("DONE_ANSWER") != null ? constantsTransfere.get("DONE_ANSWER") : DONE_ANSWER;
    }



}
