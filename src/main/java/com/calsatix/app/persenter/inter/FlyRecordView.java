package com.calsatix.app.persenter.inter;

import java.io.File;
import java.util.ArrayList;

/**
 * The screen that shows the flight records FlyRecordPresenter loads.
 */
public interface FlyRecordView {
    void callBack_loadVideos(ArrayList<File> files);

    void callBack_videoFolder(String folder);
}
