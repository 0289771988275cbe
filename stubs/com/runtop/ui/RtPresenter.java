package com.runtop.ui;

import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dash.Const;
import com.rtspclient.RTDeviceCmd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the camera module SDK's preview presenter (the SDK is not available): the preview's
 * size, split and rotation, and photos and recordings of the preview's frames saved in the
 * phone's folders that Const names. The stand-in drone has no card.
 */
public class RtPresenter {
    private static final int FPS = 25;
    private final RtPreviewActivity activity;
    private TextureView textureViewLeft;
    private boolean split = false;
    private boolean rotated = false;
    /** The open recording's file, or null when none is running. */
    private volatile OutputStream recording;

    RtPresenter(RtPreviewActivity activity) {
        this.activity = activity;
    }

    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public int getFps() {
        return FPS;
    }

    public boolean isHaveSDCard() {
        return false;
    }

    /**
     * The stand-in's recordings are never retried after a drop, so there is nothing to set.
     */
    public void setIsRetryAndStopRec(boolean retryAndStopRec) {
    }

    public void setTextureViewLeft(TextureView textureView) {
        textureViewLeft = textureView;
        textureViewLeft.setVisibility(split ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isSpliteScreen() {
        return split;
    }

    /**
     * Turns the left copy of the video on or off and hands both views' places to the screen.
     */
    public void SplitScreen() {
        split = !split;
        if (textureViewLeft != null) {
            textureViewLeft.setVisibility(split ? View.VISIBLE : View.INVISIBLE);
        }
        int width = split ? getScreenWidth() / 2 : RelativeLayout.LayoutParams.MATCH_PARENT;
        activity.callBack_setSplite(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT),
                new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Turns the picture upside down or back: 1 when it is back upright, else 0.
     */
    public int rotationImage() {
        rotated = !rotated;
        activity.getTextTureViewRight().setRotation(rotated ? 180 : 0);
        if (textureViewLeft != null) {
            textureViewLeft.setRotation(rotated ? 180 : 0);
        }
        return rotated ? 0 : 1;
    }

    /**
     * Saves the preview's frame as a JPEG photo: 1 when saved, 0 when there is no link or no file.
     */
    public int takePic(int width, int height) {
        if (!RTDeviceCmd.checkConnectState()) {
            return 0;
        }
        try {
            OutputStream out = open(Const.getImageFolder(), "IMG_", ".jpg");
            frame(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Starts (1) or stops (0) a recording at the preview's usual size; -1 when it can't start.
     */
    public int videoRecord() {
        try {
            return videoCaptureRecord(1280, 720);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Starts (1) or stops (0) a recording of width x height frames, a Motion-JPEG stream in the
     * video folder, reporting the frames saved through callBack_getSaveFrameCount.
     */
    public int videoCaptureRecord(final int width, final int height) throws IOException {
        if (recording != null) {
            recording = null;
            return 0;
        }
        final OutputStream out = open(Const.getVideoFolder(), "VID_", ".mjpeg");
        recording = out;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int frames = 0;
                try {
                    while (recording == out) {
                        frame(width, height).compress(Bitmap.CompressFormat.JPEG, 80, out);
                        activity.callBack_getSaveFrameCount(++frames);
                        Thread.sleep(1000 / FPS);
                    }
                    out.close();
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return 1;
    }

    private OutputStream open(File folder, String prefix, String suffix) throws IOException {
        if (folder == null || !(folder.isDirectory() || folder.mkdirs())) {
            throw new IOException("no folder " + folder);
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new FileOutputStream(new File(folder, prefix + name + suffix));
    }

    /**
     * The video's current frame; a blank one while the video view has no picture yet.
     */
    private Bitmap frame(int width, int height) {
        Bitmap frame = activity.getTextTureViewRight().getBitmap(width, height);
        return frame != null ? frame : Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }
}
