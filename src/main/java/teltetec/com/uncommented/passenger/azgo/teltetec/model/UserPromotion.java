/*
 * Links a user entry to a promotion by promoKey, with a value, a validation text, a description
 * and a trip count. It is stored under the user-promotion reference at the child named by key.
 * save writes the whole object there, delete clears it by writing null, and updateData rewrites it
 * from toHashmap through the root reference. All three use key as the child name, so key has to be
 * set before any of them runs.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class UserPromotion implements saveElement,hashable {

    private String key;

    private String promoKey;

    private double value;

    private String validation;

    private String description;

    /**
     * Set by the constructor or setnTrip and stored under "nTrip". Nothing else here changes it.
     */
    private int nTrip ;


    public UserPromotion() {
    }

    /**
     * value, validation and description stay unset, so a save made right after this constructor
     * writes value as 0, with validation and description null.
     */
    public UserPromotion(String key, String promoKey,int nTrip) {
        this.key = key;
        this.promoKey = promoKey;
        this.nTrip = nTrip;
    }

    public int getnTrip() {
        return nTrip;
    }

    public void setnTrip(int nTrip) {
        this.nTrip = nTrip;
    }

    public String getPromoKey() {
        return promoKey;
    }

    public void setPromoKey(String promoKey) {
        this.promoKey = promoKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    @Override
    public void save() {
        FirebaseReferences.getUserPromotionReference().child(this.key).setValue(UserPromotion.this);
    }

    /**
     * In the Realtime Database, writing null at a location deletes it, so this removes the whole
     * promotion entry under key.
     */
    public void delete(){
        FirebaseReferences.getUserPromotionReference().child(this.key).setValue(null);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("key",key);
        result.put("value",value);
        result.put("validation",validation);
        result.put("description",description);
        result.put("promoKey",promoKey);
        result.put("nTrip",nTrip);
        return result;
    }

    @Override
    public void updateData() {
        DatabaseReference rootRef = FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> data = toHashmap();
        Map<String, Object> childUpdates = new HashMap<>();
        // Uses the same child path as save and delete, so a map update replaces what save wrote.
        childUpdates.put(FirebaseReferences.getUserPromotionReference().child(this.key)
                .getPath().toString(), data);
        rootRef.updateChildren(childUpdates);
    }
}
