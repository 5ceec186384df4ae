// Stand-in for Google Maps' Marker: a pin kept in its map's marker list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private LatLng position;
    private Object tag;

    /** Called by the map; {@code owner} is the map's marker list this marker leaves on remove(). */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
