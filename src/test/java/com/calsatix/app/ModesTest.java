/*
 * Robolectric tests of the flight screen's circle, follow and return-home modes and of the phone's
 * own GPS, run through FlightTestSupport helpers. Telemetry frames are handed in as the drone's
 * replies, buttons and dialog confirmations are pressed, and the frames the app sent are read back
 * from StandInDrone. Each mode test checks the guard toasts first, then the control frame that
 * starts the mode, then how the mode ends. The GPS tests feed NMEA sentences through Robolectric's
 * LocationManager shadow and check the satellite, fix and PDOP values and the phone's map marker.
 */
package com.calsatix.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.calsatix.app.bean.FollowBean;
import com.rtspclient.StandInDrone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModesTest extends FlightTestSupport {

    /**
     * True when any sent frame is a packet with message id 2; packetMsg puts 'h' in byte 0 and the
     * id in byte 1, and this test reads id-2 packets as follow frames.
     */
    private boolean followFramesSent() {
        for (byte[] frame : StandInDrone.getSentFrames()) {
            if (frame[0] == 'h' && frame[1] == 2) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void circleStartsAfterItsGuardsAndReportsTheDronesReply() throws Exception {
        openFlightScreen();
        // This frame and the second one differ from the accepted frame further down in only one
        // argument each, the second and then the fourth. Each one therefore trips a single guard:
        // low battery first, then the entry-position check.
        telemetry(statusFrame(60, 1, 0, 1, 9));
        click(activity, R.id.btn_surround);
        assertToast(R.string.drone_lowbat);
        telemetry(statusFrame(60, 0, 0, 0, 9));
        click(activity, R.id.btn_surround);
        assertToast(R.string.flow_entry_position_err);

        telemetry(statusFrame(60, 0, 0, 1, 9));
        click(activity, R.id.btn_surround);
        dialogButton(R.layout.surround_set, R.id.dialog_sure);
        waitForControl(56, 1, 1);
        // A reply frame whose last argument is 1 switches the circle button to its active icon.
        // The same frame with 0 brings the entry_mode_err toast instead.
        telemetry(droneFrame(0x83, 4, 24, 8, 1));
        Drawable icon = ((ImageView) activity.findViewById(R.id.btn_surround)).getDrawable();
        assertEquals(R.mipmap.btn_surrond2, shadowOf(icon).getCreatedFromResId());
        telemetry(droneFrame(0x83, 4, 24, 8, 0));
        assertToast(R.string.entry_mode_err);

        // Circling: the button stops it, back to GPS hold.
        telemetry(statusFrame(60, 0, 0, 3, 9));
        // The list is cleared first so the wait below can only be met by frames sent after the
        // stop press, not by the start request sent earlier in the test.
        StandInDrone.clearSentFrames();
        click(activity, R.id.btn_surround);
        waitForControl(47, 1, 1);
    }

    @Test
    public void followSendsThePhonesPositionAndStopsWhenTheScreenIsLeft() throws Exception {
        openFlightScreen(22.54, 113.95);
        // The drone's position frame here matches the phone's location, and the first press only
        // brings follow_prompt. After the drone's position frame changes, the same press opens the
        // follow dialog.
        telemetry(statusFrame(60, 0, 0, 1, 9), positionFrame(22.54, 113.95, 1, 0));
        click(activity, R.id.btn_follow);
        assertToast(R.string.follow_prompt);

        telemetry(positionFrame(22.5401, 113.95, 20, 10));
        click(activity, R.id.btn_follow);
        dialogButton(R.layout.follow_set, R.id.dialog_sure);
        waitForControl(55, 1, 1);
        // The test polls because follow frames may arrive after the confirm has returned.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return followFramesSent();
            }
        });
        // Every id-2 frame must carry the phone's position in 1e-7 degree units, 32 bits each,
        // after the 24 header bits. Longitude 113.95 becomes 1139500000 at bit 24, and latitude
        // 22.54 becomes 225400000 at bit 56.
        for (byte[] frame : StandInDrone.getSentFrames()) {
            if (frame[1] == 2) {
                assertEquals(1139500000, bits(frame, 24, 32));
                assertEquals(225400000, bits(frame, 56, 32));
            }
        }

        telemetry(statusFrame(60, 0, 0, 2, 9));
        // Stopping the activity must end follow sends. The list is cleared after the stop, and
        // after half a second no id-2 frame may have appeared.
        controller.pause().stop();
        StandInDrone.clearSentFrames();
        Thread.sleep(500);
        assertTrue(!followFramesSent());
        // The activity is restarted and the static latitude in FollowBean is reset, so tests run
        // later in the same process do not inherit this test's state.
        controller.start().resume();
        FollowBean.setLatitude(0);
    }

    @Test
    public void returnHomeStartsFromItsDialogAndStops() throws Exception {
        openFlightScreen();
        // Return home needs no telemetry first; confirming its dialog is enough to send the start
        // request.
        click(activity, R.id.btn_flyBack);
        dialogButton(R.layout.flyback_set, R.id.dialog_sure);
        waitForControl(53, 1, 1);

        // Returning: the reminder shows, and again after the screen is left and shown again.
        telemetry(statusFrame(60, 0, 2, 5, 9));
        Callable<Boolean> reminderShown = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.tv_fly_back_reminder).getVisibility() == View.VISIBLE;
            }
        };
        waitFor(reminderShown);
        controller.pause().stop().restart().resume();
        waitFor(reminderShown);
        // The button stops it, back to GPS hold.
        click(activity, R.id.btn_flyBack);
        StandInDrone.clearSentFrames();
        waitForControl(47, 1, 1);
        // The offset 24 skips the three header bytes that packetMsg writes, so this reads bit 53
        // of the last control frame's payload, which must be 0 after the stop.
        assertEquals(0, bits(controlFrames().get(controlFrames().size() - 1), 24 + 53, 1));
    }

    @Test
    public void phoneGpsStartsOnceTheRequestedPermissionIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openFlightScreen();
        // The same request code 12 is handed back with the grant below, so the activity can match
        // the result to its request.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric's location service takes the request a phone refuses without the permission.
        activity.setEnableGPS(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The fix reported after the grant must reach getCurrentLocation, which shows that GPS
        // started on the permission result.
        phoneAt(22.54, 113.95);
        assertEquals(22.54, activity.getCurrentLocation().getLatitude(), 0);
    }

    @Test
    public void phoneGpsGivesSatellitesFixAndPdopAndMovesItsMarkerOnlyWhenPrecise() throws Exception {
        // Opening with a phone position gives the starting values checked next: 8 satellites, fix
        // 3 and PDOP 2.5.
        openFlightScreen(22.54, 113.95);
        assertEquals(8, activity.getSatelliteNum());
        assertEquals(3, activity.getFixMode());
        assertEquals(2.5, activity.getPdop(), 0);
        // Empty fields keep the last values.
        shadowOf(activity.getSystemService(android.location.LocationManager.class))
                .simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,,,1.3,2.1*00", 0);
        shadowOf(activity.getSystemService(android.location.LocationManager.class))
                .simulateNmeaMessage("$GPGGA,123519,4807.038,N,01131.000,E,1,,0.9,545.4,M,46.9,M,,*47", 0);
        // In the GSA sentence the PDOP field, which follows the twelve satellite fields, is empty.
        // In the GGA sentence the satellite-count field is empty. idle runs the handling of both,
        // and PDOP stays 2.5 while the count stays 8.
        idle();
        assertEquals(2.5, activity.getPdop(), 0);
        assertEquals(8, activity.getSatelliteNum());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marker(false, "phone") != null;
            }
        });
        // This latitude is kept for comparison, because the coarse fix must leave it unchanged.
        final double shown = marker(false, "phone").getPosition().latitude;

        // A PDOP of 12 is too coarse: the phone's marker stays.
        phoneAt(22.56, 113.95);
        // In this GSA sentence the PDOP field holds 12.0 and the fix mode is 2.
        shadowOf(activity.getSystemService(android.location.LocationManager.class))
                .simulateNmeaMessage("$GPGSA,A,2,04,05,,,,,,,,,,,12.0,1.3,2.1*00", 0);
        idle();
        assertEquals(12.0, activity.getPdop(), 0);
        // Sleeping 2.5 seconds and idling again gives any delayed marker update time to run before
        // the unchanged latitude is checked.
        Thread.sleep(2500);
        idle();
        assertEquals(shown, marker(false, "phone").getPosition().latitude, 0);
        // A further phone fix then moves the marker, which the test detects by its latitude
        // differing from the recorded one.
        phoneAt(22.56, 113.95);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marker(false, "phone").getPosition().latitude != shown;
            }
        });
    }
}
