package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps Android API (its served builds need AndroidX and the Google Play
 * services app, which no machine here has); the map work is handed on to the AMap 2D SDK.
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(com.amap.api.maps2d.CameraUpdateFactory.newLatLng(latLng.toAMap()));
    }
}
