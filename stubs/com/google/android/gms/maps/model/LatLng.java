package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API (its served builds need AndroidX and the Google Play
 * services app, which no machine here has); the map work is handed on to the AMap 2D SDK.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public com.amap.api.maps2d.model.LatLng toAMap() {
        return new com.amap.api.maps2d.model.LatLng(latitude, longitude);
    }
}
