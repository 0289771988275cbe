package com.calsatix.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.MapsInitializer;
import com.calsatix.app.activity.MainActivity_Control_Map;
import com.rtspclient.StandInDrone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
        shadowOf(RuntimeEnvironment_application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandInDrone.setPresent(false);
        StandInDrone.clearSentFrames();
    }

    @After
    public void tearDownScreen() {
        StandInDrone.setPresent(false);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static android.app.Application RuntimeEnvironment_application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** HomeActivity's entry with this id, and the intent it starts. */
    protected static Intent startFromHome(int buttonId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The flight screen opened from home, with the drone there and its link loaded. */
    protected void openFlightScreen() {
        StandInDrone.setPresent(true);
        controller = Robolectric.buildActivity(MainActivity_Control_Map.class, startFromHome(R.id.btn_home_fly)).setup();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after a few seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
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

    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
