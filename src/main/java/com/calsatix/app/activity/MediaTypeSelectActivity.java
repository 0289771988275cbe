/*
 * Offers a chooser of four media lists: remote videos and pictures from the connected device, and
 * videos and pictures stored on the phone. It also returns to the screen that opened it. The
 * caller's "activity" extra drives both ends. On create, "home" hides the two remote buttons, and
 * on finish the extra picks which screen to start. The remote buttons are also hidden when
 * RTDeviceCmd reports no connection, so either condition alone removes them.
 */
package com.calsatix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calsatix.app.HomeActivity;
import com.calsatix.app.R;
import com.rtspclient.RTDeviceCmd;
import com.runtop.ui.fileui.RtFilePhoneImageActivity;
import com.runtop.ui.fileui.RtFilePhoneVideoActivity;
import com.runtop.ui.fileui.RtFileSDImageActivity;
import com.runtop.ui.fileui.RtFileSDVideoActivity;
import com.runtop.ui.fileui.RtFileTypeActivity;

public class MediaTypeSelectActivity extends RtFileTypeActivity {

    ImageView btnRemoteVideo, btnRemotePic;
    ImageView btnPhotoVideo, btnPhotoPic;
    ImageView btn_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_type_select);
        btnRemoteVideo = findViewById(R.id.rt_btn_remoteVideo);
        btnRemotePic = findViewById(R.id.rt_btn_remotePic);
        btnPhotoVideo = findViewById(R.id.rt_btn_photoVideo);
        btnPhotoPic = findViewById(R.id.rt_btn_photoPic);
        btn_exit = findViewById(R.id.btn_exit);

        btnRemoteVideo.setOnClickListener(this);
        btnRemotePic.setOnClickListener(this);
        btnPhotoVideo.setOnClickListener(this);
        btnPhotoPic.setOnClickListener(this);
        btn_exit.setOnClickListener(this);

        // The two hides are independent. The remote buttons stay only when the extra is not "home"
        // and the connection check passes. For example, opened from home while connected, both
        // still vanish.
        if("home".equals(getIntent().getStringExtra("activity"))){
            btnRemoteVideo.setVisibility(View.GONE);
            btnRemotePic.setVisibility(View.GONE);
        }
        // The connection is checked once, at creation. A connection made while this screen is open
        // does not bring the remote buttons back until the activity is created again.
        boolean isConnect = RTDeviceCmd.checkConnectState();
        if(!isConnect){
            btnRemoteVideo.setVisibility(View.GONE);
            btnRemotePic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each of the four list buttons starts its own list screen on top of this one. Any other
        // view id falls through and does nothing.
        int id = view.getId();
        if (id == R.id.rt_btn_remoteVideo) {
            startActivity(new Intent(getApplication(), RtFileSDVideoActivity.class));
        } else if (id == R.id.rt_btn_remotePic) {
            startActivity(new Intent(getApplication(), RtFileSDImageActivity.class));
        } else if (id == R.id.rt_btn_photoVideo) {
            startActivity(new Intent(getApplication(), RtFilePhoneVideoActivity.class));
        } else if (id == R.id.rt_btn_photoPic) {
            startActivity(new Intent(getApplication(), RtFilePhoneImageActivity.class));
        } else if(id == R.id.btn_exit){
            finish();
        }
    }

    /**
     * Every way of leaving runs through here, whether back navigation or the exit button, so the
     * return screen is always chosen by the extra.
     */
    @Override
    public void finish() {
        super.finish();
        // A missing extra, or any value other than the two below, just closes the screen. With one
        // of them, the matching screen is started after this one has been finished.
        String intentName=getIntent().getStringExtra("activity");
        if (intentName != null) {
            if (intentName.equals("gaodemap")) {
                startActivity(new Intent(this, MainActivity_Control_Map.class));

            } else if (intentName.equals("home")) {
                startActivity(new Intent(this, HomeActivity.class));
            }
        }

    }
}
