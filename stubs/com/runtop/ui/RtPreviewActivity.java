package com.runtop.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.rtspclient.StandInDrone;

/**
 * Stand-in for the camera module SDK's live preview screen (the SDK is not available). Its content
 * is rtLayoutPreView with the full-screen video view; while it is started it shows the stand-in
 * drone's link: callBack_loading, then half a second later callBack_loadEnd(true) if the drone is
 * there, and the drone's frames through callBack_rvsData.
 */
public class RtPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout rtLayoutPreView;
    public RtPresenter rtPresenter;
    private TextureView textureViewRight;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** How long the link takes to come up after loading starts. */
    private static final long LINK_UP_MS = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rtLayoutPreView = new RelativeLayout(this);
        rtLayoutPreView.setBackgroundColor(Color.BLACK);
        textureViewRight = new TextureView(this);
        textureViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack_TextureViewOnClick(v);
            }
        });
        rtLayoutPreView.addView(textureViewRight, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(rtLayoutPreView);
        rtPresenter = new RtPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        StandInDrone.setPreview(this);
        reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (StandInDrone.getPreview() == this) {
            StandInDrone.setPreview(null);
        }
    }

    /**
     * Loads the link again: loading, then, as a real link takes a moment to come up, loaded a
     * short while later when the drone is still there and this preview still shows it.
     */
    public void reload() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack_loading();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StandInDrone.isPresent() && StandInDrone.getPreview() == RtPreviewActivity.this) {
                    callBack_loadEnd(true);
                }
            }
        }, LINK_UP_MS);
    }

    /**
     * Full screen, with the system bars hidden.
     */
    public void hideUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
    }

    public TextureView getTextTureViewRight() {
        return textureViewRight;
    }

    public TextureView getTextTureViewLeft() {
        return null;
    }

    public void callBack_loading() {
    }

    public void callBack_loadEnd(boolean isSuccess) {
    }

    public void callBack_rvsData(byte[] data, int len) {
    }

    public void callBack_setTakePicState(boolean state) {
    }

    public void callBack_getSaveFrameCount(int saveFrameCount) {
    }

    public void callBack_isSDCardRecord(boolean isRecordOn) {
    }

    public void callBack_setRecordState(boolean requestSucc, boolean recordState) {
    }

    public void callBack_TextureViewOnClick(View v) {
    }

    public void callBack_setSplite(RelativeLayout.LayoutParams publicLayoutParams, RelativeLayout.LayoutParams privateLayoutParams) {
    }
}
