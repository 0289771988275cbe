package com.runtop.ui.fileui;

import com.dash.Const;

import java.io.File;

/**
 * Stand-in for the camera module SDK's list of the videos on the phone.
 */
public class RtFilePhoneVideoActivity extends RtFileListActivity {

    @Override
    protected File getFolder() {
        return Const.getVideoFolder();
    }
}
