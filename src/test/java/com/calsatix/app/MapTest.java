package com.calsatix.app;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.calsatix.app.bean.GuidedModeBean;
import com.rtspclient.StandInDrone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends FlightTestSupport {

    /**
     * Gives the coordinates the Gaode map draws a GPS point at, so expected marker positions match
     * what the map shows rather than the raw degrees.
     */
    private static LatLng gaode(double lat, double lng) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
    }

    /** The flight screen, the phone's fix here coming late, once the map has centred on it. */
    private void openAt(double lat, double lng, final boolean google) throws Exception {
        // The screen opens with no phone fix; the real two-second sleep puts the fix well after
        // start, so the map must centre on a fix that comes in late.
        openFlightScreen();
        Thread.sleep(2000);
        phoneAt(lat, lng);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marker(google, "phone") != null;
            }
        });
        // Once the phone marker exists, a further 100 ms of looper time lets work the map posted
        // on that fix run before the test reads positions or taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A tap at the middle of this view, taken by whatever shows on top there. */
    private void tapWhereShown(int id) {
        View view = activity.findViewById(id);
        // The tap goes to the parent at this view's centre in parent coordinates, so whichever
        // child is drawn on top there gets it; that is how the swap between small map and small
        // video is reached.
        tap((View) view.getParent(), view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f);
    }

    private int mapWidth() {
        // Reads the width set in the map container's layout params, which the tests compare with
        // the screen width when full and with switch_button_width when small.
        return activity.findViewById(R.id.layout_mapview).getLayoutParams().width;
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The waypoints uploaded so far, as GPS degrees. */
    private static List<LatLng> uploadedPoints() {
        List<LatLng> points = new ArrayList<>();
        for (byte[] frame : StandInDrone.getSentFrames()) {
            if (frame[0] == 'h' && frame[1] == 4) {
                points.add(new LatLng(bits(frame, 56, 32) / 1e7, bits(frame, 24, 32) / 1e7));
            }
        }
        return points;
    }

    /** The drone answers each uploaded point with this code until the dialog opens. */
    private void ackUploadUntil(final int dialogLayout, final int code) throws Exception {
        // A one-element array lets the anonymous Callable keep a count across polls of how many
        // points were already answered, so each uploaded point gets one ack even when points keep
        // arriving while waiting.
        final int[] acked = {0};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (; acked[0] < uploadedPoints().size(); acked[0]++) {
                    // A 4-byte 0x84 frame with the code in the 8 bits at bit 24; these tests use 0
                    // to reach guided_set_err and 1 to reach guided_set.
                    StandInDrone.receive(droneFrame(0x84, 4, 24, 8, code));
                }
                return hasDialog(dialogLayout);
            }
        });
    }

    @Test
    public void gaodeMapInChinaCentresOnThePhoneAndShowsTheDrone() throws Exception {
        // A fix inside China must select the Gaode map: its type buttons show and the second map
        // view is gone.
        openAt(22.54, 113.95, false);
        assertEquals(View.VISIBLE, visibility(R.id.layout_map_type_gaode));
        assertEquals(View.GONE, visibility(R.id.layout_map_type_google));
        assertEquals(View.GONE, mapView(true).getVisibility());
        LatLng phone = gaode(22.54, 113.95);
        assertEquals(phone.latitude, marker(false, "phone").getPosition().latitude, 1e-6);
        assertEquals(phone.longitude, marker(false, "phone").getPosition().longitude, 1e-6);
        // A tap there converts back to the phone's GPS position.
        assertEquals(22.54, activity.GPSConverterFromMapLatLng(phone.latitude, phone.longitude).get("gps_lat"), 1e-7);
        assertEquals(113.95, activity.GPSConverterFromMapLatLng(phone.latitude, phone.longitude).get("gps_lng"), 1e-7);

        // Battery 60, fly mode 1 and 9 satellites, then the drone placed just north-east of the
        // phone at 20 m altitude and 10 m distance; its marker appears only after the screen's
        // next status tick, hence the wait.
        telemetry(statusFrame(60, 0, 0, 1, 9), positionFrame(22.5402, 113.9503, 20, 10));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marker(false, "drone") != null;
            }
        });
        assertEquals(gaode(22.5402, 113.9503).latitude, marker(false, "drone").getPosition().latitude, 1e-6);

        // Satellite type also shows btn_map_show_gaode; the default button brings the normal map
        // type back.
        click(activity, R.id.btn_map_sate_gaode);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map(false).getMapType());
        assertEquals(View.VISIBLE, visibility(R.id.btn_map_show_gaode));
        click(activity, R.id.btn_map_default_gaode);
        assertEquals(AMap.MAP_TYPE_NORMAL, map(false).getMapType());

        // A tap on the small map makes it the full screen; one on the small video swaps back, and
        // the small map shows above the video again.
        int full = activity.rtPresenter.getScreenWidth();
        tapWhereShown(R.id.layout_mapview);
        assertEquals(full, mapWidth());
        tapWhereShown(R.id.layout_content_surfaceView);
        assertEquals((int) activity.getResources().getDimension(R.dimen.switch_button_width), mapWidth());
        tapWhereShown(R.id.layout_mapview);
        assertEquals(full, mapWidth());
    }

    @Test
    public void waypointsTappedDrawnClearedAndUploaded() throws Exception {
        openAt(22.54, 113.95, false);
        telemetry(statusFrame(60, 0, 0, 1, 9));
        click(activity, R.id.btn_point);
        assertEquals(View.VISIBLE, visibility(R.id.layout_gps_track1));
        click(activity, R.id.btn_drawpoint);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View map = mapView(false);
        // The two taps land at one third and two thirds of the map width, giving points 1 and 2 in
        // tap order.
        tap(map, map.getWidth() / 3f, map.getHeight() / 2f);
        tap(map, map.getWidth() * 2 / 3f, map.getHeight() / 2f);
        assertTrue(markers(false).contains("1"));
        assertTrue(markers(false).contains("2"));
        // Out of point mode a tap adds no point.
        click(activity, R.id.btn_drawpoint);
        tap(map, map.getWidth() / 2f, map.getHeight() / 3f);
        assertFalse(markers(false).contains("3"));

        // Error replies leave the points unsent, and the upload ends in the error dialog.
        click(activity, R.id.btn_submit_point);
        // Code 0 answers every point as an error and ends in guided_set_err; after cancel the sent
        // frames are cleared so uploadedPoints sees only the second upload.
        ackUploadUntil(R.layout.guided_set_err, 0);
        dialogButton(R.layout.guided_set_err, R.id.dialog_cancel);
        StandInDrone.clearSentFrames();
        click(activity, R.id.btn_submit_point);
        // With code 1 exactly the two tapped points go out; converting the first back to Gaode
        // coordinates lands on marker 1 within 1e-5 degrees, so the upload carries GPS degrees,
        // not map coordinates.
        ackUploadUntil(R.layout.guided_set, 1);
        List<LatLng> points = uploadedPoints();
        assertEquals(2, points.size());
        LatLng shown = gaode(points.get(0).latitude, points.get(0).longitude);
        assertEquals(marker(false, "1").getPosition().latitude, shown.latitude, 1e-5);
        assertEquals(marker(false, "1").getPosition().longitude, shown.longitude, 1e-5);
        dialogButton(R.layout.guided_set, R.id.dialog_sure);
        // Confirming sends a control frame with bit 57 of its payload set; waitForControl adds the
        // 24-bit header offset itself.
        waitForControl(57, 1, 1);

        // With no acks the upload times out and the error dialog sends again.
        StandInDrone.clearSentFrames();
        // No acks are sent this time, so the upload runs out of time and guided_set_err opens; its
        // sure button must send waypoint frames again, and the wait also needs
        // GuidedModeBean.checkSendGPSData() to return false.
        click(activity, R.id.btn_submit_point);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hasDialog(R.layout.guided_set_err);
            }
        });
        StandInDrone.clearSentFrames();
        dialogButton(R.layout.guided_set_err, R.id.dialog_sure);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !uploadedPoints().isEmpty() && !GuidedModeBean.checkSendGPSData();
            }
        });

        // A drawn line replaces the points with points spaced along it; clear removes them.
        click(activity, R.id.btn_point);
        // Switching to line mode removes the tapped points and shows the drawing overlay.
        click(activity, R.id.btn_drawline);
        assertFalse(markers(false).contains("1"));
        assertEquals(View.VISIBLE, visibility(R.id.drawLineView_layout));
        View line = activity.findViewById(R.id.drawLineView);
        long now = SystemClock.uptimeMillis();
        // A stroke across the overlay from x 20 to 300, all events at one timestamp; it must yield
        // points numbered up to exactly 5, and the overlay turns INVISIBLE once the stroke ends.
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int x = 60; x <= 300; x += 40) {
            line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 110, 0));
        assertTrue(markers(false).contains("5"));
        assertFalse(markers(false).contains("6"));
        assertEquals(View.INVISIBLE, visibility(R.id.drawLineView_layout));

        // Clear removes the line's point markers, so marker 1 is gone.
        click(activity, R.id.btn_clear_point);
        assertFalse(markers(false).contains("1"));
    }

    @Test
    public void googleMapOutsideChinaGivesGpsPointsAsTapped() throws Exception {
        // A fix outside China shows the second map view and its type buttons; the phone marker
        // sits at the raw latitude to 1e-9, so no conversion lies between fix and marker on this
        // map.
        openAt(48.85, 2.35, true);
        assertEquals(View.VISIBLE, mapView(true).getVisibility());
        assertEquals(View.GONE, mapView(false).getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.layout_map_type_google));
        assertEquals(48.85, marker(true, "phone").getPosition().latitude, 1e-9);

        click(activity, R.id.btn_map_sate_google);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map(true).getMapType());

        telemetry(statusFrame(60, 0, 0, 1, 9));
        click(activity, R.id.btn_point);
        click(activity, R.id.btn_drawpoint);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View map = mapView(true);
        tap(map, map.getWidth() / 3f, map.getHeight() / 2f);
        Marker point = marker(true, "1");
        assertNotNull(point);
        click(activity, R.id.btn_submit_point);
        ackUploadUntil(R.layout.guided_set, 1);
        // Unlike the Gaode case, the tapped marker's position and the uploaded GPS degrees agree
        // directly within 1e-6.
        assertEquals(point.getPosition().latitude, uploadedPoints().get(0).latitude, 1e-6);
        assertEquals(point.getPosition().longitude, uploadedPoints().get(0).longitude, 1e-6);
    }
}
