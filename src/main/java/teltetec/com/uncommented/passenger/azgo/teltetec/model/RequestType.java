/*
 * Pairs each of the two request kinds with a fixed display string, returned by
 * getRequestTypeValue.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

public enum RequestType {
    TAXI_CALL("Taxi Call"),
    BOOKING("Booking");

    public String getRequestTypeValue() {
        return requestTypeValue;
    }

    RequestType(String value){
        this.requestTypeValue= value;
    }

    private final String requestTypeValue;
}
