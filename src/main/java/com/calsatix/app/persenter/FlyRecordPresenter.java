package com.calsatix.app.persenter;

import com.calsatix.app.activity.MainActivity_Control_Map;
import com.calsatix.app.persenter.inter.FlyRecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the flight records, the .json files in MainActivity_Control_Map.fold, on a worker thread.
 */
public class FlyRecordPresenter {
    private FlyRecordView flyRecordView;

    public FlyRecordPresenter(FlyRecordView flyRecordView) {
        this.flyRecordView = flyRecordView;
    }

    /**
     * Hands the records to the view newest first; their names are their dates.
     */
    public void loadVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<File> files = new ArrayList<>();
                File[] list = new File(MainActivity_Control_Map.fold).listFiles();
                if (list != null) {
                    for (File file : list) {
                        if (file.getName().endsWith(".json")) {
                            files.add(file);
                        }
                    }
                }
                Collections.sort(files, Collections.<File>reverseOrder());
                FlyRecordView view = flyRecordView;
                if (view != null) {
                    view.callBack_loadVideos(files);
                }
            }
        }).start();
    }

    /**
     * A load still running when the view goes hands it nothing.
     */
    public void dettach() {
        flyRecordView = null;
    }
}
