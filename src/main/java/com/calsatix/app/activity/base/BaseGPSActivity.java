/*
 * Follows the phone's GPS for the activities built on it. A LocationListener keeps the latest fix,
 * and an NMEA listener parses GGA and GSA sentences into the satellite count, fix mode and PDOP.
 * All of these sit in volatile fields that the getters read back. setEnableGPS adds or removes
 * both listeners together: it is called with true when the request with code 12 is granted and
 * with false in onDestroy. Until a fix or sentence arrives, the getters return null or zero.
 */
package com.calsatix.app.activity.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.runtop.ui.RtPreviewActivity;

/**
 * The phone's own GPS: its location, and from its NMEA sentences the satellites in use (GGA), the
 * fix mode and the PDOP (GSA).
 */
public class BaseGPSActivity extends RtPreviewActivity {

    private static final String TAG = "BaseGPSActivity";
    /**
     * The request code the location permission is asked for with; its grant starts GPS.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 12;
    /**
     * Volatile so that a value written by a listener callback is seen by a getter called on any
     * thread.
     */
    private volatile Location currentLocation;
    private volatile int satelliteNum = 0;
    private volatile int fixMode = 0;
    private volatile double pdop = 0;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Fields are counted from the sentence's name, the checksum cut off; an empty field keeps the
     * last value.
     */
    private OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            // Example: "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47" loses
            // "*47", and fields[7] is "08", so satelliteNum becomes 8. The limit -1 keeps trailing
            // empty fields, so indexes such as 15 stay in place.
            String[] fields = message.trim().split("\\*")[0].split(",", -1);
            // A name such as "$GPGGA" has six characters ('$', two talker letters, three type
            // letters); anything shorter has no type and is ignored. substring(3) then yields the
            // type, e.g. "GSA" from "$GNGSA".
            if (fields[0].length() < 6) {
                return;
            }
            try {
                String type = fields[0].substring(3);
                if (type.equals("GGA") && fields.length > 7 && !fields[7].isEmpty()) {
                    satelliteNum = Integer.parseInt(fields[7]);
                } else if (type.equals("GSA") && fields.length > 15) {
                    if (!fields[2].isEmpty()) {
                        fixMode = Integer.parseInt(fields[2]);
                    }
                    if (!fields[15].isEmpty()) {
                        pdop = Double.parseDouble(fields[15]);
                    }
                }
            } catch (NumberFormatException e) {
                Log.d(TAG, "bad NMEA: " + message);
            }
        }
    };

    /**
     * Starts or stops the GPS location updates and the NMEA listener. Without the location
     * permission nothing starts.
     */
    public void setEnableGPS(boolean enable) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            if (enable) {
                // Only the GPS provider is used, at most one update per 1000 ms, with no minimum
                // distance. NMEA callbacks are delivered on the main thread through the handler.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                locationManager.addNmeaListener(nmeaListener, new Handler(Looper.getMainLooper()));
            } else {
                locationManager.removeUpdates(locationListener);
                locationManager.removeNmeaListener(nmeaListener);
            }
        } catch (SecurityException e) {
            Log.d(TAG, "setEnableGPS: " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, so the location permission must be the first one asked
        // for under this request code.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setEnableGPS(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether or not GPS was ever started.
        setEnableGPS(false);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public int getSatelliteNum() {
        return satelliteNum;
    }

    public double getPdop() {
        return pdop;
    }

    public int getFixMode() {
        return fixMode;
    }
}
