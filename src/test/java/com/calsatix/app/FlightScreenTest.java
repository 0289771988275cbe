/*
 * Robolectric tests of the flight screen built on FlightTestSupport. openFlightScreen opens the
 * screen, telemetry feeds status and position frames, and controlFrames with bits reads back the
 * control frames sent through StandInDrone. The tests click buttons, touch sticks, drop the link
 * or run a lifecycle round trip, then check what is shown or sent. Control frames come from
 * background loops, so checks poll with waitFor, waitForText or waitForControl instead of
 * asserting at once.
 */
package com.calsatix.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatix.app.activity.MainActivity_Control_Map;
import com.calsatix.app.activity.MediaTypeSelectActivity;
import com.calsatix.app.view.JoystickControlView;
import com.rtspclient.StandInDrone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlightScreenTest extends FlightTestSupport {

    /**
     * Gets the resource id the ImageView's drawable was created from through its Robolectric
     * shadow, so icons can be compared with R.mipmap ids.
     */
    private int image(int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Polls until the TextView shows exactly this text, for fields that change only after
     * telemetry is handled off the test thread.
     */
    private void waitForText(final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void linkLoadsAndDrops() throws Exception {
        openFlightScreen();
        // With the link present on opening: the connected icon is shown, the background is hidden
        // and the small preview is visible.
        assertEquals(R.mipmap.aircraft_connected, image(R.id.tv_conn_status));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_bg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceView_small).getVisibility());
        // Centred sticks go out every 30 ms while the sticks are hidden.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controlFrames().size() >= 10;
            }
        });
        byte[] frame = controlFrames().get(0);
        // Offsets 24 and 40 hold stick channels. 128 is the centre:
        // JoystickControlView.getXValue(0, 255) at x = 0 gives round(127.5) = 128.
        assertEquals(128, bits(frame, 24, 8));
        assertEquals(128, bits(frame, 40, 8));
        // A reload that ends at once leaves one control loop.
        activity.callBack_loading();
        activity.callBack_loadEnd(true);
        Thread.sleep(200);
        // A loading callback followed at once by its end must still leave exactly one thread named
        // "FlyControl", counted 200 ms later.
        assertEquals(1, threads("FlyControl"));

        StandInDrone.setPresent(false);
        // Lets the main looper handle the link loss before the status icon is checked.
        idle();
        assertEquals(R.mipmap.aircraft_not_connected, image(R.id.tv_conn_status));
    }

    @Test
    public void telemetryFillsTheStatusBar() throws Exception {
        openFlightScreen();
        telemetry(statusFrame(60, 1, 1, 5, 9), positionFrame(22.5, 113.9, 25, 12.5));
        // Waits for the satellite count, 9, to appear first; the fields checked after it are
        // expected to be set from the same frames. The position frame's 25 and 12.5 show up as
        // "25.0m" height and "12.5m" distance.
        waitForText(R.id.tv_gps, "9");
        assertEquals("GPS", ((TextView) activity.findViewById(R.id.farui_tv_gps_status)).getText().toString());
        assertEquals("25.0m", ((TextView) activity.findViewById(R.id.tv_height)).getText().toString());
        assertEquals("12.5m", ((TextView) activity.findViewById(R.id.tv_distance)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_power)).getText().toString().contains("3"));
        assertEquals(R.mipmap.btn_fly_vol_3, image(R.id.btn_fly_vol));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_low_battery_reminder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_fly_back_reminder).getVisibility());
        assertEquals(R.mipmap.btn_flyback2, image(R.id.btn_flyBack));
        assertEquals(false, activity.findViewById(R.id.btn_unlock).getTag());

        // Mode 0 is indoor flight without GPS.
        telemetry(statusFrame(60, 0, 0, 0, 0));
        waitForText(R.id.farui_tv_gps_status, "NO GPS");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_indoor_mode_tips).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.line_low_battery_reminder).getVisibility());
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds a bare event at view coordinates with zero times and dispatches it straight to
        // the view, without going through the activity.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void sticksDriveTheControlFramesWhileShown() throws Exception {
        openFlightScreen();
        // btn_off shows the sticks. Offsets given to waitForControl match bits(frame, 24 + offset,
        // …) elsewhere in this class, so 64 here is frame bit 88.
        click(activity, R.id.btn_off);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_joystick_control).getVisibility());
        waitForControl(64, 1, 1);

        JoystickControlView right = (JoystickControlView) activity.findViewById(R.id.JoystickControlViewRight);
        // Touching the top middle gives dx 0 and dy +1, so the channel at offset 8 reaches
        // getYValue(0, 255) = 255. Lifting springs it back to 128.
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth() / 2f, 0);
        waitForControl(8, 8, 255);
        touch(right, MotionEvent.ACTION_UP, right.getWidth() / 2f, 0);
        waitForControl(8, 8, 128);

        // The throttle stick stays where it is left.
        JoystickControlView left = (JoystickControlView) activity.findViewById(R.id.JoystickControlViewLeft);
        touch(left, MotionEvent.ACTION_DOWN, left.getWidth() / 2f, 0);
        touch(left, MotionEvent.ACTION_UP, left.getWidth() / 2f, 0);
        // Clearing the sent frames first shows that the left stick's 255 is still being sent after
        // the finger lifts. Its other axis, at frame bit 48 (offset 24), returns to 128.
        StandInDrone.clearSentFrames();
        waitForControl(16, 8, 255);
        assertEquals(128, bits(controlFrames().get(controlFrames().size() - 1), 48, 8));

        // Hiding the sticks again sends 128 on offset 16, even though the left stick was left up.
        click(activity, R.id.btn_off);
        StandInDrone.clearSentFrames();
        waitForControl(16, 8, 128);
    }

    @Test
    public void commandButtonsPulseTheirBits() throws Exception {
        openFlightScreen();
        // 9 satellites let unlocking through. Each button then pulses its own bit (48, 49, 50, 51,
        // 54, 45), and speed writes 1 into the 6-bit field at 38.
        telemetry(statusFrame(60, 0, 0, 1, 9));
        click(activity, R.id.btn_fix);
        waitForControl(48, 1, 1);
        click(activity, R.id.btn_flip);
        waitForControl(49, 1, 1);
        click(activity, R.id.btn_unlock);
        waitForControl(50, 1, 1);
        assertEquals(false, activity.findViewById(R.id.btn_unlock).getTag());
        click(activity, R.id.btn_up);
        waitForControl(51, 1, 1);
        click(activity, R.id.btn_stop);
        waitForControl(54, 1, 1);
        click(activity, R.id.btn_head);
        waitForControl(45, 1, 1);
        click(activity, R.id.btn_speed);
        waitForControl(38, 6, 1);
        assertEquals(R.mipmap.btn_speed_high, image(R.id.btn_speed));

        // Gimbal up and down share the 2-bit field at 62, with 1 for up and 2 for down, and a
        // press plays the gimbal sound.
        click(activity, R.id.yuntai_up);
        waitForControl(62, 2, 1);
        click(activity, R.id.yuntai_down);
        waitForControl(62, 2, 2);
        assertTrue(SoundTest.played(R.raw.gimbal));

        // Flying: the up button turns to landing.
        telemetry(statusFrame(60, 0, 2, 1, 9));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image(R.id.btn_up) == R.mipmap.btn_down;
            }
        });
        click(activity, R.id.btn_up);
        // In the flying state the same button sends bit 52 instead of 51.
        waitForControl(52, 1, 1);
    }

    @Test
    public void guardsHoldCommandsBack() throws Exception {
        openFlightScreen();
        // No satellites: unlocking is refused; armed: calibration is refused.
        telemetry(statusFrame(60, 0, 1, 1, 0));
        click(activity, R.id.btn_unlock);
        click(activity, R.id.btn_fix);
        Thread.sleep(300);
        // Every frame sent during the 300 ms is checked, not just the last one, so even a single
        // pulse of either bit fails the test.
        for (byte[] frame : controlFrames()) {
            assertEquals(0, bits(frame, 24 + 48, 1));
            assertEquals(0, bits(frame, 24 + 50, 1));
        }

        // With the link down only media, exit and settings work.
        StandInDrone.setPresent(false);
        idle();
        click(activity, R.id.btn_3d);
        // Without the link, the 3D button only shows the no-connection toast, and its tag stays
        // false.
        assertEquals(activity.getString(R.string.no_connect_device), ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.findViewById(R.id.btn_3d).getTag());
    }

    @Test
    public void viewControlsSplitRotateHideAndLeave() throws Exception {
        openFlightScreen();
        click(activity, R.id.btn_3d);
        assertEquals(true, activity.findViewById(R.id.btn_3d).getTag());
        // Split view halves the preview's width to half the screen width reported by the
        // presenter.
        assertEquals(activity.rtPresenter.getScreenWidth() / 2,
                activity.findViewById(R.id.layout_content_surfaceView).getLayoutParams().width);
        click(activity, R.id.btn_3d);
        assertEquals(false, activity.findViewById(R.id.btn_3d).getTag());

        click(activity, R.id.farui_btn_rotate);
        assertEquals(R.mipmap.btn_rotate2, image(R.id.farui_btn_rotate));

        click(activity, R.id.btn_hide);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_top).getVisibility());
        assertFalse(activity.findViewById(R.id.lv_fly_record).isShown());
        // While hidden, a tap on the right texture view brings the top bar back.
        activity.getTextTureViewRight().performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_top).getVisibility());

        click(activity, R.id.btn_floder);
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaTypeSelectActivity.class.getName(), media.getComponent().getClassName());
        // The media chooser is opened with "gaodemap" as its "activity" extra, where HomeActivity
        // sends "home".
        assertEquals("gaodemap", media.getStringExtra("activity"));

        click(activity, R.id.btn_exit);
        assertTrue(activity.isFinishing());
    }

    private static int threads(String name) {
        int count = 0;
        // Counts live threads by exact name across the whole JVM, so a duplicated loop shows up as
        // 2.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void returnFromTheMediaChooserRunsOneControlLoopSendingWhatItShows() throws Exception {
        openFlightScreen();
        click(activity, R.id.btn_off);
        click(activity, R.id.btn_speed);
        click(activity, R.id.btn_head);
        JoystickControlView left = (JoystickControlView) activity.findViewById(R.id.JoystickControlViewLeft);
        touch(left, MotionEvent.ACTION_DOWN, left.getWidth() / 2f, 0);
        touch(left, MotionEvent.ACTION_UP, left.getWidth() / 2f, 0);
        waitForControl(16, 8, 255);

        click(activity, R.id.btn_floder);
        // Leaving for the chooser and coming back runs pause, stop, restart and resume. Sticks
        // shown, high speed, head mode and a raised throttle were set before leaving.
        controller.pause().stop().restart().resume();
        // The wait is for ten frames sent after the clear, so the frame checked below comes from
        // after the return.
        StandInDrone.clearSentFrames();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controlFrames().size() >= 10;
            }
        });
        assertEquals(1, threads("FlyControl"));
        assertEquals(1, threads("JoystickControlRunnable"));
        // Sticks hidden and centred, low speed, normal mode, as the screen shows.
        byte[] frame = controlFrames().get(controlFrames().size() - 1);
        // 0x80808080 is four channel bytes of 128 each, from bit 24 to 55. With bit 64 (sticks
        // shown), the speed field and the head bit all at 0, everything set before leaving has
        // been reset along with the btn_off icon.
        assertEquals(0x80808080, bits(frame, 24, 32));
        assertEquals(0, bits(frame, 24 + 64, 1));
        assertEquals(0, bits(frame, 24 + 38, 6));
        assertEquals(0, bits(frame, 24 + 45, 1));
        assertEquals(R.mipmap.btn_off, image(R.id.btn_off));
    }

    @Test
    public void linkReloadSavesAFlightRecordListedOnTheNextStart() throws Exception {
        openFlightScreen();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the rt_nodata toast is the latest one before any position is fed.
                return activity.getString(R.string.rt_nodata).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        telemetry(positionFrame(22.5, 113.9, 25, 12.5));
        StandInDrone.setPresent(false);
        idle();
        File[] records = activity.getFilesDir().listFiles();
        // Dropping the link after one position frame writes exactly one .json file into the app's
        // files directory.
        assertEquals(1, records.length);
        assertTrue(records[0].getName().endsWith(".json"));
        controller.pause().stop().destroy();

        // A fresh open lists that file. The row shows the position frame's 25 as altitude "25.0"
        // and 22.5 as latitude "22.5", through the static MainActivity_Control_Map.adapter.
        openFlightScreen();
        final ListView list = (ListView) activity.findViewById(R.id.lv_fly_record);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(MainActivity_Control_Map.adapter, list.getAdapter());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("25.0", ((TextView) row.findViewById(R.id.fly_record_adapter_altitude)).getText().toString());
        assertEquals("22.5", ((TextView) row.findViewById(R.id.fly_record_adapter_latitude)).getText().toString());
    }
}
