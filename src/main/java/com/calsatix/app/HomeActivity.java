/*
 * Entry screen that sets up the customer settings and folders, then sends each of its three
 * buttons to another screen: the flight control screen, the media chooser told it was opened from
 * home, or the help video player.
 */
package com.calsatix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calsatix.app.activity.MainActivity_Control_Map;
import com.calsatix.app.activity.MediaTypeSelectActivity;
import com.calsatix.app.activity.base.BaseDroneControlActivity;

/**
 * The launcher: the flight screen, the media chooser and the help video.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Called before any listener is attached, so it has always run before a button can open
        // another screen.
        BaseDroneControlActivity.setCustomerAndFolders();
        findViewById(R.id.btn_home_fly).setOnClickListener(this);
        findViewById(R.id.btn_home_media).setOnClickListener(this);
        findViewById(R.id.btn_home_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_fly:
                startActivity(new Intent(this, MainActivity_Control_Map.class));
                break;
            case R.id.btn_home_media:
                Intent intent = new Intent(this, MediaTypeSelectActivity.class);
                // The "activity" extra names the opener; the flight screen sends "gaodemap" under
                // the same key, as FlightScreenTest checks.
                intent.putExtra("activity", "home");
                startActivity(intent);
                break;
            case R.id.btn_home_help:
                startActivity(new Intent(this, MainVideoPlayActivity.class));
                break;
        }
    }
}
