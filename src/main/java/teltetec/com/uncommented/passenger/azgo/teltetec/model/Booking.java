/*
 * Booking holds one ride booking and keeps two identical copies of it in the Firebase bookings
 * node: one under id_driver and one under id_passenger, both under the same push key. save creates
 * both copies and fills in key. updateData rewrites both in one multi-path update built from
 * toHashmap, and delete writes null to both. So id_driver, id_passenger and key must all be set
 * before updateData or delete. buildCanceledBooking writes a separate snapshot under the
 * canceled-bookings node, using a fresh generated child name.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;
import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Booking implements saveElement, hashable, Serializable {
    private String id_passenger, id_driver, id_promo;
    private String fromLocation, toLocation;
    private String date, pickUpTime;

    /**
     * Both flags default to false until a setter or a database read changes them.
     */
    private boolean canceled, done;


    private boolean onTrip;
    private String key;

    private String response;
    private String deviceToken;


    private String bookToken;

    private double dPerc;

    private String description;

    /**
     * True unless toLocation equals Constants.NOT_DEFINED; a booking whose toLocation is null
     * throws a NullPointerException here.
     */
    public static boolean isDestinationSet(Booking booking){
        return !booking.getToLocation().equals(Constants.NOT_DEFINED);
    }

    /**
     * Firebase needs a no-arg constructor to rebuild a Booking when it reads one back from the
     * database.
     */
    public Booking(){}

    /**
     * Leaves key, id_promo, response, tokens, dPerc and the boolean flags at their defaults; key
     * is filled in only by save or setKey.
     */
    public Booking(String id_passenger, String id_driver, String fromLocation, String toLocation, String date, String pickUpTime, String description) {
        this.id_passenger = id_passenger;
        this.id_driver = id_driver;
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
        this.date = date;
        this.pickUpTime = pickUpTime;
        this.description= description;
    }

    public double getdPerc() {
        return dPerc;
    }

    public void setdPerc(double dPerc) {
        this.dPerc = dPerc;
    }

    public String getBookToken() {
        return bookToken;
    }

    public void setBookToken(String bookToken) {
        this.bookToken = bookToken;
    }

    public boolean isOnTrip() {
        return onTrip;
    }

    public void setOnTrip(boolean onTrip) {
        this.onTrip = onTrip;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getToLocation() {
        return toLocation;
    }

    public void setToLocation(String toLocation) {
        this.toLocation = toLocation;
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(String fromLocation) {
        this.fromLocation = fromLocation;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }


    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId_passenger() {
        return id_passenger;
    }

    public void setId_passenger(String id_passenger) {
        this.id_passenger = id_passenger;
    }

    public String getId_driver() {
        return id_driver;
    }

    public void setId_driver(String id_driver) {
        this.id_driver = id_driver;
    }

    public String getId_promo() {
        return id_promo;
    }

    public void setId_promo(String id_promo) {
        this.id_promo = id_promo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void getCurrentDates() {
        Calendar c = Calendar.getInstance();
        String horario = String.valueOf(c.getTime().getHours()) + ":" + String.valueOf(c.getTime().getMinutes()) + ":" + String.valueOf(c.getTime().getSeconds());
        String data = c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR);
    }

    /**
     * Needs id_driver, id_passenger and key to be non-null, because child(null) throws. Writing
     * null removes a node, and these are two separate writes, so one copy can be removed while the
     * other remains.
     */
    public void delete(){
        DatabaseReference bookingAsDriver= FirebaseReferences.getBookingReference();
        DatabaseReference bookingAsPassenger= FirebaseReferences.getBookingReference();
        getCurrentDates();

        DatabaseReference driverBooking= bookingAsDriver.child(id_driver).child(key);
        DatabaseReference passengerBooking= bookingAsPassenger.child(id_passenger).child(key);


        driverBooking.setValue(null);
        passengerBooking.setValue(null);
    }

    /**
     * Pushes the whole booking, mapped through its getters, under a new child name. The booking's
     * own key field is not changed, so the stored snapshot carries the key of the original
     * booking, not the new child name.
     */
    public void buildCanceledBooking() {
        FirebaseReferences.getCanceledBookingReference().push().setValue(this);
    }

    @Override
    public void save() {
        DatabaseReference bookingAsDriver= FirebaseReferences.getBookingReference();
        DatabaseReference bookingAsPassenger= FirebaseReferences.getBookingReference();
        getCurrentDates();

        // The driver's push generates the key, and the passenger copy is stored under the same key.
        DatabaseReference driverBooking= bookingAsDriver.child(id_driver).push();
        DatabaseReference passengerBooking= bookingAsPassenger.child(id_passenger).child(driverBooking.getKey());
        // The key is assigned before setValue so the stored copies carry it.
        key= driverBooking.getKey();

        // The two copies are written by independent setValue calls, so either write can succeed
        // without the other.
        driverBooking.setValue(this);
        passengerBooking.setValue(this);
    }

    /**
     * The map keys match the field names, so an update writes the same property names that save
     * wrote. A field that was never set, such as id_promo, maps to null, and updateChildren
     * deletes that child instead of storing a value.
     */
    @Override
    public HashMap<String, Object> toHashmap() {
        getCurrentDates();
        HashMap<String, Object> hashMap= new HashMap<>();

        hashMap.put("key", key);
        hashMap.put("id_passenger", id_passenger);
        hashMap.put("id_driver", id_driver);
        hashMap.put("id_promo", id_promo);
        hashMap.put("date", date);
        hashMap.put("toLocation", toLocation);
        hashMap.put("fromLocation", fromLocation);
        hashMap.put("pickUpTime", pickUpTime);
        hashMap.put("canceled", canceled);
        hashMap.put("deviceToken", deviceToken);
        hashMap.put("done", done);
        hashMap.put("dPerc", dPerc);
        hashMap.put("response", response);
        hashMap.put("bookToken", bookToken);
        hashMap.put("description", description);
        hashMap.put("onTrip", onTrip);

        return hashMap;
    }

    @Override
    public void updateData() {
        // Both copies, under id_driver and under id_passenger, are rewritten.
        DatabaseReference databaseReference= FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> logHashMap= toHashmap();

        Map<String, Object> updates= new HashMap<>();

        // getPath().toString() gives each booking's path from the database root, so both entries
        // can go into one updateChildren call on the root, which applies them together.
        updates.put(FirebaseReferences.getBookingReference().child(id_driver).child(getKey()).getPath().toString(), logHashMap);
        updates.put(FirebaseReferences.getBookingReference().child(id_passenger).child(getKey()).getPath().toString(), logHashMap);

        databaseReference.updateChildren(updates);
    }
}
