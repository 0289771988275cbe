package com.runtop.ui.fileui;

import java.io.File;

/**
 * Stand-in for the camera module SDK's list of the videos on the drone's card; the stand-in drone has no card.
 */
public class RtFileSDVideoActivity extends RtFileListActivity {

    @Override
    protected File getFolder() {
        return null;
    }
}
