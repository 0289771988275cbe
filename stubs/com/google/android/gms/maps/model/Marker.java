package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API (its served builds need AndroidX and the Google Play
 * services app, which no machine here has); the map work is handed on to the AMap 2D SDK.
 */
public final class Marker {
    private final com.amap.api.maps2d.model.Marker marker;

    public Marker(com.amap.api.maps2d.model.Marker marker) {
        this.marker = marker;
    }

    public void setPosition(LatLng latLng) {
        marker.setPosition(latLng.toAMap());
    }

    public void remove() {
        marker.remove();
    }
}
