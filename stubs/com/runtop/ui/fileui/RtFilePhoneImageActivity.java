package com.runtop.ui.fileui;

import com.dash.Const;

import java.io.File;

/**
 * Stand-in for the camera module SDK's list of the photos on the phone.
 */
public class RtFilePhoneImageActivity extends RtFileListActivity {

    @Override
    protected File getFolder() {
        return Const.getImageFolder();
    }
}
