/*
 * Holds one colour entry with its key and display name, filled from the database through the empty
 * constructor and setters.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

/**
 * Car colour entry of the colours node.
 */
public class CarColor {
    private String key, name;

    public CarColor(){}

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
