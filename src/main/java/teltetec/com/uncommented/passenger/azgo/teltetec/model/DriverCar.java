/*
 * DriverCar records a car model together with its maker's key under the Firebase driver-car node.
 * save pushes a new child and copies the generated child name into key before writing, so the
 * stored record contains its own id. updateData rewrites that same child through updateChildren on
 * the root, so it needs key from a previous save or from setKey.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class DriverCar implements saveElement, hashable {
    private String key, makerKey;
    private String model;

    /**
     * Firebase needs this no-arg constructor to rebuild the object on read.
     */
    public DriverCar(){}

    public DriverCar( String makerKey, String model){
        this.makerKey = makerKey;
        this.model = model;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMakerKey() {
        return makerKey;
    }

    public void setMakerKey(String makerKey) {
        this.makerKey = makerKey;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }


    @Override
    public void save(){
        DatabaseReference databaseReference= FirebaseReferences.getDriverCarReference().push();
        // Each call to save creates a new child, so saving the same object twice leaves two
        // records, and key points at the second one.
        key= databaseReference.getKey();
        databaseReference.setValue(this);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        HashMap<String, Object> hashMap= new HashMap<>();

        hashMap.put("key", key);
        hashMap.put("makerKey", makerKey);
        hashMap.put("model", model);

        return hashMap;
    }

    @Override
    public void updateData() {
        DatabaseReference databaseReference= FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> logHashMap= toHashmap();

        Map<String, Object> updates= new HashMap<>();

        // A null key throws here, so a car that was never saved cannot be updated.
        updates.put(FirebaseReferences.getDriverCarReference().child(getKey()).getPath().toString(), logHashMap);

        databaseReference.updateChildren(updates);
    }

}
