/*
 * Uploads a list of up to 18 waypoints to the drone one at a time and reports the outcome to a
 * listener on the UI thread. addPoint fills a fixed array, and sendGPSData starts a background
 * thread that packs each point into a 12-byte bit-packed payload, sends it, and waits up to about
 * 500 ms for getResult to set has_result before moving to the next point. After four misses in a
 * row it stops with a timeout result. The sender thread, the reply path and notifyActivity share
 * result_msg_id and result_code, and the static isSendGPSData flag blocks a second upload while
 * one runs.
 */
package com.calsatix.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calsatix.app.R;
import com.calsatix.app.utils.CMDSendUtil;

public class GuidedModeBean extends BaseBean {
    private static final String TAG = "GuidedModeBean";

    private Activity activity;
    private OnResult onResult = null;
    /**
     * Set by getResult when a non-error reply arrives, and cleared by the sender thread before
     * each point is sent.
     */
    private boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    public GuidedModeBean(Context context) {
        // The context must be an Activity, because results are posted through runOnUiThread; any
        // other Context fails this cast with a ClassCastException.
        activity = (Activity) context;
    }

    public interface OnResult {
        void onGuidedResult(Bundle bundle);
    }

    public static final int GUIDED_MODE_ERR = 0;
    public static final int GUIDED_MODE_SUCCESS = 1;
    public static final int GUIDED_MODE_TIMEOUT = 2;


    /**
     * The Bundle is built from the fields when the runnable runs on the UI thread, not when it is
     * posted, so a write to result_msg_id or result_code in between changes what the listener
     * receives.
     */
    private void notifyActivity() {
        Log.d(TAG, "run: notifyActivity");

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "run: runOnUiThread");

                if (onResult != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", result_msg_id);
                    bundle.putInt("result_code", result_code);
                    onResult.onGuidedResult(bundle);
                }
            }
        });
    }

    /**
     * Polls has_result every 150 ms, up to ten times (about 1.5 s). If no reply arrives, it
     * reports the given msg_id and result_code as the outcome.
     */
    private void checkTimeoutResult(int msg_id, int result_code) {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (has_result) {
                break;
            }
        }

        if (!has_result) {
            result_msg_id = msg_id;
            this.result_code = result_code;
            notifyActivity();
        }
    }

    /**
     * Slots at or past pointBean_arr_index may still hold points from before clearPoint; only the
     * first pointBean_arr_index entries are sent.
     */
    PointBean[] pointBeanArr = new PointBean[max_gps_point];
    private int pointBean_arr_index = 0;

    // Bit layout of the 12-byte GPS point payload
    private static final int PointGpsLonOffset = 0;
    private static final int PointGpsLonLen = 32;
    private static final int PointGpsLatOffset = 32;
    private static final int PointGpsLatLen = 32;
    /**
     * The fields tile all 96 bits: longitude 0..31, latitude 32..63, point number 64..68, altitude
     * 69..80 (6*11+3 = 69), speed 81..87 (6*13+3 = 81) and time 88..95 (6*14+4 = 88).
     */
    private static final int PointNumOffset = 64;
    private static final int PointNumLen = 5;
    private static final int PointAltitudeOffset = 6 * 11 + 3;
    private static final int PointAltitudeLen = 12;
    private static final int PointSpeedOffset = 6 * 13 + 3;
    private static final int PointSpeedLen = 7;
    private static final int PointTimeOffset = 6 * 14 + 4;
    private static final int PointTimeLen = 8;

    /**
     * Degrees are scaled by 10^7 into a signed 32-bit value, e.g. 113.1234567 becomes 1131234567,
     * so magnitudes up to about 214.7 degrees fit.
     */
    private final static long precision = 10000000;
    private static final int max_gps_point = 18;
    private static final byte playload_data_len = 12;


    /**
     * Returns the new count, or -1 once 18 points are held, e.g. the 18th add returns 18 and the
     * 19th returns -1 without storing anything.
     */
    public int addPoint(PointBean pointBean) {
        if (pointBean_arr_index >= max_gps_point) {
            return -1;
        }
        pointBeanArr[pointBean_arr_index] = pointBean;
        pointBean_arr_index++;
        return pointBean_arr_index;
    }

    /**
     * Only the count is reset; later adds overwrite the old entries from index 0.
     */
    public void clearPoint() {
        pointBean_arr_index = 0;
    }

    public int getPointCnt() {
        return pointBean_arr_index;
    }


    /**
     * These static fields are shared by all instances and are written by the sender thread for
     * each point.
     */
    private static int PointNum = 0;
    private static int PointGpsLon;
    private static int PointGpsLat;
    private static int PointAltitude;
    /**
     * The speed is fixed at 80, which fits the 7-bit field (0..127); the time is always sent as 0.
     */
    private static int PointSpeed = 80;
    private static int PointTime = 0;

    private static boolean isSendGPSData = false;

    public static boolean checkSendGPSData() {
        return isSendGPSData;
    }

    /**
     * A second call while an upload runs only shows a toast and returns. With no points held
     * there is nothing to send, and it returns at once.
     */
    public void sendGPSData() {
        if (pointBean_arr_index == 0) {
            return;
        }
        if (isSendGPSData == true) {
            if (activity.getApplicationContext() != null)
                Toast.makeText(activity.getApplicationContext(), R.string.guided_mode_no_msg2, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "sendGPSData: true!!!!!!!!!!!!");
            return;
        } else {
            isSendGPSData = true;
        }
        // Restarts the upload from the first stored point.
        PointNum = 0;
        // Altitude is sent in units of 0.1
        PointAltitude = (int) (DroneStatusBean.getAltitude() * 10);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("sendGPSData");
                byte[] playload = new byte[playload_data_len];
                byte[] cmd = new byte[16];
                int tryCnt = 0;
                while (true) {
                    // Cleared before each send, so an ack for the previous point is not counted
                    // for this one.
                    has_result = false;
                    PointGpsLon = (int) (pointBeanArr[PointNum].getLng() * precision);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointGpsLon, PointGpsLonOffset, PointGpsLonLen);
                    PointGpsLat = (int) (pointBeanArr[PointNum].getLat() * precision);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointGpsLat, PointGpsLatOffset, PointGpsLatLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointNum, PointNumOffset, PointNumLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointAltitude, PointAltitudeOffset, PointAltitudeLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointSpeed, PointSpeedOffset, PointSpeedLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointTime, PointTimeOffset, PointTimeLen);

                    packetMsg(cmd, 4, playload);
                    printfArray(cmd, cmd.length, TAG);
                    CMDSendUtil.send(cmd, 1, 0);
                    // Waits up to 10 × 50 ms for the ack; an ack advances PointNum to the next
                    // point.
                    for (int i = 0; i < 10; i++) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (has_result) {
                            PointNum += 1;
                            break;
                        }
                    }
                    // tryCnt counts misses in a row and is reset by any ack; after a miss the loop
                    // resends the same point.
                    if (!has_result) {
                        tryCnt++;
                    } else {
                        tryCnt = 0;
                    }

                    Log.d(TAG, "PointNum: " + PointNum + " pointBean_arr_index:" + pointBean_arr_index+ " tryCnt:" + tryCnt);
                    // Finishes once PointNum reaches the count. With 3 points, the third ack makes
                    // PointNum 3, and 3 + 1 > 3.
                    if (PointNum + 1 > pointBean_arr_index) {
                        PointNum = 0;
                        Log.d(TAG, "sendGPSData over!");
                        if (onResult != null) {
                            result_msg_id = RTMSG_DRONE_GUIDED_GPS_DATA;
                            result_code = GUIDED_MODE_SUCCESS;
                            notifyActivity();
                        }
                        break;
                    } else if (tryCnt > 3) {
                        Log.d(TAG, "sendGPSData Timeout!");
                        if (onResult != null) {
                            isSendGPSData = false;
                            result_msg_id = RTMSG_DRONE_GUIDED_GPS_DATA;
                            result_code = GUIDED_MODE_TIMEOUT;
                            notifyActivity();
                        }
                        break;
                    }
                }
                // Clears the busy flag on both exits, including the success path and a timeout
                // with no listener set.
                isSendGPSData = false;
            }
        }).start();
    }

    public void start() {
        FlyControlBean.enablePointFly();
    }

    public void stop() {
        FlyControlBean.disablePointFly();
    }

    /**
     * Does the same as stop().
     */
    public void stop_now() {
        stop();
    }

    /**
     * A reply other than GUIDED_MODE_ERR sets has_result, which the send loop counts as the ack
     * for the current point; an error reply leaves the point to be resent. Fields are read at
     * fixed bytes 1..3, and data_index is not used. Returns the length byte.
     */
    public int getResult(byte[] data, int data_index) {
        if ((data[3] & 0xff) != GUIDED_MODE_ERR) {
            has_result = true;
        }

        result_msg_id = data[1] & 0xff;
        int msg_len = data[2] & 0xff;
        result_code = data[3] & 0xff;

        Log.d(TAG, "result_msg_id: " + result_msg_id + " result_code:" + result_code);
        return msg_len;
    }

    /**
     * The listener is read on the UI thread when a notification runs, so it can be set or replaced
     * while an upload is in progress.
     */
    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }
}
