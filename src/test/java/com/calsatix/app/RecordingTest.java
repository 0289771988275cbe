/*
 * Robolectric tests of photo taking and recording on the flight screen, started both from the
 * on-screen button and from the drone's remote, whose presses arrive as SNAP_OK and REC_OK frames
 * through StandInDrone.receive. Results are checked in the toasts, the shutter sound, the record
 * timer's visibility, the mode switch's tag and the files saved under Const's folders. The
 * phone-side image and video list screens must then show those files. The card callbacks are
 * called on the activity directly.
 */
package com.calsatix.app;

import android.view.View;

import com.dash.Const;
import com.rtspclient.StandInDrone;
import com.runtop.ui.fileui.RtFilePhoneImageActivity;
import com.runtop.ui.fileui.RtFilePhoneVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends FlightTestSupport {

    /**
     * Gives the visibility of the record timer. As the asserts show, phone recording hides it as
     * INVISIBLE, while the card callbacks hide it as GONE.
     */
    private int recTimeVisibility() {
        return activity.findViewById(R.id.farui_tv_recTime).getVisibility();
    }

    @Test
    public void photosFromTheButtonAndTheRemoteAreSavedAndListed() throws Exception {
        openFlightScreen();
        click(activity, R.id.btn_picOrRec);
        assertToast(R.string.photo_success);
        assertTrue(SoundTest.played(R.raw.shutter));
        // The remote's snap is posted to the UI thread by receive, so idle runs it before the
        // folder is listed.
        StandInDrone.receive("SNAP_OK".getBytes());
        idle();
        File[] photos = Const.getImageFolder().listFiles();
        // One photo comes from the button and one from the remote. listFiles gives no fixed order,
        // so only one file's size is checked.
        assertEquals(2, photos.length);
        assertTrue(photos[0].length() > 0);

        RtFilePhoneImageActivity list = Robolectric.buildActivity(RtFilePhoneImageActivity.class).setup().get();
        assertEquals(2, list.getListAdapter().getCount());
    }

    @Test
    public void recordingStartsStopsAndLocksTheModeSwitch() throws Exception {
        openFlightScreen();
        // The remote's record button starts it in photo mode too, and the button stops it.
        StandInDrone.receive("REC_OK".getBytes());
        idle();
        assertToast(R.string.record_start);
        assertEquals(View.VISIBLE, recTimeVisibility());

        // Pressing the switch during recording only shows switch_record_msg, and the tag stays 1.
        click(activity, R.id.btn_switch);
        assertToast(R.string.switch_record_msg);
        assertEquals(1, activity.findViewById(R.id.btn_switch).getTag());

        // The stop press waits until the recording's file has data, so the saved video is not
        // empty.
        final File video = Const.getVideoFolder().listFiles()[0];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.length() > 0;
            }
        });
        click(activity, R.id.btn_picOrRec);
        assertToast(R.string.record_success);
        assertEquals(View.INVISIBLE, recTimeVisibility());

        // In video mode the button starts it, and the remote stops it.
        click(activity, R.id.btn_picOrRec);
        assertToast(R.string.record_start);
        assertEquals(View.VISIBLE, recTimeVisibility());
        StandInDrone.receive("REC_OK".getBytes());
        idle();
        assertEquals(View.INVISIBLE, recTimeVisibility());
        // Once recording has stopped, the switch works again and its tag drops to 0.
        click(activity, R.id.btn_switch);
        assertEquals(0, activity.findViewById(R.id.btn_switch).getTag());

        // Two start-stop pairs were run, so the video list shows two entries.
        RtFilePhoneVideoActivity list = Robolectric.buildActivity(RtFilePhoneVideoActivity.class).setup().get();
        assertEquals(2, list.getListAdapter().getCount());
    }

    @Test
    public void cardRecordingReportsShowAndHideTheTimer() throws Exception {
        openFlightScreen();
        // The card callbacks are called directly, with no frame from the drone, and they drive the
        // same timer and tag.
        activity.callBack_isSDCardRecord(true);
        assertEquals(View.VISIBLE, recTimeVisibility());
        assertEquals(1, activity.findViewById(R.id.btn_switch).getTag());
        activity.callBack_isSDCardRecord(false);
        assertEquals(View.GONE, recTimeVisibility());
        assertToast(R.string.record_success);

        activity.callBack_setRecordState(true, true);
        assertEquals(View.VISIBLE, recTimeVisibility());
        activity.callBack_setRecordState(true, false);
        assertEquals(View.GONE, recTimeVisibility());

        // A failed picture report only brings the take_picture_faile toast.
        activity.callBack_setTakePicState(false);
        assertToast(R.string.take_picture_faile);
    }
}
