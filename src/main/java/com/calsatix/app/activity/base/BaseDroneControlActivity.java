/*
 * Builds the flight screen on top of the GPS base activity. It inflates the base, joystick, map
 * and control layouts into the preview container, wires the flight buttons and feeds stick
 * positions into FlyControlBean. A sampler thread is started by callBack_loadEnd and stopped by
 * callBack_loading or onDestroy. Every 100 ms it reads both joysticks and writes throttle, yaw,
 * roll and pitch, using mid values while the control panel is off. Taps check DroneStatusBean's
 * armed state before sending takeoff, landing, lock/unlock or calibration commands, and most
 * buttons disable themselves for 1.5 s after a tap. onStart resets the toggles to their defaults.
 */
package com.calsatix.app.activity.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dash.Const;
import com.calsatix.app.R;
import com.calsatix.app.bean.DroneStatusBean;
import com.calsatix.app.bean.FlyControlBean;
import com.calsatix.app.utils.CMDSendUtil;
import com.calsatix.app.utils.SoundPlayUtils;
import com.calsatix.app.view.JoystickControlView;

public class BaseDroneControlActivity extends BaseGPSActivity {

    private static final String TAG = "BaseDroneControl";

    public RelativeLayout layout_joystick_content;
    public RelativeLayout layout_map_content;
    public RelativeLayout layout_control_content;
    private View joystickView;
    private RelativeLayout layout_joystick_control;
    private JoystickControlView JoystickControlViewLeft, JoystickControlViewRight;

    private ImageView btn_off;
    private ImageView btn_unlock;
    private ImageView yuntai_up;
    private ImageView yuntai_down;
    /**
     * Cleared by callBack_loading and onDestroy and set again by callBack_loadEnd. Because it
     * starts true, callBack_loadEnd starts a sampler only after callBack_loading has cleared it.
     */
    private volatile boolean JoystickControlRunnableRun = true;
    /**
     * Numbers the samplers that callBack_loadEnd starts. An older one that wakes to find the flag
     * set again leaves, so a quick reload does not leave two samplers running.
     */
    private volatile int JoystickControlRunnableNumber = 0;
    /**
     * Values stored in btn_up's tag. UP means the next tap tries takeoff, and DOWN means it tries
     * landing.
     */
    public static int DRONE_STATUS_UP = 0;
    public static int DRONE_STATUS_DOWN = 1;
    /**
     * Tag values for btn_speed and btn_head. They are also passed straight to
     * FlyControlBean.setTrimPitch and setCFMode, so 0 and 1 are exactly what those setters
     * receive.
     */
    private int DRONE_SPEED_LOW = 0, DRONE_SPEED_HIGH = 1;
    private int DRONE_CFMODE_NORMAL = 0, DRONE_CFMODE_NOHEAD = 1;

    /**
     * Tag values for btn_unlock. true means the screen shows locked and the next tap asks to
     * unlock; false means the reverse.
     */
    public static boolean DRONE_STATUS_LOCK = true;
    public static boolean DRONE_STATUS_UNLOCK = false;
    private ImageView btn_up;
    private ImageView btn_stop;
    private ImageView btn_fix;
    private ImageView btn_flip;
    private ImageView btn_speed;
    private ImageView btn_head;
    /**
     * Set true by onStart and false by any btn_off tap.
     */
    private boolean isFirstFly = true;
    public int DRONE_STATUS_ON = 1;
    public int DRONE_STATUS_OFF = 0;
    /**
     * Mirrors whether the stick panel is visible. The sampler reads it from its own thread to
     * choose between live stick values and mid values.
     */
    public int btnOffStatus = DRONE_STATUS_OFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载资源
        SoundPlayUtils.init(getApplicationContext());
        // SoundPlayUtils.init must run before the yuntai buttons call SoundPlayUtils.play in
        // onClick.
        hideUI();// 隐藏控件
        setCustomerAndFolders();
        // The layouts are inflated with a null parent, so attributes on each layout's root that
        // need a parent are not applied. Each one is then added to its container. rtLayoutPreView
        // comes from the superclass, so super.onCreate has to run first.
        View controlView = getLayoutInflater().inflate(R.layout.activity_base, null);
        rtLayoutPreView.addView(controlView);

        layout_joystick_content = findViewById(R.id.layout_joystick_content);
        joystickView = getLayoutInflater().inflate(R.layout.activity_joystick, null);
        layout_joystick_content.addView(joystickView);

        layout_map_content = findViewById(R.id.layout_map_content);
        View mapView = getLayoutInflater().inflate(R.layout.activity_map, null);
        layout_map_content.addView(mapView);

        layout_control_content = findViewById(R.id.layout_control_content);
        View controlView1 = getLayoutInflater().inflate(R.layout.activity_control, null);
        layout_control_content.addView(controlView1);

        // initView looks up views that live in the joystick and control layouts added above.
        // Calling it any earlier would leave those fields null.
        initView();

    }

    /**
     * The SDK's customer id and the phone's media folders. The launcher sets them too, so that the
     * media chooser lists these folders before the flight screen has opened.
     */
    public static void setCustomerAndFolders() {
        // 设置厂商客户ID
        Const.setCustomerID("0x46525F014600");
        // 设置文件夹
        Const.setFileFolder("X-GPS", "X-GPS_Video", "X-GPS_Image", "DCIM/X-GPS/X-GPS");
    }

    /**
     * Looks up both sticks and the ten buttons and makes this activity the click listener for all
     * ten. Only the left stick gets setDirection(false).
     */
    private void initView() {
        JoystickControlViewLeft = findViewById(R.id.JoystickControlViewLeft);
        JoystickControlViewLeft.setDirection(false);
        JoystickControlViewLeft.setOnMoveChangeListener(JoystickControlViewLeftMoveChangeListener);
        JoystickControlViewRight = findViewById(R.id.JoystickControlViewRight);
        JoystickControlViewRight.setOnMoveChangeListener(JoystickControlViewRightMoveChangeListener);
        layout_joystick_control = findViewById(R.id.layout_joystick_control);

        btn_off = findViewById(R.id.btn_off);
        btn_off.setOnClickListener(this);
        btn_unlock = findViewById(R.id.btn_unlock);
        btn_unlock.setOnClickListener(this);
        btn_up = findViewById(R.id.btn_up);
        btn_up.setOnClickListener(this);
        btn_stop = findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(this);
        btn_fix = findViewById(R.id.btn_fix);
        btn_fix.setOnClickListener(this);
        btn_flip = findViewById(R.id.btn_flip);
        btn_flip.setOnClickListener(this);
        btn_speed = findViewById(R.id.btn_speed);
        btn_speed.setOnClickListener(this);
        btn_head = findViewById(R.id.btn_head);
        btn_head.setOnClickListener(this);
        yuntai_up = findViewById(R.id.yuntai_up);
        yuntai_up.setOnClickListener(this);
        yuntai_down = findViewById(R.id.yuntai_down);
        yuntai_down.setOnClickListener(this);

    }

    /**
     * Both listeners are empty because stick values are not pushed on each move. The sampler
     * thread polls them instead.
     */
    private JoystickControlView.OnMoveChangeListener JoystickControlViewLeftMoveChangeListener = new JoystickControlView.OnMoveChangeListener() {

        @Override
        public void onMoveChange(float rad1, float rad2) {
        }
    };

    private JoystickControlView.OnMoveChangeListener JoystickControlViewRightMoveChangeListener = new JoystickControlView.OnMoveChangeListener() {

        @Override
        public void onMoveChange(float rad1, float rad2) {

        }
    };

    /**
     * Runs on every start, so returning here always shows and sends locked, grounded, hidden
     * sticks, low speed and normal mode, whatever state was left behind.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // 状态默认
        btn_unlock.setTag(DRONE_STATUS_LOCK);
        btn_unlock.setImageResource(R.mipmap.btn_lock);

        btn_off.setTag(false);
        layout_joystick_control.setVisibility(View.INVISIBLE);
        btn_off.setImageResource(R.mipmap.btn_off);
        // With the panel off, the sampler writes mid stick values until btn_off is tapped.
        FlyControlBean.setCtrlPanel(0);
        btnOffStatus = DRONE_STATUS_OFF;
        btn_up.setTag(DRONE_STATUS_UP);
        btn_up.setImageResource(R.mipmap.btn_up);

        btn_speed.setTag(DRONE_SPEED_LOW);
        btn_speed.setImageResource(R.mipmap.btn_speed_low);
        // DRONE_SPEED_LOW (0) goes to setTrimPitch to match the low-speed icon. The speed tap then
        // toggles between 0 and 1.
        FlyControlBean.setTrimPitch(DRONE_SPEED_LOW);
        isFirstFly = true;
        btn_head.setTag(DRONE_CFMODE_NORMAL);
        FlyControlBean.setCFMode(DRONE_CFMODE_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the sampler at its next check, within about 100 ms.
        // FlyControlBean and the command connection are then shut down.
        JoystickControlRunnableRun = false;
        FlyControlBean.destroy();
        CMDSendUtil.disconnect();
        System.gc();
    }

    private Runnable JoystickControlRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on its own thread. Only the flag or a newer sampler stops it; an interrupt merely
            // cuts the current sleep short.
            Thread.currentThread().setName("JoystickControlRunnable");
            // The number is read once. callBack_loadEnd increments the shared number each time it
            // starts a new sampler, so this one leaves at its next check. For example, sampler 1
            // sleeps, loading then loadEnd run and the number becomes 2; sampler 1 wakes, sees 1
            // != 2 and breaks.
            final int number = JoystickControlRunnableNumber;
            while (JoystickControlRunnableRun && number == JoystickControlRunnableNumber) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep, so a sampler stopped during its sleep writes no
                // further values.
                if (JoystickControlRunnableRun && number == JoystickControlRunnableNumber) {
                    // The left stick gives throttle (Y) and yaw (X), and the right stick gives
                    // roll (X) and pitch (Y). Each axis is requested with FlyControlBean's min and
                    // max for that axis.
                    int Thro = JoystickControlViewLeft.getYValue(FlyControlBean.THRO_MIN_VALUE, FlyControlBean.THRO_MAX_VALUE);
                    int Yaw = JoystickControlViewLeft.getXValue(FlyControlBean.YAW_MIN_VALUE, FlyControlBean.YAW_MAX_VALUE);
                    int Roll = JoystickControlViewRight.getXValue(FlyControlBean.ROLL_MIN_VALUE, FlyControlBean.ROLL_MAX_VALUE);
                    int Pitch = JoystickControlViewRight.getYValue(FlyControlBean.PITCH_MIN_VALUE, FlyControlBean.PITCH_MAX_VALUE);
                    // 控制面板关闭时摇杆回中
                    if (btnOffStatus == DRONE_STATUS_OFF) {
                        Thro = FlyControlBean.THRO_MID_VALUE;
                        Yaw = FlyControlBean.YAW_MID_VALUE;
                        Roll = FlyControlBean.ROLL_MID_VALUE;
                        Pitch = FlyControlBean.PITCH_MID_VALUE;
                    }

                    // Values are written on every cycle, so closing the panel replaces live stick
                    // values with mid values on the next sample.
                    FlyControlBean.setThro(Thro);
                    FlyControlBean.setYaw(Yaw);
                    FlyControlBean.setRoll(Roll);
                    FlyControlBean.setPitch(Pitch);
                } else {
                    break;
                }

            }

        }
    };

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.btn_fix:
                // Level calibration is sent only while the drone is locked. Otherwise the tap does
                // nothing and the button stays enabled.
                if (DroneStatusBean.getArmed() == DroneStatusBean.DRONE_ARMED_LOCK) {
                    // postDelayed runs the re-enable on the UI thread after 1500 ms. Taps inside
                    // that window reach a disabled button and are ignored. The same pattern guards
                    // most of the buttons below.
                    btn_fix.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_fix.setEnabled(true);
                        }
                    }, 1500);
                    btn_fix.setEnabled(false);
                    FlyControlBean.enableLevelCor();
                }

                break;

            case R.id.btn_flip:
                // Uses the same lock-only guard as btn_fix but calls enableMagCor. When the drone
                // is not locked, the tap does nothing and leaves the button enabled.
                if (DroneStatusBean.getArmed() == DroneStatusBean.DRONE_ARMED_LOCK) {
                    btn_flip.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_flip.setEnabled(true);
                        }
                    }, 1500);
                    btn_flip.setEnabled(false);
                    FlyControlBean.enableMagCor();
                }
                break;

            case R.id.btn_head:
                btn_head.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_head.setEnabled(true);
                    }
                }, 1500);
                btn_head.setEnabled(false);

                // The cast relies on onStart having stored an Integer tag. Mode toggles NORMAL (0)
                // to NOHEAD (1) and back. Unlike speed, the icon does not change.
                int status = (int) btn_head.getTag();
                if (status == DRONE_CFMODE_NORMAL) {
                    FlyControlBean.setCFMode(DRONE_CFMODE_NOHEAD);
                    btn_head.setTag(DRONE_CFMODE_NOHEAD);
                } else {
                    FlyControlBean.setCFMode(DRONE_CFMODE_NORMAL);
                    btn_head.setTag(DRONE_CFMODE_NORMAL);
                }
                break;
            case R.id.btn_speed:

                btn_speed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_speed.setEnabled(true);
                    }
                }, 1500);
                btn_speed.setEnabled(false);

                // Toggles trim pitch and swaps the icon. For example, tag 0 sends setTrimPitch(1),
                // stores 1 and shows the high-speed icon.
                int speedStatus = (int) btn_speed.getTag();
                if (speedStatus == DRONE_SPEED_LOW) {
                    FlyControlBean.setTrimPitch(DRONE_SPEED_HIGH);
                    btn_speed.setTag(DRONE_SPEED_HIGH);
                    btn_speed.setImageResource(R.mipmap.btn_speed_high);
                } else {
                    FlyControlBean.setTrimPitch(DRONE_SPEED_LOW);
                    btn_speed.setTag(DRONE_SPEED_LOW);
                    btn_speed.setImageResource(R.mipmap.btn_speed_low);
                }
                break;

            case R.id.btn_stop:

                btn_stop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_stop.setEnabled(true);
                    }
                }, 1500);
                btn_stop.setEnabled(false);

                // Stop is sent whatever the armed state, limited only by the 1.5 s lockout.
                FlyControlBean.enableStop();
                break;

            case R.id.btn_up:
                btn_up.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_up.setEnabled(true);
                    }
                }, 1500);
                btn_up.setEnabled(false);

                int droneFlyStatus = (int) btn_up.getTag();
                // Takeoff is sent only while the drone is locked or unlocked, and landing only
                // while it is flying. The tag and icon change only when a command is sent, but the
                // button is locked for 1.5 s either way.
                if (droneFlyStatus == DRONE_STATUS_UP) {
                    if (DroneStatusBean.getArmed() < DroneStatusBean.DRONE_ARMED_FLYING) {
                        FlyControlBean.enableAutoTakeoff();
                        // On takeoff the lock icon also switches to unlocked, while btn_unlock's
                        // tag is left as it was.
                        btn_up.setTag(DRONE_STATUS_DOWN);
                        btn_up.setImageResource(R.mipmap.btn_down);
                        btn_unlock.setImageResource(R.mipmap.btn_unlock);
                    }
                } else {
                    if (DroneStatusBean.getArmed() == DroneStatusBean.DRONE_ARMED_FLYING) {
                        FlyControlBean.enableAutoLand();
                        btn_up.setTag(DRONE_STATUS_UP);
                        btn_up.setImageResource(R.mipmap.btn_up);
                    }
                }
                break;
            case R.id.btn_unlock:
                // When getNumSV() returns 0, the tap returns before the lockout is set. The button
                // stays enabled and nothing is sent.
                if (DroneStatusBean.getNumSV() == 0) {
                    return;
                }
                btn_unlock.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_unlock.setEnabled(true);
                    }
                }, 1500);
                btn_unlock.setEnabled(false);

                // The tag records what the screen shows, and a command is sent only if the drone's
                // reported armed state matches it. With tag true and armed LOCK, the icon turns to
                // unlocked, the tag becomes false and enableLockUnlock is sent. With tag true but
                // armed UNLOCK, the tap returns without a command, and the button stays disabled
                // for 1.5 s.
                boolean droneArmeStatus = (boolean) btn_unlock.getTag();
                if (droneArmeStatus) {
                    Log.d(TAG, "DroneStatusBean.getArmed()不等于0: " + DroneStatusBean.getArmed());
                    if (DroneStatusBean.getArmed() == DroneStatusBean.DRONE_ARMED_LOCK) {
                        btn_unlock.setImageResource(R.mipmap.btn_unlock);
                        btn_unlock.setTag(DRONE_STATUS_UNLOCK);
                    } else {
                        return;
                    }
                } else {
                    Log.d(TAG, "DroneStatusBean.getArmed()不等于1: " + DroneStatusBean.getArmed());
                    if (DroneStatusBean.getArmed() == DroneStatusBean.DRONE_ARMED_UNLOCK) {
                        btn_unlock.setImageResource(R.mipmap.btn_lock);
                        btn_unlock.setTag(DRONE_STATUS_LOCK);
                    } else {
                        return;
                    }
                }

                // The same call is made for both lock and unlock.
                FlyControlBean.enableLockUnlock();

                break;
            case R.id.btn_off:
                btn_off.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_off.setEnabled(true);
                    }
                }, 1500);
                btn_off.setEnabled(false);

                isFirstFly = false;
                // Visibility, not btnOffStatus, decides the direction, and both change together so
                // the sampler sees the new state on its next cycle. setCtrlPanel gets 1 when the
                // panel is shown and 0 when it is hidden.
                int visibility = layout_joystick_control.getVisibility();
                if (visibility != View.VISIBLE) {
                    layout_joystick_control.setVisibility(View.VISIBLE);
                    btn_off.setImageResource(R.mipmap.btn_on);
                    FlyControlBean.setCtrlPanel(1);
                    btnOffStatus = DRONE_STATUS_ON;
                } else {
                    layout_joystick_control.setVisibility(View.INVISIBLE);
                    btn_off.setImageResource(R.mipmap.btn_off);
                    FlyControlBean.setCtrlPanel(0);
                    btnOffStatus = DRONE_STATUS_OFF;
                }
                break;

            case R.id.yuntai_up:
                // Sound 4 plays and one up or down step is sent for each tap. These two buttons
                // have no lockout.
                SoundPlayUtils.play(4);
                FlyControlBean.setPTZ_V_Up();
                break;
            case R.id.yuntai_down:
                SoundPlayUtils.play(4);
                FlyControlBean.setPTZ_V_Down();
                break;

        }
    }

    /**
     * Stops the sampler and shuts down FlyControlBean and the command connection while the
     * superclass reloads. Clearing the flag here is what lets callBack_loadEnd start a fresh
     * sampler later.
     */
    @Override
    public void callBack_loading() {
        super.callBack_loading();
        FlyControlBean.destroy();
        JoystickControlRunnableRun = false;
        CMDSendUtil.disconnect();
    }

    @Override
    public void callBack_loadEnd(boolean isCallBack) {
        super.callBack_loadEnd(isCallBack);
        // The flag stops a second start. Repeated callBack_loadEnd calls without a
        // callBack_loading in between start nothing. The number is raised before the thread
        // starts, so the new thread reads the new value and any older sampler still sleeping
        // leaves.
        if (JoystickControlRunnableRun == false) {
            JoystickControlRunnableRun = true;
            JoystickControlRunnableNumber++;
            new Thread(JoystickControlRunnable).start();
            CMDSendUtil.connect();
            FlyControlBean.create();
        }

    }

}
