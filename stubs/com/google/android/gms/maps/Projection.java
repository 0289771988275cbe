package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps Android API (its served builds need AndroidX and the Google Play
 * services app, which no machine here has); the map work is handed on to the AMap 2D SDK.
 */
public final class Projection {
    private final com.amap.api.maps2d.Projection projection;

    Projection(com.amap.api.maps2d.Projection projection) {
        this.projection = projection;
    }

    public LatLng fromScreenLocation(Point point) {
        com.amap.api.maps2d.model.LatLng latLng = projection.fromScreenLocation(point);
        return new LatLng(latLng.latitude, latLng.longitude);
    }
}
