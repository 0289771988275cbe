/*
 * Drives the drone's map screen: waypoint drawing and upload, orbit, follow and return-home
 * commands, and swapping the map and video between full screen and a small corner window. Button
 * clicks check the DroneStatusBean flight state, then either open a Dialog_Confirm or tell the
 * matching mode bean to stop. Confirm and cancel answers come back through onDialogSureClick and
 * onDialogCancelClick. Incoming frames reach callBack_rvsData, which routes them by type byte to a
 * bean, and the orbit and guided beans report back through onCircleResult and onGuidedResult. The
 * mapFullScrean flag and the tags on btn_drawpoint, btn_3d and btn_hide hold the shared view state
 * that these handlers read and flip.
 */
package com.calsatix.app.activity.base;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calsatix.app.R;
import com.calsatix.app.bean.BaseBean;
import com.calsatix.app.bean.CircleModeBean;
import com.calsatix.app.bean.DroneStatusBean;
import com.calsatix.app.bean.FlyControlBean;
import com.calsatix.app.bean.FollowBean;
import com.calsatix.app.bean.GuidedModeBean;
import com.calsatix.app.bean.PointBean;
import com.calsatix.app.bean.RTLModeBean;
import com.calsatix.app.utils.DrawLineView;
import com.calsatix.app.view.Dialog_Confirm;

import java.util.HashMap;

/**
 * Listens for map taps, drawn lines, dialog buttons, and orbit and guided results. Only
 * circleModeBean and guidedModeBean are registered for results in onCreate, so follow and
 * return-home give no result callback here.
 */
public class MapActivity extends droneStatusActivity implements MapAdapterActivity.OnMapClickListener, DrawLineView.OnFinishListener, Dialog_Confirm.onDialogClickListener,CircleModeBean.OnResult, GuidedModeBean.OnResult{
        /**
         * Static, so the nested CalulateTwoLanLon logs under this same tag.
         */
        private static String TAG =MapActivity.class.getSimpleName();

        //环绕
        CircleModeBean circleModeBean;
        //航点
        GuidedModeBean guidedModeBean;
        //跟随
        FollowBean followBean;
        //返航
        RTLModeBean rtlModeBean;


        /**
         * Small video surface in the corner. It is handed to rtPresenter in onCreate and returned
         * by getTextTureViewLeft; tapping it can swap video back to full screen.
         */
        private TextureView surfaceView_small;
        /**
         * True only in point mode, where a map tap adds a waypoint. btn_drawpoint sets it true,
         * while btn_drawline and leaving point mode set it false.
         */
        private boolean drawpoint = false;
        private RelativeLayout layout_content_surfaceView;
        /**
         * True while the map fills the screen. MapSwitchFullScrean sets it and
         * VideoSwitchFullScrean clears it; the click, draw and hide/show handlers branch on it.
         */
        private boolean mapFullScrean = false;
        /**
         * Time in ms of the last guided-success dialog, used to show that dialog at most once
         * every 2000 ms. Starting at 0 lets the first result always pass.
         */
        private long last_guided_success_time =  0;
        /**
         * Same throttle as last_guided_success_time, but for the resend dialog shown on guided
         * error or timeout.
         */
        private long last_guided_err_time = 0;
        /**
         * How long in ms a mode button stays disabled after a start or stop, so repeated taps
         * can't send the command twice.
         */
        private int btn_delay_time = 1500;
        private boolean ismodel = true;
        private ImageView btn_map_show_gaode,btn_map_switch_gaode,btn_map_show_google,btn_map_switch_google;
        /**
         * Overlay holding the line-drawing view. btn_drawline only reveals it when it is exactly
         * INVISIBLE, which is the state onDrawLineFinish leaves it in.
         */
        private LinearLayout drawLineView_layout;
        private RelativeLayout layout_gps_track;
        private ImageView btn_drawpoint,btn_drawline,btn_submit_point,btn_clear_point;

        /**
         * Looks up the drawing views and routes their clicks to onClick. onCreate must call it
         * first, since later listeners and state reads use these fields.
         */
        private void initView() {
                surfaceView_small = findViewById(R.id.surfaceView_small);
                layout_content_surfaceView = findViewById(R.id.layout_content_surfaceView);
                // Only the listener is kept. The finished line arrives as screen points in
                // onDrawLineFinish.
                DrawLineView drawLineView = findViewById(R.id.drawLineView);
                drawLineView.setOnFinishListener(this);

                btn_drawline = findViewById(R.id.btn_drawline);
                btn_submit_point = findViewById(R.id.btn_submit_point);
                btn_clear_point = findViewById(R.id.btn_clear_point);
                btn_drawpoint = findViewById(R.id.btn_drawpoint);
                btn_drawline.setOnClickListener(this);
                btn_submit_point.setOnClickListener(this);
                btn_clear_point.setOnClickListener(this);
                btn_drawpoint.setOnClickListener(this);

                drawLineView_layout = findViewById(R.id.drawLineView_layout);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Runs before the beans are built because later code, such as the
                // surfaceView_small listener, uses the fields it fills.
                initView();

                // Guided and circle beans get this activity as their result listener. Their parsed
                // replies come back through onGuidedResult and onCircleResult.
                guidedModeBean = new GuidedModeBean(getContext());
                guidedModeBean.setOnResult(this);

                followBean = new FollowBean(getContext());

                circleModeBean = new CircleModeBean(getContext());
                circleModeBean.setOnResult(this);

                rtlModeBean = new RTLModeBean(getContext());

                btn_map_switch_gaode = findViewById(R.id.btn_map_switch_gaode);
                btn_map_show_gaode = findViewById(R.id.btn_map_show_gaode);
                btn_map_switch_google = findViewById(R.id.btn_map_switch_google);
                btn_map_show_google = findViewById(R.id.btn_map_show_google);
                // Touching the track layer hides both map-type panels; see touchListener.
                findViewById(R.id.layout_gps_track).setOnTouchListener(touchListener);
                mapViewInit(savedInstanceState);
                setOnMapClickListener(this);
                setEnableGPS(true);
                rtPresenter.setTextureViewLeft(surfaceView_small);
                // Each map-type button passes 1 or 2 to its model method, sets the matching icon
                // on its switch button and makes its panel VISIBLE. The next touch on the track
                // layer sets the panel INVISIBLE again.
                findViewById(R.id.btn_map_default_gaode).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                aMapModel(1);
                                btn_map_switch_gaode.setImageResource(R.mipmap.btn_map_default);
                                btn_map_show_gaode.setVisibility(View.VISIBLE);
                        }
                });

                findViewById(R.id.btn_map_sate_gaode).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                aMapModel(2);
                                btn_map_switch_gaode.setImageResource(R.mipmap.btn_map_sate);
                                btn_map_show_gaode.setVisibility(View.VISIBLE);
                        }
                });

                findViewById(R.id.btn_map_default_google).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                mMapModel(1);
                                btn_map_switch_google.setImageResource(R.mipmap.btn_map_default);
                                btn_map_show_google.setVisibility(View.VISIBLE);
                        }
                });

                findViewById(R.id.btn_map_sate_google).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                mMapModel(2);
                                btn_map_switch_google.setImageResource(R.mipmap.btn_map_sate);
                                btn_map_show_google.setVisibility(View.VISIBLE);
                        }
                });

                // Tapping the small video first restores hidden controls, then swaps video to full
                // screen if the map currently fills the screen.
                surfaceView_small.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The unboxing cast needs btn_hide to carry a Boolean tag; a
                                // missing tag would throw NullPointerException. True here means
                                // the controls are hidden, so the tag is flipped back after
                                // showAllView.
                                boolean is_hide = (boolean)findViewById(R.id.btn_hide).getTag();
                                if(is_hide){
                                        showAllView();
                                        findViewById(R.id.btn_hide).setTag(!is_hide);
                                }
                                if(checkIsMapFullScrean()){
                                        VideoSwitchFullScrean();
                                        Log.d(TAG, "surfaceView_small onClick: ");
                                }
                        }
                });
        }
        /**
         * Hides the map-type panels when a finger first touches the track layer. Only ACTION_DOWN
         * acts, so a drag hides them once.
         */
        private View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                                btn_map_show_gaode.setVisibility(View.INVISIBLE);
                                btn_map_show_google.setVisibility(View.INVISIBLE);
                        }
                        // Returning false leaves the touch unconsumed, so the views under the
                        // track layer still get the gesture.
                        return false;
                }
        };

        @Override
        protected void onResume() {
                super.onResume();
        }

        @Override
        protected void onStart() {
                super.onStart();
                // Resets the point-mode toggle so the first btn_drawpoint click after a start
                // enters point mode. The onClick cast of this tag depends on it being set here.
                btn_drawpoint.setTag(true);
        }

        @Override
        protected void onPause() {
                super.onPause();
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);

        }

        /**
         * Stops any active follow, orbit or guided mode with stop_now when the screen leaves view,
         * so the drone is not left in an app-driven mode.
         */
        @Override
        protected void onStop() {
                super.onStop();

                if(DroneStatusBean.checkFollowMode()){
                        followBean.stop_now();
                }
                if(DroneStatusBean.checkCircleMode()){
                        circleModeBean.stop_now();
                }
                if(DroneStatusBean.checkGuidedMode()){
                        guidedModeBean.stop_now();
                }

        }

        @Override
        public void onDestroy(){
                super.onDestroy();
        }

        @Override
        public void onClick(View v) {
                // The base class handles its own ids first; only the ids listed below are handled
                // here.
                super.onClick(v);
                switch (v.getId()){
                        // If guided mode is off, the map is opened full screen for drawing
                        // waypoints, but only in position mode and with neither follow nor orbit
                        // active. If guided mode is on, the tap stops it instead.
                        case R.id.btn_point:
                                if((!DroneStatusBean.checkGuidedMode())){
                                        if (!DroneStatusBean.checkPositionMode()){
                                                Log.d(TAG, "getFlightMode:0x" + Integer.toHexString(DroneStatusBean.getFlightMode()));
                                                Toast.makeText(MapActivity.this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                                                return;
                                        }

                                        if (DroneStatusBean.checkFollowMode() || DroneStatusBean.checkCircleMode()){
                                                Toast.makeText(MapActivity.this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                                                return;
                                        }

                                        // Drawing needs the full-screen map, and btn_drawline only
                                        // reveals the line overlay when the map is full screen.
                                        if(!checkIsMapFullScrean()){
                                                MapSwitchFullScrean();
                                        }
                                        //显示绘图元素
                                        btn_drawline.setVisibility(View.VISIBLE);
                                        btn_drawpoint.setVisibility(View.VISIBLE);
                                        findViewById(R.id.layout_gps_track1).setVisibility(View.VISIBLE);
                                }else {
                                        guidedModeBean.stop();
                                        // Re-enable is posted before disabling. Both run on the UI
                                        // thread, so the button comes back after btn_delay_time
                                        // (1500 ms).
                                        btn_point.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                        btn_point.setEnabled(true);
                                                }
                                        }, btn_delay_time);
                                        btn_point.setEnabled(false);
                                }
                        break;
                        // Starting an orbit requires normal battery, position mode and no follow
                        // or guided mode; the start itself waits for the surround_set dialog. When
                        // orbit is on, the tap stops it.
                        case  R.id.btn_surround:
                                if(!DroneStatusBean.checkCircleMode()){
                                        // Any battery state other than DRONE_BAT_NORMAL blocks the
                                        // start with a low-battery toast.
                                        if(DroneStatusBean.DRONE_BAT_NORMAL != DroneStatusBean.getLowBat()){
                                                Toast.makeText(MapActivity.this, R.string.drone_lowbat, Toast.LENGTH_SHORT).show();
                                                return;
                                        }

                                        if (!DroneStatusBean.checkPositionMode()){
                                                Log.d(TAG, "getFlightMode:0x" + Integer.toHexString(DroneStatusBean.getFlightMode()));
                                                Toast.makeText(MapActivity.this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                                                return;
                                        }

                                        if (DroneStatusBean.checkFollowMode() || DroneStatusBean.checkGuidedMode()){
                                                Toast.makeText(MapActivity.this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                                                return;
                                        }

                                        // onDialogSureClick gets R.layout.surround_set back and
                                        // calls circleModeBean.start() there.
                                        Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("layout_id", R.layout.surround_set);
                                        dialog_confirm.setArguments(bundle);
                                        dialog_confirm.setDialogClickListener(this);
                                        dialog_confirm.show(getSupportFragmentManager(), "");
                                }else{
                                        circleModeBean.stop();
                                        btn_surround.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                        btn_surround.setEnabled(true);
                                                }
                                        }, btn_delay_time);
                                        btn_surround.setEnabled(false);
                                }
                                break;
                        // Follow has the same battery, mode and exclusivity checks as orbit, plus
                        // a height and distance window, before its confirm dialog opens.
                        case R.id.btn_follow:
                                if(!DroneStatusBean.checkFollowMode()){
                                        if(DroneStatusBean.DRONE_BAT_NORMAL != DroneStatusBean.getLowBat()){
                                                Toast.makeText(MapActivity.this, R.string.drone_lowbat, Toast.LENGTH_SHORT).show();
                                                return;
                                        }

                                        if (!DroneStatusBean.checkPositionMode()){
                                                Log.d(TAG, "getFlightMode:0x" + Integer.toHexString(DroneStatusBean.getFlightMode()));
                                                Toast.makeText(MapActivity.this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                                                return;
                                        }

                                        if (DroneStatusBean.checkCircleMode() || DroneStatusBean.checkGuidedMode()){
                                                Toast.makeText(MapActivity.this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                                                return;
                                        }

                                        // getDistance2 returns metres from map_first_load_lat/lng
                                        // to the drone's reported position.
                                        double PhoneFlyDistance2 = CalulateTwoLanLon.getDistance2(map_first_load_lat, map_first_load_lng, DroneStatusBean.getLat(), DroneStatusBean.getLon());
                                        Log.d(TAG, "onClick: droneStatusBean.getAltitude() = "+ DroneStatusBean.getAltitude() +
                                                ", droneStatusBean.getDistance() = " + DroneStatusBean.getDistance() +
                                                ", 手机经纬度和飞机经纬度之间的距离 PhoneFlyDistance2 = " + PhoneFlyDistance2);
                                        // Both ranges include their ends. For example, altitude 10
                                        // with a distance of 25 m passes; a distance of 35 m or an
                                        // altitude of 2 shows follow_prompt and stops here.
                                        if(!(DroneStatusBean.getAltitude() >= 3 && DroneStatusBean.getAltitude() <= 100 &&
                                                PhoneFlyDistance2 >= 0 && PhoneFlyDistance2 <= 30)){
                                                Toast.makeText(MapActivity.this, R.string.follow_prompt, Toast.LENGTH_SHORT).show();
                                                return;
                                        }

                                        Dialog_Confirm confirm_dialg = new Dialog_Confirm();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("layout_id", R.layout.follow_set);
                                        confirm_dialg.setArguments(bundle);
                                        confirm_dialg.setDialogClickListener(this);
                                        confirm_dialg.show(getSupportFragmentManager(), "");

                                }else{
                                        followBean.stop();
                                        btn_follow.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                        btn_follow.setEnabled(true);
                                                }
                                        }, btn_delay_time);
                                        btn_follow.setEnabled(false);
                                }
                                break;
                        // Return home needs no state checks to start, only the flyback_set
                        // confirmation. If RTL is already active, the tap stops it instead.
                        case R.id.btn_flyBack:
                                if(!DroneStatusBean.checkRTLMode()){
                                        Dialog_Confirm confirm_dialg = new Dialog_Confirm();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("layout_id", R.layout.flyback_set);
                                        confirm_dialg.setArguments(bundle);
                                        confirm_dialg.setDialogClickListener(this);
                                        confirm_dialg.show(getSupportFragmentManager(), "");
                                }else{
                                        rtlModeBean.stop();
                                        btn_flyBack.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                        btn_flyBack.setEnabled(true);
                                                }
                                        }, btn_delay_time);
                                        btn_flyBack.setEnabled(false);
                                }

                                break;
                        // Line mode: hides the point tools, clears existing waypoints through the
                        // clear button's own rule, and turns off tap-to-add.
                        case R.id.btn_drawline:
                                btn_drawpoint.setVisibility(View.GONE);btn_point.setVisibility(View.GONE);
                                btn_clear_point.performClick();
                                drawpoint = false;

                                if(checkIsMapFullScrean()){
                                        // The overlay is shown only on the full-screen map. A GONE
                                        // overlay would not match this check and would stay
                                        // hidden.
                                        if(drawLineView_layout.getVisibility() == View.INVISIBLE){
                                                drawLineView_layout.setVisibility(View.VISIBLE);
                                        }
                                }
                                break;
                        // Toggle driven by the view tag. With tag true it enters point mode; with
                        // tag false it restores the point and line buttons. The tag is flipped
                        // every time, so clicks alternate between the two.
                        case R.id.btn_drawpoint:
                                boolean drawpoint_status = (boolean)btn_drawpoint.getTag();
                                if(drawpoint_status){
                                        btn_drawline.setVisibility(View.GONE);btn_point.setVisibility(View.GONE);
                                        btn_clear_point.performClick();
                                        drawpoint = true;
                                }else{
                                        btn_point.setVisibility(View.VISIBLE);
                                        btn_drawline.setVisibility(View.VISIBLE);
                                        findViewById(R.id.layout_gps_track1).setVisibility(View.VISIBLE);
                                        drawpoint = false;
                                }

                                // For example, onStart sets the tag to true; the first click
                                // enters point mode and stores false, and the second click leaves
                                // point mode and stores true.
                                btn_drawpoint.setTag(!drawpoint_status);
                                break;
                        // Clearing is refused while guided mode runs, so in flight neither the map
                        // markers nor the bean's points are touched. This also applies to the
                        // performClick calls from the draw buttons.
                        case R.id.btn_clear_point:
                                if(!DroneStatusBean.checkGuidedMode()){
                                        clearGuidedPoint();
                                        guidedModeBean.clearPoint();
                                }
                                break;
                        // Upload happens only with normal battery, guided mode off, at least one
                        // stored waypoint and position mode on. The reply arrives later in
                        // onGuidedResult.
                        case R.id.btn_submit_point:
                                if(DroneStatusBean.DRONE_BAT_NORMAL != DroneStatusBean.getLowBat()){
                                        Toast.makeText(MapActivity.this, R.string.drone_lowbat, Toast.LENGTH_SHORT).show();
                                        return;
                                }

                                // With no waypoints stored, the tap does nothing and shows no
                                // toast.
                                if(!DroneStatusBean.checkGuidedMode() && guidedModeBean.getPointCnt() > 0){
                                        //向飞机发送航点数据
                                        if (!DroneStatusBean.checkPositionMode()){
                                                Log.d(TAG, "getFlightMode:0x" + Integer.toHexString(DroneStatusBean.getFlightMode()));
                                                Toast.makeText(MapActivity.this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                                                return;
                                        }
                                        btn_drawline.setVisibility(View.GONE );btn_drawpoint.setVisibility(View.GONE); btn_point.setVisibility(View.VISIBLE);
                                        // The guided upload slows the FlyControlBean sleep time.
                                        // Only the cancel path in onDialogCancelClick sets it back
                                        // to normal.
                                        FlyControlBean.setSleepTime(FlyControlBean.FLYCONTROL_SLEEPTIME_SLOW);
                                        guidedModeBean.sendGPSData();
                                        btn_submit_point.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                        btn_submit_point.setEnabled(true);
                                                }
                                        },    btn_delay_time);
                                        btn_submit_point.setEnabled(false);
                                }
                                break;
                }
        }

        /**
         * Any map tap first makes the map full screen. A waypoint is added only in point mode,
         * that is, when btn_drawpoint is visible and drawpoint is true.
         */
        @Override
        public void onMapClick(double latitude, double longitude) {
                if(!checkIsMapFullScrean()){
                        MapSwitchFullScrean();
                }
                if(btn_drawpoint.getVisibility() == View.VISIBLE){
                        if(drawpoint){
                                // Map coordinates are converted to GPS coordinates before being
                                // stored, while the on-map marker keeps the map coordinates.
                                HashMap<String, Double> tmp = GPSConverterFromMapLatLng(latitude, longitude);
                                PointBean pointBean = new PointBean(tmp.get("gps_lat"), tmp.get("gps_lng"));

                                int result = guidedModeBean.addPoint(pointBean);
                                // A marker is drawn only when addPoint returns a positive value,
                                // and that value is passed on to addGuidedPoint.
                                if(result > 0){
                                        addGuidedPoint(latitude, longitude, result);
                                }
                        }
                }
                Log.d(TAG, "onMapClick onClick: ");
        }

        /**
         * Receives raw frames from the drone link, which must hold at least three bytes since
         * bytes 1 and 2 are read.
         */
        @Override
        public void callBack_rvsData(byte[] data, int len) {
                BaseBean.printfArray(data, data.length, TAG);

                // Masking with 0xff turns the signed byte into 0 to 255. For example, byte -1
                // becomes 255, so it can match the message constants.
                int sys_type = data[1] & 0xff;
                int msg_id = data[2] & 0xff;
                Log.d(TAG, "callBack_rvsData: data = "+data);
                // Byte 1 decides which bean parses the frame; any other message id is ignored.
                switch (sys_type){
                        case BaseBean.RTMSG_DRONE_ENTRY_CIRCLE:
                                circleModeBean.getResult(data, 0);
                                break;
                        case BaseBean.RTMSG_DRONE_GUIDED_GPS_DATA:
                                guidedModeBean.getResult(data, 0);
                                break;
                        case BaseBean.RTMSG_DRONE_GPS_STATUS:
                        case BaseBean.RTMSG_DRONE_GPS_STATUS1:
                                droneStatusBean.getResult(data, 0);
                                break;
                }

        }

        @Override
        public void callBack_setSplite(RelativeLayout.LayoutParams publicLayoutParams, RelativeLayout.LayoutParams privateLayoutParams) {

        }

        /**
         * Returns the same small surface that onCreate gave to rtPresenter.
         */
        @Override
        public TextureView getTextTureViewLeft() {
                return surfaceView_small;
        }

        /**
         * Read by the click, map-tap and hide/show handlers to decide which surface is full
         * screen.
         */
        public boolean checkIsMapFullScrean(){
                return mapFullScrean;
        }

        /**
         * Converts each drawn screen point to GPS and stores it in order. It stops at the first
         * point the bean rejects, so later points are dropped.
         */
        @Override
        public void onDrawLineFinish(Point[] arr_point) {
                for (int i = 0; i < arr_point.length; i++) {
                        HashMap<String, Double> tmp = mapfromScreenLocation(arr_point[i]);

                        PointBean pointBean = new PointBean(tmp.get("gps_lat"), tmp.get("gps_lng"));
                        int result = guidedModeBean.addPoint(pointBean);
                        // Unlike onMapClick, a result of 0 still draws a marker here; only a
                        // negative result ends the loop.
                        if(result >= 0){
                                addGuidedPoint(arr_point[i], result);
                        }else{
                                break;
                        }
                }
                // After a line is drawn, the draw tools are hidden and btn_point is shown, so it
                // is ready to stop or restart.
                btn_drawline.setVisibility(View.GONE);btn_drawpoint.setVisibility(View.GONE);btn_point.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE, because btn_drawline only reopens the overlay from
                // INVISIBLE.
                drawLineView_layout.setVisibility(View.INVISIBLE);


        }

        /**
         * Runs the command a confirm dialog was opened for, keyed by its layout id. Each start
         * disables its button for btn_delay_time first.
         */
        @Override
        public void onDialogSureClick(int layout_id) {
                switch (layout_id){
                        case R.layout.follow_set:
                                btn_follow.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                btn_follow.setEnabled(true);
                                        }
                                }, btn_delay_time);
                                btn_follow.setEnabled(false);
                                followBean.start();
                                break;
                        case R.layout.surround_set:
                                btn_surround.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                btn_surround.setEnabled(true);
                                        }
                                }, btn_delay_time);
                                btn_surround.setEnabled(false);
                                circleModeBean.start();
                                break;
                        case R.layout.guided_set:
                                btn_submit_point.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                btn_submit_point.setEnabled(true);
                                        }
                                },    btn_delay_time);
                                btn_submit_point.setEnabled(false);
                                guidedModeBean.start();
                                break;
                        // A failed or timed-out upload is resent here; the slow sleep time set at
                        // submit stays in effect.
                        case R.layout.guided_set_err:
                                guidedModeBean.sendGPSData();
                                break;
                        // Any active orbit, follow or guided mode is stopped before RTL starts,
                        // with a 50 ms pause after each stop.
                        case R.layout.flyback_set:
                                btn_flyBack.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                btn_flyBack.setEnabled(true);
                                        }
                                }, btn_delay_time);
                                btn_flyBack.setEnabled(false);
                                if(DroneStatusBean.checkCircleMode()){
                                        circleModeBean.stop();
                                        try {
                                                // Blocks the calling thread for 50 ms; if
                                                // interrupted, the trace is printed and the sequence
                                                // carries on.
                                                Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                        }
                                }
                                if(DroneStatusBean.checkFollowMode()){
                                        followBean.stop();
                                        try {
                                                Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                        }
                                }
                                if(DroneStatusBean.checkGuidedMode()){
                                        guidedModeBean.stop();
                                        try {
                                                Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                        }
                                }
                                // Starts once all active modes have been stopped, so at most 150
                                // ms of pauses come before it.
                                rtlModeBean.start();
                                break;
                }


        }

        /**
         * Only the two guided dialogs need cancel handling; cancelling the other dialogs does
         * nothing.
         */
        @Override
        public void onDialogCancelClick(int layout_id) {
                switch (layout_id){
                        case R.layout.guided_set_err:
                        case R.layout.guided_set:
                                // Cancelling either guided dialog sets the sleep time slowed at
                                // submit back to normal.
                                FlyControlBean.setSleepTime(FlyControlBean.FLYCONTROL_SLEEPTIME_NORMAL);
                        break;
                }
        }


        /**
         * Gets the parsed orbit reply as msg_id and result_code entries in a Bundle, and shows the
         * outcome on screen.
         */
        @Override
        public void onCircleResult(Bundle bundle) {
                int msg_id = bundle.getInt("msg_id");
                int result_code = bundle.getInt("result_code");
                // This is the same sys_type that callBack_rvsData routes to circleModeBean. An
                // error shows a toast, success switches the icon to the active state, and a
                // timeout shows a toast. Any other code is ignored.
                if(msg_id == BaseBean.RTMSG_DRONE_ENTRY_CIRCLE){
                        switch (result_code){
                                case CircleModeBean.CIRCLE_ENTRY_ERR:
                                        Toast.makeText(getApplicationContext(), R.string.entry_mode_err, Toast.LENGTH_SHORT).show();
                                        break;
                                case CircleModeBean.CIRCLE_ENTRY_SUCCESS:
                                        btn_surround.setImageResource(R.mipmap.btn_surrond2);
                                        break;
                                case CircleModeBean.CIRCLE_ENTRY_TIMEOUT:
                                        Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                                        break;
                        }
                }else{
                        Log.d(TAG, "onCircleResult: "+ msg_id);
                }

        }

        /**
         * Gets the parsed waypoint-upload reply and opens the next dialog. Success leads to
         * onDialogSureClick with guided_set; error or timeout leads to it with guided_set_err.
         */
        @Override
        public void onGuidedResult(Bundle bundle) {
                int msg_id = bundle.getInt("msg_id");
                int result_code = bundle.getInt("result_code");
                // This is the sys_type routed to guidedModeBean. Success asks for confirmation to
                // start, while an error or a timeout offers to resend. Other codes are ignored.
                if(msg_id == BaseBean.RTMSG_DRONE_GUIDED_GPS_DATA){
                        long current_time = 0;
                        switch (result_code){
                                case GuidedModeBean.GUIDED_MODE_SUCCESS:
                                        current_time = System.currentTimeMillis();
                                        // Throttle: a success at 10000 ms shows the dialog, a
                                        // repeat at 11500 ms is skipped (1500 is not over 2000),
                                        // and one at 12100 ms shows it again.
                                        if(current_time - last_guided_success_time > 2000){
                                                last_guided_success_time = System.currentTimeMillis();
                                                Dialog_Confirm confirm_dialg = new Dialog_Confirm();
                                                Bundle bundle1 = new Bundle();
                                                bundle1.putInt("layout_id", R.layout.guided_set);
                                                confirm_dialg.setArguments(bundle1);
                                                confirm_dialg.setDialogClickListener(this);
                                                confirm_dialg.show(getSupportFragmentManager(), "");
                                        }
                                        break;
                                case GuidedModeBean.GUIDED_MODE_ERR:
                                case GuidedModeBean.GUIDED_MODE_TIMEOUT:
                                        current_time = System.currentTimeMillis();
                                        Log.d(TAG, "onGuidedResult: "+result_code);
                                        // Uses its own timestamp, so an error dialog can appear
                                        // right after a success dialog.
                                        if(current_time - last_guided_err_time > 2000){
                                                last_guided_err_time = System.currentTimeMillis();
                                                Dialog_Confirm confirm_dialg = new Dialog_Confirm();
                                                Bundle bundle1 = new Bundle();
                                                bundle1.putInt("layout_id", R.layout.guided_set_err);
                                                confirm_dialg.setArguments(bundle1);
                                                confirm_dialg.setDialogClickListener(this);
                                                confirm_dialg.show(getSupportFragmentManager(), "");
                                        }
                                        break;
                        }
                }else{
                        Log.d(TAG, "onGuidedResult: "+ msg_id);
                }
        }

        /**
         * Two distance helpers with different units: getDistance returns kilometres from its own
         * formula, while getDistance2 returns metres from the Android Location class.
         */
        public static class CalulateTwoLanLon {
                /**
                 * 地球半径（千米）
                 */
                private static final double EARTH_RADIUS = 6378.137;

                /**
                 * Degrees to radians. For example, 180 becomes π.
                 */
                private static double rad(double d) {
                        return d * Math.PI / 180.0;
                }

                /**
                 * Haversine great-circle distance in kilometres on a sphere of radius
                 * EARTH_RADIUS. For example, one degree of latitude on the same longitude gives a
                 * = 0.0174533 and b = 0, so s = 0.0174533 × 6378.137 ≈ 111.3195 km.
                 */
                public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
                        Log.d(TAG, "getDistance PhoneFlyDistance ============= : lat1 = " + lat1 + ", lng1 = "+lng1+", lat2 = "+lat2+", lng2 = "+lng2);
                        double radLat1 = rad(lat1);
                        double radLat2 = rad(lat2);
                        double a = radLat1 - radLat2;
                        double b = rad(lng1) - rad(lng2);
                        Log.d(TAG, "getDistance PhoneFlyDistance ============= : radLat1 = " + radLat1 + ", radLat2 = "+radLat2+", a = "+a+", b = "+b);
                        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                                + Math.cos(radLat1) * Math.cos(radLat2)* Math.pow(Math.sin(b / 2), 2)));
                        Log.d(TAG, "getDistance PhoneFlyDistance 11111111 ============= : s = " + s);
                        s = s * EARTH_RADIUS;
                        Log.d(TAG, "getDistance PhoneFlyDistance 22222222 ============= : s = " + s);
                        // Rounds to four decimal places of a kilometre, which is 0.1 m. For
                        // example, 111.31949 becomes 111.3195.
                        s = Math.round(s * 10000) / 10000.0;
                        Log.d(TAG, "getDistance PhoneFlyDistance 33333333 ============= : s = " + s);
                        return s;
                }

                /**
                 * Location.distanceBetween writes metres into results[0]; the float is widened to
                 * double on return.
                 */
                public static double getDistance2(double lat1, double lon1, double lat2, double lon2){
                        float[] results = new float[1];
                        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
                        return results[0];
                }

        }

        /**
         * Gives the map the full screen size and moves the video container to a small bottom-left
         * box raised above the map. It also resets 3D, hides the joystick control and sets the off
         * button to its off state.
         */
        public void MapSwitchFullScrean() {
                //设置地图大小全屏
                RelativeLayout.LayoutParams publicLayoutParams = new RelativeLayout.LayoutParams(
                        rtPresenter.getScreenWidth(), rtPresenter.getScreenHeight());
                publicLayoutParams.leftMargin = 0;
                publicLayoutParams.bottomMargin = 0;
                mapviewSetLayoutParams(publicLayoutParams);

                //设置视频窗口大小缩小显示
                RelativeLayout.LayoutParams privateLayoutParams_small = new RelativeLayout.LayoutParams(
                        (int)getResources().getDimension(R.dimen.switch_button_width),
                        (int)getResources().getDimension(R.dimen.switch_button_height));
                privateLayoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                privateLayoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                privateLayoutParams_small.leftMargin = (int)getResources().getDimension(R.dimen.switch_button_margin_left);
                privateLayoutParams_small.bottomMargin = (int)getResources().getDimension(R.dimen.switch_button_margin_bottom);
                layout_content_surfaceView.setLayoutParams(privateLayoutParams_small);

                // Without bringToFront, the full-screen map would cover the small video and its
                // tap-to-swap listener.
                layout_content_surfaceView.bringToFront();

                mapFullScrean = true;
                // Needs btn_3d to carry a Boolean tag. When 3D is on, the icon and tag are reset,
                // so 3D is always off after a swap.
                if(((boolean)findViewById(R.id.btn_3d).getTag())){
                        ((ImageView)findViewById(R.id.btn_3d)).setImageResource(R.mipmap.btn_3d);
                        findViewById(R.id.btn_3d).setTag(false);
                }
                findViewById(R.id.layout_joystick_control).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.btn_off)).setImageResource(R.mipmap.btn_off);
                // btnOffStatus and the btn_off icon are changed together so they match.
                btnOffStatus = DRONE_STATUS_OFF;
        }

        /**
         * Reverses MapSwitchFullScrean: the map shrinks to the corner, the right texture view
         * fills the screen and all drawing tools are put away.
         */
        public void VideoSwitchFullScrean() {
                //设置地图窗口缩小显示
                RelativeLayout.LayoutParams privateLayoutParams_small = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.switch_button_width),
                        (int)getResources().getDimension(R.dimen.switch_button_height));
                privateLayoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                privateLayoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                privateLayoutParams_small.leftMargin = (int)getResources().getDimension(R.dimen.switch_button_margin_left);
                privateLayoutParams_small.bottomMargin =(int)getResources().getDimension(R.dimen.switch_button_margin_bottom);
                // The map and the video container get the same small layout. The right texture
                // view is then set to full screen; the small map, its track layer and
                // layout_map_control are raised above the video so they stay reachable.
                mapviewSetLayoutParams(privateLayoutParams_small);
                layout_content_surfaceView.setLayoutParams(privateLayoutParams_small);

                findViewById(R.id.layout_mapview).bringToFront();
                findViewById(R.id.layout_gps_track).bringToFront();
                findViewById(R.id.layout_map_control).bringToFront();

                //设置视频大小全屏显示
                RelativeLayout.LayoutParams publicLayoutParams = new RelativeLayout.LayoutParams(
                        rtPresenter.getScreenWidth(), rtPresenter.getScreenHeight());
                publicLayoutParams.leftMargin = 0;
                publicLayoutParams.bottomMargin = 0;
                // getTextTureViewRight is called each time rather than cached.
                getTextTureViewRight().setLayoutParams(publicLayoutParams);

                // Drawing needs the full-screen map, so point and line tools are hidden and
                // btn_point is shown.
                mapFullScrean = false;
                if(((boolean)findViewById(R.id.btn_3d).getTag())){
                        ((ImageView)findViewById(R.id.btn_3d)).setImageResource(R.mipmap.btn_3d);
                        findViewById(R.id.btn_3d).setTag(false);
                }
                findViewById(R.id.btn_drawline).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_drawpoint).setVisibility(View.INVISIBLE);
                findViewById(R.id.layout_gps_track1).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_point).setVisibility(View.VISIBLE);

                // Resets the point-mode toggle as onStart does, so the next btn_drawpoint click
                // enters point mode.
                findViewById(R.id.btn_drawpoint).setTag(true);
        }

    /**
     * Hides the panels around the video. The map control and video container are hidden only while
     * video is full screen, and the video container only when 3D is off.
     */
    public void hideAllView(){
        findViewById(R.id.layout_top).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_gps_track).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_joystick_content).setVisibility(View.INVISIBLE);
        // When the map is full screen, the map control and the small video stay visible, so the
        // map tools and the way back to video remain.
        if(!checkIsMapFullScrean()){
            findViewById(R.id.layout_map_control).setVisibility(View.INVISIBLE);
            if(!((boolean)findViewById(R.id.btn_3d).getTag())){
                findViewById(R.id.layout_content_surfaceView).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows every panel hidden by hideAllView, including those it kept. The surfaceView_small
     * listener calls it when btn_hide's tag is true.
     */
    public void showAllView(){
        findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_map_control).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_gps_track).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_content_surfaceView).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_joystick_content).setVisibility(View.VISIBLE);
        // With video full screen, the map control is raised again so the full-screen video doesn't
        // cover it.
        if(!checkIsMapFullScrean()){
            findViewById(R.id.layout_map_control).bringToFront();
        }
    }

}
