/*
 * Holds one event entry, filled from the database through the empty constructor and setters. The
 * latitude and longitude stay text here, so readers must parse them before use on a map.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

/**
 * Event entry of the events node: date as "dd/MM/yyyy", the discount a ride to it gets, and its
 * coordinates as text.
 */
public class DbEvents {
    private String key, name, date, time, location, description;
    /**
     * Held as text, so they need parsing into numbers, for example into a LatLng, before a route
     * can be drawn.
     */
    private String eLat, eLong;
    /**
     * A plain double; 0 when the entry has no discount.
     */
    private double discount;
    /**
     * False unless the entry sets it, since a boolean field starts false.
     */
    private boolean active;

    /**
     * The database mapping builds entries through this empty constructor and then the setters.
     */
    public DbEvents(){}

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String geteLat() {
        return eLat;
    }

    public void seteLat(String eLat) {
        this.eLat = eLat;
    }

    public String geteLong() {
        return eLong;
    }

    public void seteLong(String eLong) {
        this.eLong = eLong;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
