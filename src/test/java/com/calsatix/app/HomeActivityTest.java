/*
 * Checks the home screen's three entries by clicking each on a freshly built HomeActivity and
 * reading the intent it starts: flight opens the map control screen, media the chooser and help
 * the video player.
 */
package com.calsatix.app;

import android.content.Intent;

import com.calsatix.app.activity.MainActivity_Control_Map;
import com.calsatix.app.activity.MediaTypeSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends FlightTestSupport {

    @Test
    public void entriesOpenFlightMediaAndHelp() {
        assertEquals(MainActivity_Control_Map.class.getName(), startFromHome(R.id.btn_home_fly).getComponent().getClassName());
        Intent media = startFromHome(R.id.btn_home_media);
        assertEquals(MediaTypeSelectActivity.class.getName(), media.getComponent().getClassName());
        // The "home" extra marks the caller; the chooser test elsewhere shows its exit returning
        // to HomeActivity when opened this way.
        assertEquals("home", media.getStringExtra("activity"));
        assertEquals(MainVideoPlayActivity.class.getName(), startFromHome(R.id.btn_home_help).getComponent().getClassName());
    }
}
