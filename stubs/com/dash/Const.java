package com.dash;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the camera module SDK's settings (the SDK is not available). Keeps the customer id
 * and the phone folders where photos and videos from the drone's camera are saved.
 */
public class Const {
    private static String customerID;
    private static File videoFolder;
    private static File imageFolder;

    public static void setCustomerID(String id) {
        customerID = id;
    }

    /**
     * root and the two folder names give the phone's folders, under the external storage; the
     * card folder is the drone's own and has no place on the phone.
     */
    public static void setFileFolder(String root, String video, String image, String cardFolder) {
        File rootFolder = new File(Environment.getExternalStorageDirectory(), root);
        videoFolder = new File(rootFolder, video);
        imageFolder = new File(rootFolder, image);
    }

    public static File getVideoFolder() {
        return videoFolder;
    }

    public static File getImageFolder() {
        return imageFolder;
    }
}
