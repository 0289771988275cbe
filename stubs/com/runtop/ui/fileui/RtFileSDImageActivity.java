package com.runtop.ui.fileui;

import java.io.File;

/**
 * Stand-in for the camera module SDK's list of the photos on the drone's card; the stand-in drone has no card.
 */
public class RtFileSDImageActivity extends RtFileListActivity {

    @Override
    protected File getFolder() {
        return null;
    }
}
