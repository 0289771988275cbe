/*
 * Shows live drone status on top of the map activity, driven by three java.util.Timer loops that
 * poll state and push it to the views. Every second a task posts work to the UI thread that reads
 * droneStatusBean and the static DroneStatusBean getters, then updates position, battery, GPS,
 * mode buttons, signal icons and arm state. Most icons are redrawn only when a cached last_* value
 * changes. Every 500 ms a second task copies the handset location into FollowBean and the static
 * map_first_load fields and centres the map once. Every 2 s a third task moves the handset marker
 * when PDOP is usable. onStart resets the display and starts all three loops, and onDestroy
 * cancels them.
 */
package com.calsatix.app.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatix.app.R;
import com.calsatix.app.bean.DroneStatusBean;
import com.calsatix.app.bean.FlyControlBean;
import com.calsatix.app.bean.FollowBean;
import com.rtspclient.RTDeviceCmd;

import java.util.Timer;
import java.util.TimerTask;

public class droneStatusActivity extends MapAdapterActivity {

    private static final String TAG = "droneStatusActivity";

    /**
     * These are static, so they are shared by every instance of this class. The 500 ms GPS task
     * writes them on its timer thread, and the delayed centring task reads them. They stay 0.0
     * until the first tick.
     */
    public static double map_first_load_lat = 0.0;
    public static double map_first_load_lng = 0.0;

    /**
     * Each loop keeps its task and timer as fields so that starting it again can cancel the
     * previous pair first.
     */
    private TimerTask updateDroneStatusTimerTask, sendGPSStatusTimerTask;
    private Timer updateDroneStatusTimer, sendGPSStatusTimer;
    private WifiManager wifiManager = null;
    private ImageView tv_conn_status;
    private TextView tv_gps, tv_distance, tv_height;
    private TextView farui_tv_gps_status;
    private ImageView btn_signal_gps, btn_distance, btn_height, btn_signal_wifi, btn_control_signal, btn_control_vol, btn_fly_vol;
    private LinearLayout lineLowBatteryReminder;
    /**
     * The last_* fields hold the value last drawn, so the 1 s tick changes an icon only when its
     * source value differs. Setting an int cache to -1 makes the next differing reading redraw.
     */
    private boolean last_followMode = false;
    private boolean last_circleMode = false;
    private boolean last_guidedMode = false;
    private boolean last_RTLMode = false;
    private int last_control_signal = -1;
    private int last_control_vol = -1;
    private int last_fly_vol = -1;
    /**
     * last_armed starts at DRONE_ARMED_LOCK. If the first reading is also lock, the lock branch is
     * skipped and the arm buttons keep their layout images and tags.
     */
    private int last_wifi_level = -1,last_armed = DroneStatusBean.DRONE_ARMED_LOCK;
    /**
     * This starts true and is cleared on the first 500 ms tick that has a location, so the map
     * centring is scheduled once per instance. onStart does not reset it.
     */
    private boolean map_first_load = true;
    public DroneStatusBean droneStatusBean;
    public ImageView btn_follow, btn_surround, btn_point, btn_flyBack;

    private Timer handsetMarkerTimer;
    private TimerTask handsetMarkerTimerTask;
    private TextView tvFlyBackReminder;
    private TextView tvVoltage;
    private TextView tvPower;
    private TextView tvFlyMode;
    private ImageView btn_unlock;
    private TextView tvIndoorModeTips;


    /**
     * Binds every status view into its field. The activity is registered as the click listener for
     * the four mode buttons and the connection icon, so those clicks reach this activity's
     * onClick.
     */
    private void initView() {


        tv_conn_status = findViewById(R.id.tv_conn_status);
        tv_gps = findViewById(R.id.tv_gps);
        tv_distance = findViewById(R.id.tv_distance);
        tv_height = findViewById(R.id.tv_height);
        farui_tv_gps_status = findViewById(R.id.farui_tv_gps_status);

        btn_signal_gps = findViewById(R.id.btn_signal_gps);
        btn_distance = findViewById(R.id.btn_distance);
        btn_height = findViewById(R.id.btn_height);
        btn_signal_wifi = findViewById(R.id.btn_signal_wifi);
        btn_control_signal = findViewById(R.id.btn_control_signal);
        btn_control_vol = findViewById(R.id.btn_control_vol);
        btn_fly_vol = findViewById(R.id.btn_fly_vol);

        btn_point = findViewById(R.id.btn_point);
        btn_surround = findViewById(R.id.btn_surround);
        btn_follow = findViewById(R.id.btn_follow);
        btn_flyBack = findViewById(R.id.btn_flyBack);
        lineLowBatteryReminder = findViewById(R.id.line_low_battery_reminder);
        tvFlyBackReminder = findViewById(R.id.tv_fly_back_reminder);
        tvFlyMode = findViewById(R.id.tv_flymode);
        tvIndoorModeTips = findViewById(R.id.tv_indoor_mode_tips);
        tvVoltage = findViewById(R.id.tv_voltage);
        tvPower = findViewById(R.id.tv_power);


        btn_flyBack.setOnClickListener(this);
        btn_point.setOnClickListener(this);
        btn_surround.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        tv_conn_status.setOnClickListener(this);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // The 1 s task reads this instance on every tick. The only thing this class does with it
        // is create it.
        droneStatusBean = new DroneStatusBean();
        // The application context supplies the WifiManager. The 1 s task reads its connection RSSI
        // to pick the wifi icon.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Cancels each loop's task and timer; Timer.cancel also ends that timer's thread. The null
     * checks cover a destroy that happens before onStart created them. The one-shot centring timer
     * is not tracked here because it cancels itself.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (null != updateDroneStatusTimerTask) {
            updateDroneStatusTimerTask.cancel();
        }
        if (null != updateDroneStatusTimer) {
            updateDroneStatusTimer.cancel();
        }
        if (null != sendGPSStatusTimerTask) {
            sendGPSStatusTimerTask.cancel();
        }
        if (null != sendGPSStatusTimer) {
            sendGPSStatusTimer.cancel();
        }

        if (null != handsetMarkerTimerTask) {
            handsetMarkerTimerTask.cancel();
        }
        if (null != handsetMarkerTimer) {
            handsetMarkerTimer.cancel();
        }

    }

    /**
     * Resets the indicators before the loops start, and each loop runs its first tick at once.
     * Resetting last_RTLMode to false matters: if RTL is still active, the first tick sees true !=
     * false and makes the reminder visible again. The follow, circle and guided caches are not
     * reset here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showDisconnected();
        lineLowBatteryReminder.setVisibility(View.INVISIBLE);
        tvFlyBackReminder.setVisibility(View.INVISIBLE);
        last_RTLMode = false;
        tvIndoorModeTips.setVisibility(View.INVISIBLE);
        updateDroneStatus();
        updateHandsetMarkerTimer();
        sendGPSStatus();
    }

    /**
     * Shows the disconnected state while the superclass reports loading.
     */
    @Override
    public void callBack_loading() {
        super.callBack_loading();
        showDisconnected();
    }

    /**
     * Sets the wifi and drone-battery icons to their zero images and their caches to -1. The next
     * tick's reading then differs from the cache and redraws, even when the wifi level is 0.
     */
    private void showDisconnected() {
        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
        last_wifi_level = -1;
        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_0);
        last_fly_vol = -1;
    }

    /**
     * Hides the background image and shows the connected icon whatever isLoadOK is. It sets four
     * caches to -1 so the next tick redraws those icons.
     */
    @Override
    public void callBack_loadEnd(boolean isLoadOK) {
        super.callBack_loadEnd(isLoadOK);
        findViewById(R.id.iv_bg).setVisibility(View.GONE);
        tv_conn_status.setImageResource(R.mipmap.aircraft_connected);
        last_control_signal = -1;
        last_control_vol = -1;
        last_fly_vol = -1;
        last_wifi_level = -1;
    }

    /**
     * Cancels any previous status loop and schedules a new one: first run at 0 ms, then every 1000
     * ms with fixed delay. The timer thread only posts a Runnable, and all view work happens on
     * the UI thread. The try covers only the posting; the Runnable runs later, outside it.
     */
    private void updateDroneStatus() {

        if (null != updateDroneStatusTimerTask) {
            updateDroneStatusTimerTask.cancel();
        }
        if (null != updateDroneStatusTimer) {
            updateDroneStatusTimer.cancel();
        }
        updateDroneStatusTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    droneStatusActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While disconnected, the whole tick is skipped and every indicator
                            // keeps its last value.
                            if (!RTDeviceCmd.checkConnectState()) {
                                Log.d(TAG, "updateDroneStatus: disconnect");
                                return;
                            }
                            // The drone marker is moved on every tick, not only when the position
                            // changes.
                            droneUpdatePos(droneStatusBean.getLat(), droneStatusBean.getLon());
                            // Any low-battery value other than DRONE_BAT_NORMAL shows the
                            // reminder.
                            if (DroneStatusBean.DRONE_BAT_NORMAL != droneStatusBean.getLowBat()) {
                                lineLowBatteryReminder.setVisibility(View.VISIBLE);
                            } else {
                                lineLowBatteryReminder.setVisibility(View.INVISIBLE);
                            }

                            Log.d(TAG, "run: DroneStatusBean.getFlightMode() = " + DroneStatusBean.getFlightMode());
                            // The flight mode comes from a static getter, unlike the instance
                            // reads around it. Mode 0 also shows the indoor-mode tip.
                            tvFlyMode.setText("FlyMode："+DroneStatusBean.getFlightMode());
                            if(DroneStatusBean.getFlightMode() == 0 ){
                                tvIndoorModeTips.setVisibility(View.VISIBLE);
                            }else{
                                tvIndoorModeTips.setVisibility(View.INVISIBLE);
                            }


                            // Zero or negative satellite counts all show "0" with the first GPS
                            // icon; for example, -1 shows "0".
                            if (0 >= droneStatusBean.getNumSV()) {
                                tv_gps.setText("0");
                                btn_signal_gps.setImageResource(R.mipmap.btn_signal_gps);
                            } else {
                                tv_gps.setText("" + droneStatusBean.getNumSV());
                                btn_signal_gps.setImageResource(R.mipmap.btn_signal_gps2);
                            }
                            // Distance and altitude are rewritten on every tick, with "m" appended
                            // to the raw value.
                            tv_distance.setText(droneStatusBean.getDistance() + "m");
                            tv_height.setText(droneStatusBean.getAltitude() + "m");

                            // The GPS label depends on flight mode, not on the satellite count.
                            // For example, mode 0 with 8 satellites shows "NO GPS" in red while
                            // tv_gps shows "8".
                            if (droneStatusBean.getFlightMode() > 0) {
                                farui_tv_gps_status.setText("GPS");
                                farui_tv_gps_status.setTextColor(Color.WHITE);
                            } else {
                                farui_tv_gps_status.setText("NO GPS");
                                farui_tv_gps_status.setTextColor(Color.RED);
                            }


                            // The follow, circle, guided and RTL buttons each swap between a
                            // normal and an active image only when their mode flag changes. The
                            // cache is updated after the swap.
                            if (last_followMode != droneStatusBean.checkFollowMode()) {
                                if (droneStatusBean.checkFollowMode()) {
                                    btn_follow.setImageResource(R.mipmap.btn_follow2);
                                } else {
                                    btn_follow.setImageResource(R.mipmap.btn_follow);
                                }
                                last_followMode = droneStatusBean.checkFollowMode();
                            }
                            if (last_circleMode != droneStatusBean.checkCircleMode()) {
                                if (droneStatusBean.checkCircleMode()) {
                                    btn_surround.setImageResource(R.mipmap.btn_surrond2);
                                } else {
                                    btn_surround.setImageResource(R.mipmap.btn_surrond);
                                }
                                last_circleMode = droneStatusBean.checkCircleMode();
                            }
                            // The FlyControlBean sleep time is switched only on a guided-mode
                            // transition: slow while guided, normal otherwise. It is not re-applied on
                            // every tick.
                            if (last_guidedMode != droneStatusBean.checkGuidedMode()) {
                                if (droneStatusBean.checkGuidedMode()) {
                                    FlyControlBean.setSleepTime(FlyControlBean.FLYCONTROL_SLEEPTIME_SLOW);
                                    btn_point.setImageResource(R.mipmap.btn_point2);
                                } else {
                                    FlyControlBean.setSleepTime(FlyControlBean.FLYCONTROL_SLEEPTIME_NORMAL);
                                    btn_point.setImageResource(R.mipmap.btn_point);
                                }
                                last_guidedMode = droneStatusBean.checkGuidedMode();
                            }
                            // RTL also shows or hides the fly-back reminder text along with the
                            // button image.
                            if (last_RTLMode != droneStatusBean.checkRTLMode()) {
                                if (droneStatusBean.checkRTLMode()) {
                                    btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                                    tvFlyBackReminder.setVisibility(View.VISIBLE);
                                } else {
                                    btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                                    tvFlyBackReminder.setVisibility(View.INVISIBLE);
                                }
                                last_RTLMode = droneStatusBean.checkRTLMode();
                            }

                            // Levels 1 to 3 have their own icons, 4 and 5 share the top icon, and
                            // any other value, including 0, shows the level-0 icon.
                            if(last_control_signal != droneStatusBean.getControlSignal()){
                                switch (droneStatusBean.getControlSignal()){
                                    case 1:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_1);
                                        break;
                                    case 2:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_2);
                                        break;
                                    case 3:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_3);
                                        break;
                                    case 4:
                                    case 5:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_4);
                                        break;
                                    default:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_0);
                                        break;
                                }
                                last_control_signal = droneStatusBean.getControlSignal();
                            }

                            // The cache is updated before the switch. A value outside 0 to 5 has
                            // no case, so the icon stays as it was and is not checked again until
                            // the value changes.
                            if (last_control_vol != droneStatusBean.getControlVol()) {
                                last_control_vol = droneStatusBean.getControlVol();
                                switch (last_control_vol) {
                                    case 0:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_0);
                                        break;
                                    case 1:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_1);
                                        break;
                                    case 2:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_2);
                                        break;
                                    case 3:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_3);
                                        break;
                                    case 4:
                                    case 5:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_4);
                                        break;
                                }
                            }

                            // Both texts are rewritten on every tick, with the raw voltage and
                            // battery values.
                            tvVoltage.setText("无人机电压：" + droneStatusBean.getFlyBatVol() + "V");
                            tvPower.setText("无人机电量：" + droneStatusBean.getFlyVol() + "格");
                            Log.d(TAG, "last_fly_vol: " + last_fly_vol + " " + droneStatusBean.getFlyVol());
                            // Values 0 and 1 both show the _1 icon. Values outside 0 to 4 leave
                            // the icon unchanged but still update the cache.
                            if (last_fly_vol != droneStatusBean.getFlyVol()) {
                                last_fly_vol = droneStatusBean.getFlyVol();
                                switch (last_fly_vol) {
                                    case 0:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_1);
                                        break;
                                    case 1:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_1);
                                        break;
                                    case 2:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_2);
                                        break;
                                    case 3:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_3);
                                        break;
                                    case 4:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_4);
                                        break;
                                }
                            }

                            // RSSI buckets: (-65, 0) gives 3, (-75, -65] gives 2 and (-100, -75]
                            // gives 1. Everything else, including 0 and values at or below -100,
                            // gives 0. For example, -70 falls in (-75, -65] and gives level 2.
                            int wifi_rssi = wifiManager.getConnectionInfo().getRssi();
                            Log.d(TAG, "wifi_rssi: " + wifi_rssi);
                            int wifi_level = 0;
                            if (wifi_rssi < 0 && wifi_rssi > -65) {
                                wifi_level = 3;
                            } else if (wifi_rssi <= -65 && wifi_rssi > -75) {
                                wifi_level = 2;
                            } else if (wifi_rssi <= -75 && wifi_rssi > -100) {
                                wifi_level = 1;
                            } else {
                                wifi_level = 0;
                            }
                            if (last_wifi_level != wifi_level) {
                                switch (wifi_level) {
                                    case 1:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_1);
                                        break;
                                    case 2:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_2);
                                        break;
                                    case 3:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_3);
                                        break;
                                    default:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
                                        break;
                                }
                                last_wifi_level = wifi_level;
                            }




                            Log.d("getArmed", "DroneStatusBean.getArmed()000000000000000000: " + DroneStatusBean.getArmed());
                            // lock resets both buttons to the lock and up images and tags. unlock
                            // changes only the unlock button. flying turns the up button into
                            // down. Any other value updates the cache without changing the views.
                            // The tags are BaseDroneControlActivity constants attached to the
                            // views.
                            if (last_armed != DroneStatusBean.getArmed()) {
                                Log.d("getArmed", "DroneStatusBean.getArmed()11111111111111: " + DroneStatusBean.getArmed());
                                last_armed = DroneStatusBean.getArmed();
                                // Both buttons are looked up each time the arm state changes. This
                                // local btn_unlock shadows the field of the same name.
                                ImageView btn_unlock = findViewById(R.id.btn_unlock);
                                ImageView btn_up = findViewById(R.id.btn_up);
                                Log.d("getArmed", "DroneStatusBean.DRONE_ARMED_LOCK2222222222: " + DroneStatusBean.DRONE_ARMED_LOCK + ", last_armed = " + last_armed);
                                if (last_armed == DroneStatusBean.DRONE_ARMED_LOCK) {
                                    btn_unlock.setImageResource(R.mipmap.btn_lock);
                                    btn_unlock.setTag(BaseDroneControlActivity.DRONE_STATUS_LOCK);
                                    btn_up.setTag(BaseDroneControlActivity.DRONE_STATUS_UP);
                                    btn_up.setImageResource(R.mipmap.btn_up);
                                } else if (last_armed == DroneStatusBean.DRONE_ARMED_UNLOCK) {
                                    btn_unlock.setImageResource(R.mipmap.btn_unlock);
                                    btn_unlock.setTag(BaseDroneControlActivity.DRONE_STATUS_UNLOCK);
                                } else if (last_armed == DroneStatusBean.DRONE_ARMED_FLYING) {
                                    btn_up.setTag(BaseDroneControlActivity.DRONE_STATUS_DOWN);
                                    btn_up.setImageResource(R.mipmap.btn_down);
                                    btn_unlock.setImageResource(R.mipmap.btn_unlock);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        };
        // A new Timer is created on each start because a cancelled Timer cannot schedule again.
        updateDroneStatusTimer = new Timer();
        updateDroneStatusTimer.schedule(updateDroneStatusTimerTask, 0, 1000);
    }

    /**
     * Cancels any previous GPS loop and runs a new one at once and then every 500 ms. When
     * getCurrentLocation returns null, lat and lng stay 0, so FollowBean and the static fields
     * receive 0, 0 on that tick. getCurrentLocation is called again for each read.
     */
    private void sendGPSStatus() {
        Log.d(TAG, "-------sendGPSStatus------");
        if (null != sendGPSStatusTimerTask) {
            sendGPSStatusTimerTask.cancel();
        }
        if (null != sendGPSStatusTimer) {
            sendGPSStatusTimer.cancel();
        }
        sendGPSStatusTimerTask = new TimerTask() {
            @Override
            public void run() {
                double lat = 0, lng = 0;
                try {
                    if (null != getCurrentLocation()) {
                        lat = getCurrentLocation().getLatitude();
                        lng = getCurrentLocation().getLongitude();
                    }

                    getSatelliteNum();
                    getPdop();
                    getFixMode();
                    // FollowBean gets the handset coordinates on every tick.
                    FollowBean.setLatitude(lat);
                    FollowBean.setLongitude(lng);
                    map_first_load_lat = lat;
                    map_first_load_lng = lng;

                    // On the first fix, center the map on the handset after a short delay
                    if (map_first_load && null != getCurrentLocation()) {
                        // The centring task runs 1500 ms later on its own timer. It reads the
                        // static fields at that time, so it uses the newest coordinates written by
                        // the 500 ms loop, about three ticks after the one that scheduled it.
                        // setMapType runs before handsetUpdatePos on the UI thread.
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {

                            @Override

                            public void run() {

                                droneStatusActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "map_first_load_lat: " + map_first_load_lat);
                                        Log.d(TAG, "map_first_load_lng: " + map_first_load_lng);
                                        setMapType(map_first_load_lat, map_first_load_lng);
                                        handsetUpdatePos(map_first_load_lat, map_first_load_lng);
                                    }
                                });
                                // One-shot: the timer's thread ends once the centring is posted.
                                timer.cancel();

                            }

                        };

                        timer.schedule(task, 1500);

                        // Cleared only once a location was available, so the one-time
                        // centering never uses 0, 0.
                        map_first_load = false;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        };
        sendGPSStatusTimer = new Timer();
        sendGPSStatusTimer.schedule(sendGPSStatusTimerTask, 0, 500);
    }

    /**
     * Cancels any previous marker loop and runs a new one at once and then every 2000 ms. The PDOP
     * check runs on the timer thread, where 0 is treated as no fix: 2.5 passes, while 12 or 0
     * returns early. The UI-thread Runnable reads the location again and skips the update if it
     * has become null by then.
     */
    private void updateHandsetMarkerTimer() {
        if (null != handsetMarkerTimerTask) {
            handsetMarkerTimerTask.cancel();
        }
        if (null != handsetMarkerTimer) {
            handsetMarkerTimer.cancel();
        }
        handsetMarkerTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {

                    double PDOP = getPdop();
                    // Only move the handset marker when the fix precision is usable
                    if (!(PDOP <= 10 && PDOP != 0)) {
                        return;
                    }
                    droneStatusActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getCurrentLocation()) {
                                handsetUpdatePos(getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        };
        handsetMarkerTimer = new Timer();
        handsetMarkerTimer.schedule(handsetMarkerTimerTask, 0, 2 * 1000);
    }

}
