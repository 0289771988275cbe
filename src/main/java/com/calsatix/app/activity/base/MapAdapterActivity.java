/*
 * Holds a Gaode (AMap) map and a Google map in one container and shows one of them at a time,
 * routing positions, markers and taps to whichever is shown. mapViewInit must run first: it
 * creates both views and forwards both maps' taps to the single OnMapClickListener. mMap is filled
 * only once the Google map is ready, and until then most Google calls do nothing. setMapType
 * chooses the map from a GPS position. Drone and phone positions arrive in WGS-84 and are
 * converted for Gaode, while points read from the map pass through GPSConverterFromMapLatLng on
 * the way out. The lifecycle overrides forward each step to both views.
 */
package com.calsatix.app.activity.base;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.calsatix.app.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The two maps behind one surface: the Gaode map where the phone is inside China, whose
 * coordinates are GCJ-02, and the Google map elsewhere, in WGS-84 like the GPS. Positions come in
 * and go out as GPS (WGS-84); taps and markers are in the shown map's own coordinates.
 */
public class MapAdapterActivity extends BaseDroneControlActivity {

    public interface OnMapClickListener {
        void onMapClick(double latitude, double longitude);
    }

    private OnMapClickListener onMapClickListener;
    private RelativeLayout layout_mapview;
    private MapView aMapView;
    private AMap aMap;
    private com.google.android.gms.maps.MapView mMapView;
    private GoogleMap mMap;
    /** True while the Gaode map is the one shown. */
    private boolean isGaode = true;
    /**
     * One drone marker and one phone marker per map, created on the first update and moved after
     * that. After a map switch, the hidden map's markers stay where they were last put.
     */
    private Marker droneMarker, handsetMarker;
    private com.google.android.gms.maps.model.Marker droneMarkerGoogle, handsetMarkerGoogle;
    private ArrayList<Marker> guidedMarkers = new ArrayList<>();
    private ArrayList<com.google.android.gms.maps.model.Marker> guidedMarkersGoogle = new ArrayList<>();

    public void mapViewInit(Bundle savedInstanceState) {
        layout_mapview = findViewById(R.id.layout_mapview);
        // Gaode is added first and visible, while Google is added after it and GONE. So before
        // setMapType runs, the shown map matches isGaode's starting value of true.
        aMapView = new MapView(this);
        // Both views restore from the same bundle that onSaveInstanceState below writes them into.
        aMapView.onCreate(savedInstanceState);
        aMap = aMapView.getMap();
        layout_mapview.addView(aMapView);
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (onMapClickListener != null) {
                    onMapClickListener.onMapClick(latLng.latitude, latLng.longitude);
                }
            }
        });

        mMapView = new com.google.android.gms.maps.MapView(this);
        mMapView.onCreate(savedInstanceState);
        mMapView.setVisibility(View.GONE);
        layout_mapview.addView(mMapView);
        // Asynchronous, so mMap stays null until the callback runs; mMapModel, setMapType and the
        // Google moveMarker check for this and skip.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                        if (onMapClickListener != null) {
                            onMapClickListener.onMapClick(latLng.latitude, latLng.longitude);
                        }
                    }
                });
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    /**
     * Shows the Gaode map and its pickers when the GPS position is inside China, else the Google
     * map and its pickers, centred there.
     */
    public void setMapType(double lat, double lng) {
        // Inside Gaode's data coverage the Gaode map and its picker layout are shown; anywhere
        // else the Google ones are.
        isGaode = CoordinateConverter.isAMapDataAvailable(lat, lng);
        aMapView.setVisibility(isGaode ? View.VISIBLE : View.GONE);
        mMapView.setVisibility(isGaode ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_map_type_gaode).setVisibility(isGaode ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_map_type_google).setVisibility(isGaode ? View.GONE : View.VISIBLE);
        if (isGaode) {
            // On Google, if the map is not ready yet, only the visibility changes and the camera
            // is not moved.
            aMap.moveCamera(CameraUpdateFactory.newLatLng(toGaode(lat, lng)));
        } else if (mMap != null) {
            mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(
                    new com.google.android.gms.maps.model.LatLng(lat, lng)));
        }
    }

    /**
     * 1 normal, 2 satellite.
     */
    public void aMapModel(int model) {
        // Any value other than 2, such as 0 or 1, gives the normal map.
        aMap.setMapType(model == 2 ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL);
    }

    public void mMapModel(int model) {
        if (mMap != null) {
            mMap.setMapType(model == 2 ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    public void droneUpdatePos(double lat, double lng) {
        if (isGaode) {
            // The returned marker is stored back, so the marker created on the first call is kept
            // and moved by later calls.
            droneMarker = moveMarker(droneMarker, toGaode(lat, lng), "drone");
        } else {
            droneMarkerGoogle = moveMarker(droneMarkerGoogle, lat, lng, "drone");
        }
    }

    public void handsetUpdatePos(double lat, double lng) {
        if (isGaode) {
            handsetMarker = moveMarker(handsetMarker, toGaode(lat, lng), "phone");
        } else {
            handsetMarkerGoogle = moveMarker(handsetMarkerGoogle, lat, lng, "phone");
        }
    }

    private Marker moveMarker(Marker marker, LatLng latLng, String title) {
        if (marker == null) {
            return aMap.addMarker(new MarkerOptions().position(latLng).title(title));
        }
        marker.setPosition(latLng);
        return marker;
    }

    private com.google.android.gms.maps.model.Marker moveMarker(com.google.android.gms.maps.model.Marker marker,
                                                                 double lat, double lng, String title) {
        com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
        // While the Google map is not ready, the marker passed in comes back unchanged (null on
        // early calls), so the next update tries again to add it.
        if (mMap == null) {
            return marker;
        }
        if (marker == null) {
            return mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(latLng).title(title));
        }
        marker.setPosition(latLng);
        return marker;
    }

    /**
     * A point of the shown map as GPS "gps_lat" and "gps_lng".
     */
    public HashMap<String, Double> GPSConverterFromMapLatLng(double lat, double lng) {
        HashMap<String, Double> gps = new HashMap<>();
        if (isGaode) {
            // GCJ-02 back to WGS-84: the point whose forward conversion lands on the given one,
            // found by moving a guess back by the forward offset until it settles.
            double gpsLat = lat, gpsLng = lng;
            // Four fixed rounds with no stop test. If converting the guess adds an offset d, each
            // round subtracts the remaining error: the first round lands at the given point minus
            // d(point), and later rounds correct for how d differs at the new guess. Google points
            // are already WGS-84 and pass through unchanged.
            for (int i = 0; i < 4; i++) {
                LatLng forward = toGaode(gpsLat, gpsLng);
                gpsLat -= forward.latitude - lat;
                gpsLng -= forward.longitude - lng;
            }
            lat = gpsLat;
            lng = gpsLng;
        }
        gps.put("gps_lat", lat);
        gps.put("gps_lng", lng);
        return gps;
    }

    /**
     * The shown map's point under a point of its view, as latitude and longitude.
     */
    private double[] fromScreenLocation(Point point) {
        // mMap is used here without a null check, so this needs the Google map to be ready
        // whenever it is the one shown.
        if (isGaode) {
            LatLng latLng = aMap.getProjection().fromScreenLocation(point);
            return new double[]{latLng.latitude, latLng.longitude};
        }
        com.google.android.gms.maps.model.LatLng latLng = mMap.getProjection().fromScreenLocation(point);
        return new double[]{latLng.latitude, latLng.longitude};
    }

    /**
     * The GPS position under a point of the shown map's view.
     */
    public HashMap<String, Double> mapfromScreenLocation(Point point) {
        double[] latLng = fromScreenLocation(point);
        // Screen point to map coordinates to GPS, so callers get WGS-84 from either map.
        return GPSConverterFromMapLatLng(latLng[0], latLng[1]);
    }

    /**
     * A waypoint marker numbered n at a point of the shown map.
     */
    public void addGuidedPoint(double lat, double lng, int n) {
        // Unlike the drone and phone positions, lat and lng here are taken as the shown map's own
        // coordinates and are not converted. The title is the number as text, e.g. "3".
        if (isGaode) {
            guidedMarkers.add(aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title("" + n)));
        } else {
            // Passing no marker makes moveMarker add a new one, so each call adds a separate
            // waypoint.
            guidedMarkersGoogle.add(moveMarker(null, lat, lng, "" + n));
        }
    }

    public void addGuidedPoint(Point point, int n) {
        double[] latLng = fromScreenLocation(point);
        addGuidedPoint(latLng[0], latLng[1], n);
    }

    public void clearGuidedPoint() {
        // Both lists are emptied, so waypoints placed before a map switch are removed as well.
        for (Marker marker : guidedMarkers) {
            marker.remove();
        }
        guidedMarkers.clear();
        for (com.google.android.gms.maps.model.Marker marker : guidedMarkersGoogle) {
            marker.remove();
        }
        guidedMarkersGoogle.clear();
    }

    public void mapviewSetLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        layout_mapview.setLayoutParams(layoutParams);
    }

    /**
     * WGS-84 to the Gaode map's GCJ-02.
     */
    private LatLng toGaode(double lat, double lng) {
        // A new converter is built for each call and treats its input as GPS coordinates.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both views receive every lifecycle step, whichever one is visible.
        aMapView.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        aMapView.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapView.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        aMapView.onDestroy();
        mMapView.onDestroy();
    }
}
