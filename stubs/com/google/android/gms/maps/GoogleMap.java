package com.google.android.gms.maps;

import com.amap.api.maps2d.AMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Google Maps Android API (its served builds need AndroidX and the Google Play
 * services app, which no machine here has); the map work is handed on to the AMap 2D SDK.
 * Outside China, where this map is shown, the AMap SDK's coordinates are WGS-84 as here.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private final AMap map;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    GoogleMap(AMap map) {
        this.map = map;
    }

    public void setMapType(int type) {
        map.setMapType(type == MAP_TYPE_SATELLITE ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(map.addMarker(new com.amap.api.maps2d.model.MarkerOptions()
                .position(options.getPosition().toAMap()).title(options.getTitle())));
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update.update);
    }

    public Projection getProjection() {
        return new Projection(map.getProjection());
    }

    public void setOnMapClickListener(final OnMapClickListener listener) {
        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.amap.api.maps2d.model.LatLng latLng) {
                listener.onMapClick(new LatLng(latLng.latitude, latLng.longitude));
            }
        });
    }
}
