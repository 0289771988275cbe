/*
 * Plays the packaged raw video named help_video in a VideoView with a MediaController, and closes
 * the activity once playback completes. onCreate looks up the resource id at runtime, builds an
 * android.resource URI from the package name and that id, and starts playback at once. onResume
 * keeps the screen on while the activity is visible.
 */
package com.calsatix.app;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 视频播放界面
 */

public class MainVideoPlayActivity extends AppCompatActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video_play);
        videoView = findViewById(R.id.main_videoplay);
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        //如果你想获取res/raw中的视频（这里指raw
        //下的help_video.mp4）的话，必须要按如下形式写uri
        //否则，系统会出现空指针异常的
        //拿到以资源形式加载的资源对应的资源id
        String packageName = getPackageName();
        // getIdentifier returns 0 when no raw resource by that name exists, so the log shows
        // whether the lookup succeeded.
        int help_video_id = getResources().getIdentifier("help_video", "raw", packageName);
        Log.d("help_video", "help_video_id: "+help_video_id);
        //拼接成真实路径
        String urlpath = "android.resource://" + packageName + "/" + help_video_id;
        Uri uri = Uri.parse(urlpath);
        //可以使用video view 加载拥有本地路径或者拥有http路径的视频
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //设置屏幕一直亮
    }

    //播放完成时的监听
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Finishing here returns the user to the previous screen as soon as the video ends.
            finish();
        }
    }

}
