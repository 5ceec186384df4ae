/*
 * Describes one ride between a passenger and a driver: start and end places with their coordinates
 * as strings, start and end times, a price and a free-form trip string. It is stored under the
 * trip reference at the child named by key, which the caller supplies, since nothing here
 * generates one. save overwrites that child with the whole object, while updateData builds a map
 * with toHashmap and applies it at the same path through updateChildren on the root reference.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class Trip implements saveElement,hashable{
    private String key;
    private String passengerKey;
    private String fromLatLng;
    /**
     * The spelling "toLatLNg" is shared by the getter, the setter and the map key in toHashmap, so
     * renaming only one of them makes save and updateData store the value under different names.
     */
    private String toLatLNg;
    private String driverKey;
    private String from;
    private String to;
    private String from_time;
    private String to_time;
    private double price;
    private String trip;

    /**
     * The empty constructor leaves every field null or 0 and lets Firebase build the object when
     * reading data back.
     */
    public Trip() {
    }

    /**
     * Leaves fromLatLng and toLatLNg null for their setters to fill in later, and sets trip to a
     * single space rather than null.
     */
    public Trip(String key, String passengerKey, String driverKey, String from, String to, String from_time, String to_time, double price) {
        this.key = key;
        this.passengerKey = passengerKey;
        this.driverKey = driverKey;
        this.from = from;
        this.to = to;
        this.from_time = from_time;
        this.to_time = to_time;
        this.price = price;
        this.trip=" ";
    }

    public String getFromLatLng() {
        return fromLatLng;
    }

    public void setFromLatLng(String fromLatLng) {
        this.fromLatLng = fromLatLng;
    }

    public String getToLatLNg() {
        return toLatLNg;
    }

    public void setToLatLNg(String toLatLNg) {
        this.toLatLNg = toLatLNg;
    }

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPassengerKey() {
        return passengerKey;
    }

    public void setPassengerKey(String passengerKey) {
        this.passengerKey = passengerKey;
    }

    public String getDriverKey() {
        return driverKey;
    }

    public void setDriverKey(String driverKey) {
        this.driverKey = driverKey;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom_time() {
        return from_time;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public String getTo_time() {
        return to_time;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }


    @Override
    public void save() {
        // The caller-given key names the child, so a second save with the same key replaces the
        // first.
        FirebaseReferences.getTripReference().child(this.key).setValue(Trip.this);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        // Every field is listed, so updateData sends the whole trip and not only the changed
        // fields.
        HashMap<String, Object> result = new HashMap<>();
        result.put("key", key);
        result.put("driverKey", driverKey);
        result.put("passengerKey", passengerKey);
        result.put("to", to);
        result.put("from", from);
        result.put("to_time", to_time);
        result.put("from_time", from_time);
        // price is stored as a boxed Double.
        result.put("price", price);
        result.put("trip", trip);
        result.put("fromLatLng", fromLatLng);
        result.put("toLatLNg", toLatLNg);
        return result;
    }

    @Override
    public void updateData() {
        DatabaseReference rootRef = FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> data = toHashmap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(FirebaseReferences.getTripReference().child(this.getKey())
                .getPath().toString(), data);
        rootRef.updateChildren(childUpdates);
    }
}
