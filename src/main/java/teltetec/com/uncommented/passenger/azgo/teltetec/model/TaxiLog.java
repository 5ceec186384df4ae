/*
 * Records one taxi status entry (online, on trip, linked bookings), stamped with the current local
 * date and time. It is written under the log reference at the child named by key. Both save and
 * updateData restamp date and hour through getCurrentDates, so values given to setDate or setHour
 * are overwritten at every write. save replaces the child with the whole object, while updateData
 * applies a map through updateChildren on the root reference.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TaxiLog implements saveElement,hashable {

    private String key;
    private String date;
    private String hour;
    private boolean online;
    private boolean onTrip;
    /**
     * Comma-separated list of booking relation keys, built up by addBookRelation.
     */
    private String bookings;

    public TaxiLog(){

    }

    /**
     * date and hour stay null until getCurrentDates runs, which every save and toHashmap call
     * does.
     */
    public TaxiLog(String key, boolean online) {
        this.key = key;
        this.online = online;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date){
        this.date=date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getBookings() {
        return bookings;
    }

    public void setBookings(String bookings) {
        this.bookings = bookings;
    }

    /**
     * A null or empty list becomes just the new key; otherwise the key is appended after a comma.
     * For example, adding "a" then "b" gives "a,b". Duplicates are not filtered out.
     */
    public void addBookRelation(String bookRelationKey){
        if(this.bookings!=null && !this.bookings.isEmpty()){
            this.bookings=this.bookings+","+bookRelationKey;
        }else{
            this.bookings=bookRelationKey;
        }
    }

    public boolean isOnTrip() {
        return onTrip;
    }

    public void setOnTrip(boolean onTrip) {
        this.onTrip = onTrip;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * getData, setData, getHora and setHora read and write the same date and hour fields as
     * getDate, setDate, getHour and setHour.
     */
    public String getData() {
        return date;
    }

    public void setData(String date) {
        this.date = date;
    }

    public String getHora() {
        return hour;
    }

    public void setHora(String hora) {
        this.hour = hora;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Returns nothing; it only sets the fields. Calendar months start at 0, hence the +1. Parts
     * are not zero-padded, so 9:05:03 is stored as "9:5:3".
     */
    public void getCurrentDates(){
        Calendar c = Calendar.getInstance();
        Date data = c.getTime();
        int ora = data.getHours();
        int min = data.getMinutes();
        int sec = data.getSeconds();
        String strHour = ora+":"+min+":"+sec;
        this.date=c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR);
        this.hour=strHour;
    }


    @Override
    public void save() {
        DatabaseReference myRef = FirebaseReferences.getLogReference();
        // Stamps the time before writing, so the stored entry reflects the moment of saving.
        getCurrentDates();
        // Writes under the given key rather than a pushed one, so saving again with the same key
        // replaces the earlier entry.
        myRef.child(this.key).setValue(TaxiLog.this);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        // Building the map also restamps date and hour, so calling toHashmap changes this object.
        getCurrentDates();
        HashMap<String, Object> result = new HashMap<>();
        result.put("key", key);
        result.put("date", date);
        result.put("hour", hour);
        result.put("online", online);
        result.put("onTrip", onTrip);
        result.put("bookings", bookings);

        return result;
    }


    @Override
    public void updateData() {
        DatabaseReference rootRef = FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> data = toHashmap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(FirebaseReferences.getLogReference().child(this.getKey())
                .getPath().toString(), data);
        rootRef.updateChildren(childUpdates);
    }
}
