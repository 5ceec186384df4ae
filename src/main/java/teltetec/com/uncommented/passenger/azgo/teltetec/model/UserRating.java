/*
 * Keeps a running rating for the entry named by key: how many ratings were given, their sum, and a
 * rounded average. To apply a new rating, call incrementUserCount and addToSum, then
 * calculateAverage, which reads both. If calculateAverage runs first, the average leaves out the
 * newest rating. Results are written under the rating reference, either whole by save or as a map
 * by updateData through updateChildren on the root reference.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserRating implements saveElement,hashable,Serializable {
    private String key;
    private int userCount;
    private double sum;
    private double average;

    /**
     * The empty constructor lets Firebase build the object when reading data back.
     */
    public UserRating() {
    }

    public UserRating(String key, int userCount, double sum, double average) {
        this.key = key;
        this.userCount = userCount;
        this.sum = sum;
        this.average = average;
    }

    /**
     * Starts a fresh rating with count, sum and average all 0.
     */
    public UserRating(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }
    public void incrementUserCount(){
        this.userCount++;
    }
    public void addToSum(double rating){
        this.sum+=rating;
    }
    public void calculateAverage(){
        // This is double division, so a userCount of 0 throws nothing. A sum of 0 gives NaN, which
        // Math.round turns into 0, making the average 0.0. A positive sum gives Infinity, which
        // ends up as a huge finite number.
        this.average=filterAverage(this.sum/this.userCount);
    }

    /**
     * The value is first rounded to one decimal. For example, 4.26 becomes 42.6, then 43, then
     * 4.3. rest is that decimal digit: below 5 the result is floored, above 5 raised, and a half
     * is left as is. For example, 4.3 gives 4.0, 4.7 gives 5.0 and 4.5 stays 4.5.
     */
    public double filterAverage(double aver){
        double value = aver;
        value = value * 10;
        value = Math.round(value);
        value = value / 10;
        // Math.round is applied again so that floating error in value * 10 cannot shift the tenths
        // digit.
        double rest = Math.round(value * 10) % 10;
        if(rest > 5) {
            value = Math.ceil(value);
        }
        else if(rest < 5){
            value = Math.floor(value);
        }
        // For finite input the result is always a whole number or ends in .5.
        return value;

    }
    @Override
    public void save() {
        // Writes the object whole under key and replaces any earlier rating stored there.
        FirebaseReferences.getRatingReference().child(this.key).setValue(UserRating.this);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("key", key);
        result.put("sum", sum);
        result.put("userCount", userCount);
        result.put("average", average);

        return result;
    }

    @Override
    public void updateData() {
        DatabaseReference rootRef = FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> data = toHashmap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(FirebaseReferences.getRatingReference().child(this.getKey())
                .getPath().toString(), data);
        rootRef.updateChildren(childUpdates);
    }
}
