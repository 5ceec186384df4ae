/*
 * Rate stores a rating record made of two party keys, a trip key, a rate key and a description
 * under the rate node. save pushes a new child and copies its generated name into key before
 * writing, so the stored record contains its own id. updateData later uses that key to rewrite the
 * same child through updateChildren on the root.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class Rate implements saveElement, hashable{
    private String classifiedKey, classifierKey, tripKey, description;
    private String key,  rateKey;

    /**
     * Firebase needs this no-arg constructor when it reads a Rate back from the database.
     */
    public Rate(){}

    /**
     * Argument order is classifiedKey, classifierKey, tripKey, rateKey, description. All are
     * Strings, so swapped arguments compile without error.
     */
    public Rate(String classifiedKey, String classifierKey, String tripKey, String rateKey, String description){

        this.classifiedKey= classifiedKey;
        this.classifierKey= classifierKey;
        this.tripKey= tripKey;
        this.description= description;
        this.rateKey= rateKey;
    }

    public String getRateKey() {
        return rateKey;
    }

    public void setRateKey(String rateKey) {
        this.rateKey = rateKey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getClassifiedKey() {
        return classifiedKey;
    }

    public void setClassifiedKey(String classifiedKey) {
        this.classifiedKey = classifiedKey;
    }

    public String getClassifierKey() {
        return classifierKey;
    }

    public void setClassifierKey(String classifierKey) {
        this.classifierKey = classifierKey;
    }

    public String getTripKey() {
        return tripKey;
    }

    public void setTripKey(String tripKey) {
        this.tripKey = tripKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void save(){
        DatabaseReference databaseReference= FirebaseReferences.getRateReference().push();
        // Each save creates a separate child, so saving twice leaves two rating records, and key
        // holds the second one.
        key= databaseReference.getKey();
        databaseReference.setValue(this);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        HashMap<String, Object> hashMap= new HashMap<>();

        hashMap.put("key", key);
        hashMap.put("classifiedKey", classifiedKey);
        hashMap.put("classifierKey", classifierKey);
        hashMap.put("rateKey", rateKey);
        hashMap.put("tripKey", tripKey);
        hashMap.put("description", description);

        return hashMap;
    }

    @Override
    public void updateData() {
        DatabaseReference databaseReference= FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> logHashMap= toHashmap();

        Map<String, Object> updates= new HashMap<>();

        // getKey must be non-null, either from save or from a record read with its key property,
        // or child throws.
        updates.put(FirebaseReferences.getRateReference().child(getKey()).getPath().toString(), logHashMap);

        databaseReference.updateChildren(updates);
    }

}
