package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API (its served builds need AndroidX and the Google Play
 * services app, which no machine here has); the map work is handed on to the AMap 2D SDK.
 */
public final class CameraUpdate {
    final com.amap.api.maps2d.CameraUpdate update;

    CameraUpdate(com.amap.api.maps2d.CameraUpdate update) {
        this.update = update;
    }
}
