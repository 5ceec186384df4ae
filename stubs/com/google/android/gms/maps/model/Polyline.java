// Stand-in for Google Maps' Polyline: a line kept in its map's polyline list until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final List<LatLng> points;

    /** Called by the map; {@code owner} is the map's polyline list this line leaves on remove(). */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
