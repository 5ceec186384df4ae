/*
 * LogHistory records an online or offline event for a key, stamped with the device's local date
 * and time, and appends it under the log-history node through a push. save stamps date and hour
 * through getCurrentDates just before writing, so anything set earlier with setDate or setHour is
 * overwritten. key is the value passed to the constructor, not the generated child name, which is
 * never kept.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;

public class LogHistory implements saveElement {
    private String date, hour;
    private String key;

    private boolean online;

    public LogHistory(){}

    public LogHistory(String key, boolean online){
        this.key= key;

        this.online= online;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * getData and setData read and write the same date field as getDate and setDate. Because
     * Firebase maps every public getter, the stored object carries the same string under both data
     * and date.
     */
    public String getData() {
        return date;
    }

    public void setData(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void getCurrentDates() {
        Calendar c = Calendar.getInstance();
        String horario = String.valueOf(c.getTime().getHours()) + ":" + String.valueOf(c.getTime().getMinutes()) + ":" + String.valueOf(c.getTime().getSeconds());
        // MONTH is zero-based, hence the +1, so 5 March is stored as 5/3/year. Minutes and seconds
        // are not padded, so 9:05:03 becomes 9:5:3.
        String data = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);

        setDate(data);
        setHour(horario);
    }

    @Override
    public void save() {
        DatabaseReference databaseReference= FirebaseReferences.getLogHistoryReference().push();
        // The stamp is taken after the push reference is created but before setValue, so the
        // written record always contains the date and hour of this save.
        getCurrentDates();
        databaseReference.setValue(this);
    }

}
