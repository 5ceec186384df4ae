/*
 * DriverSpec holds a driver's vehicle details: user key, car, color and maker keys, license number
 * and year. It stores one record per user under the driver-spec node, keyed by userKey instead of
 * a push id. save and updateData both address that same child, so userKey must be set before
 * either is called. save does not assign key; the stored key is whatever setKey or a database read
 * supplied, possibly null.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class DriverSpec implements saveElement, hashable {
    private String userKey, carKey, carColorKey, makerKey, licenseNumber;
    private String key;
    private boolean invisibility;

    private int year;

    public DriverSpec(){}

    /**
     * Argument order is userKey, carKey, carColorKey, makerKey, licenseNumber, and year stays 0.
     */
    public DriverSpec(String userKey, String carKey, String carColorKey, String makerKey, String licenseNumber){
        this.userKey= userKey;
        this.carKey= carKey;
        this.makerKey= makerKey;
        this.carColorKey= carColorKey;
        this.licenseNumber= licenseNumber;
    }

    /**
     * In this overload makerKey comes second, before carKey, unlike the five-argument overload.
     * All of these are Strings, so swapped arguments still compile and land in the wrong fields.
     */
    public DriverSpec(String userKey, String makerKey, String carKey, String carColorKey, String licenseNumber, int year){
        this.userKey= userKey;
        this.carKey= carKey;
        this.carColorKey= carColorKey;
        this.makerKey= makerKey;
        this.licenseNumber= licenseNumber;
        this.year= year;
    }

    public String getMakerKey() {
        return makerKey;
    }

    public void setMakerKey(String makerKey) {
        this.makerKey = makerKey;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getCarKey() {
        return carKey;
    }

    public void setCarKey(String carKey) {
        this.carKey = carKey;
    }

    public String getCarColorKey() {
        return carColorKey;
    }

    public void setCarColorKey(String carColorKey) {
        this.carColorKey = carColorKey;
    }

    @Override
    public void save(){
        // setValue replaces the whole child, so saving a second spec for the same userKey
        // overwrites the earlier one instead of adding another.
        DatabaseReference databaseReference= FirebaseReferences.getDriverSpecReference().child(userKey);
        databaseReference.setValue(this);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        HashMap<String, Object> hashMap= new HashMap<>();

        hashMap.put("key", key);
        hashMap.put("userKey", userKey);
        hashMap.put("carKey", carKey);
        hashMap.put("carColorKey", carColorKey);
        hashMap.put("makerKey", makerKey);
        hashMap.put("licenseNumber", licenseNumber);
        // year is boxed to an Integer, and it is 0 when the five-argument constructor was used and
        // setYear was never called.
        hashMap.put("year", year);

        return hashMap;
    }

    @Override
    public void updateData() {
        DatabaseReference databaseReference= FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> logHashMap= toHashmap();

        Map<String, Object> updates= new HashMap<>();

        // This is the same child that save writes, so an update replaces exactly the listed
        // properties of that user's spec.
        updates.put(FirebaseReferences.getDriverSpecReference().child(getUserKey()).getPath().toString(), logHashMap);

        databaseReference.updateChildren(updates);
    }
}
