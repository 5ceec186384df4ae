/*
 * Converts between the map's LatLng and Android's Location in both directions, copying only
 * latitude and longitude.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Conversions between the map's and the location service's coordinates.
 */
public class MapFunctions {

    public static Location latLngToLocation(LatLng latLng) {
        // The empty provider name marks a Location made here; time, accuracy and altitude are left
        // unset.
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public static LatLng locationToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
