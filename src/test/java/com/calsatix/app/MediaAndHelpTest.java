package com.calsatix.app;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.calsatix.app.activity.MainActivity_Control_Map;
import com.calsatix.app.activity.MediaTypeSelectActivity;
import com.dash.Const;
import com.rtspclient.StandInDrone;
import com.runtop.ui.fileui.RtFilePhoneImageActivity;
import com.runtop.ui.fileui.RtFilePhoneVideoActivity;
import com.runtop.ui.fileui.RtFileSDVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaAndHelpTest extends FlightTestSupport {

    /**
     * Takes the next intent recorded as started through the application, removing it so the next
     * call sees the one after; if none was started the null intent makes getComponent throw.
     */
    private static String nextStarted() {
        Application application = RuntimeEnvironment.getApplication();
        return shadowOf(application).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void helpVideoPlaysKeepsTheScreenOnAndClosesWhenDone() {
        MainVideoPlayActivity help = Robolectric.buildActivity(MainVideoPlayActivity.class,
                startFromHome(R.id.btn_home_help)).setup().get();
        VideoView video = (VideoView) help.findViewById(R.id.main_videoplay);
        ShadowVideoView shadow = shadowOf(video);
        // The expected URI is the android.resource form built from the package name and the raw
        // help_video id.
        assertEquals(Uri.parse("android.resource://com.calsatix.app/" + R.raw.help_video).toString(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The keep-screen-on flag must be set on the player's window while the video plays.
        assertTrue((help.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Firing the completion listener plays the video's end; the activity must finish by itself
        // with no other call.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(help.isFinishing());
    }

    @Test
    public void chooserFromHomeHidesTheCardListsThePhoneAndReturnsHome() throws Exception {
        // Photos already on the phone, and no folders known before the app starts.
        File photos = new File(Environment.getExternalStorageDirectory(), "X-GPS/X-GPS_Image");
        // mkdirs returns false when the folder already exists, so this also checks that external
        // storage starts empty for the test.
        assertTrue(photos.mkdirs());
        new File(photos, "IMG_20261201_100000_000.jpg").createNewFile();
        new File(photos, "IMG_20261202_100000_000.jpg").createNewFile();
        Const.setFileFolder("none", "none", "none", "none");

        StandInDrone.setPresent(true);
        MediaTypeSelectActivity chooser = Robolectric.buildActivity(MediaTypeSelectActivity.class,
                startFromHome(R.id.btn_home_media)).setup().get();
        // Even with the drone present, a chooser opened from home keeps both remote buttons gone.
        assertEquals(View.GONE, chooser.findViewById(R.id.rt_btn_remoteVideo).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.rt_btn_remotePic).getVisibility());
        chooser.findViewById(R.id.rt_btn_photoVideo).performClick();
        assertEquals(RtFilePhoneVideoActivity.class.getName(), nextStarted());
        chooser.findViewById(R.id.rt_btn_photoPic).performClick();
        // The image list is built from the intent the photo button started, read from the
        // application's record of started activities.
        RtFilePhoneImageActivity list = Robolectric.buildActivity(RtFilePhoneImageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The list holds exactly the two files placed above, and item 0 is the greater of the two
        // names, so newer names come first.
        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("IMG_20261202_100000_000.jpg", list.getListAdapter().getItem(0));
        chooser.findViewById(R.id.btn_exit).performClick();
        // Opened from home, exit starts HomeActivity again.
        assertEquals(HomeActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooserFromTheFlightScreenOpensTheCardWithADeviceAndReturnsThere() throws Exception {
        openFlightScreen();
        click(activity, R.id.btn_floder);
        // The chooser intent from the folder button is kept so a second chooser can be built later
        // with the same extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MediaTypeSelectActivity chooser = Robolectric.buildActivity(MediaTypeSelectActivity.class, intent).setup().get();
        // From the flight screen with the drone present, the remote video button shows and opens
        // the SD card video list, and exit goes back to the flight screen.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.rt_btn_remoteVideo).getVisibility());
        chooser.findViewById(R.id.rt_btn_remoteVideo).performClick();
        assertEquals(RtFileSDVideoActivity.class.getName(), nextStarted());
        chooser.findViewById(R.id.btn_exit).performClick();
        assertEquals(MainActivity_Control_Map.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // Without a device the card stays hidden.
        StandInDrone.setPresent(false);
        // The same intent with the drone absent must leave the remote picture button not visible;
        // assertNotEquals accepts either GONE or INVISIBLE.
        chooser = Robolectric.buildActivity(MediaTypeSelectActivity.class, intent).setup().get();
        assertNotEquals(View.VISIBLE, chooser.findViewById(R.id.rt_btn_remotePic).getVisibility());
    }
}
