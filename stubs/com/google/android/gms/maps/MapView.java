package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Maps Android API (its served builds need AndroidX and the Google Play
 * services app, which no machine here has); the map work is handed on to the AMap 2D SDK.
 */
public class MapView extends FrameLayout {
    private final com.amap.api.maps2d.MapView mapView;

    public MapView(Context context) {
        super(context);
        mapView = new com.amap.api.maps2d.MapView(context);
        addView(mapView);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(new GoogleMap(mapView.getMap()));
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }
}
