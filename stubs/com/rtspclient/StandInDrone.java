package com.rtspclient;

import com.runtop.ui.RtPreviewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the drone itself, a device that is not here. A run or a test plays the drone
 * through it: makes it present or absent (the open preview screen then reloads its link), hands it
 * frames that reach the preview's callBack_rvsData on the UI thread, and reads the frames the app
 * sent to it.
 */
public class StandInDrone {
    /** The newest frames the app sent, oldest first; older ones are dropped. */
    private static final int KEPT_FRAMES = 2000;
    private static final List<byte[]> sentFrames = new ArrayList<>();
    private static boolean present = false;
    private static RtPreviewActivity preview;

    public static synchronized boolean isPresent() {
        return present;
    }

    /**
     * The drone comes (the preview's link loads) or goes (the preview shows loading again).
     */
    public static void setPresent(boolean isPresent) {
        RtPreviewActivity activity;
        synchronized (StandInDrone.class) {
            present = isPresent;
            activity = preview;
        }
        if (activity != null) {
            activity.reload();
        }
    }

    /**
     * The drone sends a frame to the phone.
     */
    public static void receive(final byte[] frame) {
        final RtPreviewActivity activity;
        synchronized (StandInDrone.class) {
            activity = present ? preview : null;
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.callBack_rvsData(frame, frame.length);
                }
            });
        }
    }

    /**
     * A copy of the frames the app sent, oldest first.
     */
    public static synchronized List<byte[]> getSentFrames() {
        return new ArrayList<>(sentFrames);
    }

    public static synchronized void clearSentFrames() {
        sentFrames.clear();
    }

    static synchronized boolean take(byte[] data, int len) {
        if (!present) {
            return false;
        }
        if (sentFrames.size() >= KEPT_FRAMES) {
            sentFrames.remove(0);
        }
        sentFrames.add(Arrays.copyOf(data, len));
        return true;
    }

    /**
     * The preview that shows the drone's link, or null when none is open.
     */
    public static synchronized void setPreview(RtPreviewActivity activity) {
        preview = activity;
    }

    public static synchronized RtPreviewActivity getPreview() {
        return preview;
    }
}
