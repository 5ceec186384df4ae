/*
 * Request is a record tied to a driver id and a passenger id. It holds request text, a driverRnot
 * flag, a device token, a type, an optional destination, prices and a time stamp, all stored
 * directly under the requests node by push id. save stamps dateNTime, copies the push id into key,
 * then writes. updateData re-stamps dateNTime and rewrites the same child, and delete removes it.
 * All three depend on key, which save sets.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Request implements saveElement, hashable, Serializable {

    /**
     * driverRnot is kept as a String. Both constructors turn their boolean into "true" or "false",
     * but setDriverRnot accepts any string.
     */
    private String id_driver, id_passenger, request, driverRnot;
    /**
     * parentKey is only stored and mapped; it plays no part in choosing the database path.
     */
    private String parentKey, key;

    private String destLong, destLat;

    private String deviceToken;

    private String typeOfRequest;

    /**
     * Prices are kept as strings; nothing in this class parses them or checks their format.
     */
    private String price, promotionPrice;

    private String dateNTime;

    public Request(){}

    public Request(String id_driver, String id_passenger, String request, boolean driverRnot, String deviceToken, String typeOfRequest){
        this.id_driver= id_driver;
        this.id_passenger= id_passenger;
        this.request= request;
        // For example, passing true stores the string "true".
        this.driverRnot= String.valueOf(driverRnot);
        this.deviceToken= deviceToken;
        this.typeOfRequest= typeOfRequest;
    }

    /**
     * parentKey names the group the request belongs to; it is stored with the request.
     */
    public Request(String parentKey, String id_driver, String id_passenger, String request, boolean driverRnot, String deviceToken, String typeOfRequest){
        this.parentKey= parentKey;
        this.id_driver= id_driver;
        this.id_passenger= id_passenger;
        this.request= request;
        this.driverRnot= String.valueOf(driverRnot);
        this.deviceToken= deviceToken;
        this.typeOfRequest= typeOfRequest;
    }

    public String getDateNTime() {
        return dateNTime;
    }

    public void setDateNTime(String dateNTime) {
        this.dateNTime = dateNTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getTypeOfRequest() {
        return typeOfRequest;
    }

    public void setTypeOfRequest(String typeOfRequest) {
        this.typeOfRequest = typeOfRequest;
    }

    public String getDestLat() {
        return destLat;
    }

    public void setDestLat(String destLat) {
        this.destLat = destLat;
    }

    public String getDestLong() {
        return destLong;
    }

    public void setDestLong(String destLong) {
        this.destLong = destLong;
    }

    public String getId_driver() {
        return id_driver;
    }

    public void setId_driver(String id_driver) {
        this.id_driver = id_driver;
    }

    public String getId_passenger() {
        return id_passenger;
    }

    public void setId_passenger(String id_passenger) {
        this.id_passenger = id_passenger;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDriverRnot() {
        return driverRnot;
    }

    /**
     * Builds the time stamp as day/month/year followed by hour:minute:second, with the zero-based
     * month raised by one. For example, 9:05:03 on 5 March gives 5/3, then the year, then 9:5:3,
     * since no part is zero-padded.
     */
    public void getCurrentDates() {
        Calendar c = Calendar.getInstance();
        String horario = String.valueOf(c.getTime().getHours()) + ":" + String.valueOf(c.getTime().getMinutes()) + ":" + String.valueOf(c.getTime().getSeconds());
        String data = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
        // Each call overwrites dateNTime, so after updateData the record shows the time of the
        // last update, not the time it was created.
        dateNTime = data + " " + horario;
    }

    /**
     * Needs key set; a null key throws. Clears the request where save() stored it.
     */
    public void delete(){
        FirebaseReferences.getRequestsReference().child(key).setValue(null);
    }

    public void setDriverRnot(String driverRnot) {
        this.driverRnot = driverRnot;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public void save(){
        // The stamp is taken before setValue, so the first stored copy already carries a time.
        getCurrentDates();
        // Saved directly under the requests node, where updateData() and delete() find it.
        DatabaseReference databaseReference= FirebaseReferences.getRequestsReference().push();
        key= databaseReference.getKey();
        databaseReference.setValue(this);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        HashMap<String, Object> hashMap= new HashMap<>();

        hashMap.put("key", key);
        hashMap.put("parentKey", parentKey);
        hashMap.put("id_driver", id_driver);
        hashMap.put("id_passenger", id_passenger);
        hashMap.put("driverRnot", driverRnot);
        hashMap.put("request", request);
        hashMap.put("deviceToken", deviceToken);
        hashMap.put("destLat", destLat);
        hashMap.put("destLong", destLong);
        hashMap.put("typeOfRequest", typeOfRequest);
        hashMap.put("price", price);
        hashMap.put("promotionPrice", promotionPrice);
        // dateNTime is included so that the fresh stamp from updateData reaches the database.
        hashMap.put("dateNTime", dateNTime);


        return hashMap;
    }

    @Override
    public void updateData() {
        // Re-stamping here replaces the time set by save.
        getCurrentDates();
        DatabaseReference databaseReference= FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> logHashMap= toHashmap();

        Map<String, Object> updates= new HashMap<>();
        // Requires key; a null key throws.
        updates.put(FirebaseReferences.getRequestsReference().child(getKey()).getPath().toString(), logHashMap);

        // The update replaces every listed property of that one child; a field never set, such as
        // destLat, maps to null, so its child is deleted.
        databaseReference.updateChildren(updates);
    }

}
