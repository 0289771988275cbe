package com.calsatix.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import com.amap.api.maps2d.MapsInitializer;
import com.calsatix.app.activity.MainActivity_Control_Map;
import com.calsatix.app.bean.DroneStatusBean;
import com.calsatix.app.view.Dialog_Confirm;
import com.rtspclient.StandInDrone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the flight screen opened from HomeActivity, the stand-in drone
 * played, frames built and read bit by bit as the drone's protocol lays them out.
 */
public abstract class FlightTestSupport {
    protected ActivityController<MainActivity_Control_Map> controller;
    protected MainActivity_Control_Map activity;

    @Before
    public void setUpDrone() {
        MapsInitializer.setNetworkEnable(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandInDrone.setPresent(false);
        StandInDrone.clearSentFrames();
        new DroneStatusBean().getResult(statusFrame(0, 0, 0, 0, 0), 0);
        new DroneStatusBean().getResult(positionFrame(0, 0, 0, 0), 0);
    }

    @After
    public void tearDownScreen() {
        StandInDrone.setPresent(false);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** HomeActivity's entry with this id, and the intent it starts. */
    protected static Intent startFromHome(int buttonId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The flight screen opened from home, with the drone there and its link loaded. */
    protected void openFlightScreen() throws Exception {
        openFlightScreen(Double.NaN, 0);
    }

    /** The same, with the phone's GPS fixing lat, lng from the start, unless lat is NaN. */
    protected void openFlightScreen(double lat, double lng) throws Exception {
        StandInDrone.setPresent(true);
        controller = Robolectric.buildActivity(MainActivity_Control_Map.class, startFromHome(R.id.btn_home_fly)).create();
        activity = controller.get();
        if (!Double.isNaN(lat)) {
            phoneAt(lat, lng);
        }
        controller.start().postCreate(null).resume().visible();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !controlFrames().isEmpty();
            }
        });
        StandInDrone.clearSentFrames();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock kept with real time, until the condition holds, failing after a few seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.setEnabled(true);
        view.performClick();
        idle();
    }

    /** The control frames (message 1) sent since the last clear. */
    protected static List<byte[]> controlFrames() {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : StandInDrone.getSentFrames()) {
            if (frame[0] == 'h' && frame[1] == 1) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** Waits for a control frame whose payload field (offset, length) has the value. */
    protected static void waitForControl(final int offset, final int length, final int value) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (byte[] frame : controlFrames()) {
                    if (bits(frame, 24 + offset, length) == value) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Bits counted from the low bit of byte 0 upward, as the drone's frames lay them out. */
    protected static int bits(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value |= ((data[(offset + i) / 8] >> ((offset + i) % 8)) & 1) << i;
        }
        return value;
    }

    /** A frame from the drone: id, length, then (bit offset, bit length, value) triples. */
    protected static byte[] droneFrame(int msgId, int length, long... fields) {
        byte[] data = new byte[length];
        data[1] = (byte) msgId;
        data[2] = (byte) length;
        for (int f = 0; f < fields.length; f += 3) {
            for (int i = 0; i < fields[f + 1]; i++) {
                int bit = (int) fields[f] + i;
                if (((fields[f + 2] >> i) & 1) != 0) {
                    data[bit / 8] |= 1 << (bit % 8);
                }
            }
        }
        return data;
    }

    /** A 0x8B status frame: battery, low-battery, armed, fly mode and satellites. */
    protected static byte[] statusFrame(int battery, int lowBat, int armed, int flyMode, int satellites) {
        return droneFrame(0x8B, 14, 66, 7, battery, 73, 2, lowBat, 78, 2, armed, 80, 4, flyMode, 93, 5, satellites);
    }

    /** A 0x8C position frame: degrees, metres. */
    protected static byte[] positionFrame(double lat, double lng, double altitude, double distance) {
        return droneFrame(0x8C, 16, 24, 32, Math.round(lng * 1e7), 56, 32, Math.round(lat * 1e7),
                88, 12, Math.round(altitude * 10) + 1000, 100, 13, Math.round(distance * 10));
    }

    /** The drone sends frames and the screen shows them on its next status tick. */
    protected void telemetry(byte[]... frames) {
        for (byte[] frame : frames) {
            StandInDrone.receive(frame);
        }
        idle();
    }

    /** A tap on a map, held back until the map knows it is no double tap. */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The phone's GPS fixes this place, with 8 satellites, a 3D fix and a PDOP of 2.5. */
    protected void phoneAt(double lat, double lng) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Updates come at most once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(locationManager).simulateNmeaMessage("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47", 0);
        shadowOf(locationManager).simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39", 0);
        idle();
    }

    /** The Gaode map view, or with google the AMap view inside the Google map stand-in. */
    protected AMap map(boolean google) {
        ViewGroup maps = (ViewGroup) activity.findViewById(R.id.layout_mapview);
        View view = maps.getChildAt(google ? 1 : 0);
        return ((MapView) (google ? ((ViewGroup) view).getChildAt(0) : view)).getMap();
    }

    protected View mapView(boolean google) {
        return ((ViewGroup) activity.findViewById(R.id.layout_mapview)).getChildAt(google ? 1 : 0);
    }

    /** Titles of the markers on a map. */
    protected List<String> markers(boolean google) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map(google).getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    protected Marker marker(boolean google, String title) {
        for (Marker marker : map(google).getMapScreenMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** The open confirm dialog showing this layout, or null. */
    protected Fragment dialog(int layoutId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Dialog_Confirm && fragment.getArguments().getInt("layout_id") == layoutId) {
                return fragment;
            }
        }
        return null;
    }

    protected boolean hasDialog(int layoutId) {
        return dialog(layoutId) != null;
    }

    /** Presses a button of the open confirm dialog showing this layout. */
    protected void dialogButton(int layoutId, int buttonId) {
        idle();
        dialog(layoutId).getView().findViewById(buttonId).performClick();
        idle();
    }
}
